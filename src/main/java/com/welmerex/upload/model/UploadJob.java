package com.welmerex.upload.model;

/**
 * A background upload job as the upload database keeps it. result is "0" once it succeeded, "1"
 * once it failed, and empty while it waits; itemId is the id the notification and the manager
 * screen name it by (the same as id for a stored job).
 */
public class UploadJob {
	public String id = "";
	public String itemId = "";
	public String jobName = "";
	/** The job's JSON: url, jobName, isOnlyWifi and data (the form fields). */
	public String jobInfo = "";
	public String type = "formsubmit";
	public String formId = "";
	/** "1" when the job may only run on wifi. */
	public String onlyWifi = "0";
	public String result = "";
	public String resultText = "";
	public String startTime = "";
	public String endTime = "";
	/** The name shown while it uploads. */
	public String fileName = "";
}
