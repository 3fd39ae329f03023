package com.welmerex.upload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.upload.model.UploadJob;

import java.util.ArrayList;

/**
 * The background upload jobs, kept in the database upload.db in the order they were added.
 */
public class UploadDbManager extends SQLiteOpenHelper {
	private static final String COLUMNS = "id, jobname, jobinfo, type, formid, onlywifi, result, resulttext, starttime, endtime";
	private static UploadDbManager instance;

	private UploadDbManager(Context context) {
		super(context, "upload.db", null, 1);
	}

	public static synchronized UploadDbManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadDbManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table uploadjob (seq integer primary key autoincrement, id text unique, jobname text,"
				+ " jobinfo text, type text, formid text, onlywifi text, result text, resulttext text, starttime text, endtime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void addJob(UploadJob job) {
		getWritableDatabase().insert("uploadjob", null, values(job));
	}

	/** Saves a job's state (result, times) under its id. */
	public synchronized void updateJob(UploadJob job) {
		getWritableDatabase().update("uploadjob", values(job), "id = ?", new String[] { job.id });
	}

	public synchronized UploadJob getJob(String id) {
		ArrayList<UploadJob> list = select("id = ?", new String[] { id != null ? id : "" });
		return list.size() > 0 ? list.get(0) : null;
	}

	/** The newest job of a form, or null. */
	public synchronized UploadJob getJobByFormId(String formId) {
		ArrayList<UploadJob> list = select("formid = ?", new String[] { formId != null ? formId : "" });
		return list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	public synchronized ArrayList<UploadJob> getJobs() {
		return select(null, null);
	}

	/** Deletes a job by its id; true when there was one. */
	public synchronized boolean removeJob(UploadJob job) {
		return job != null && getWritableDatabase().delete("uploadjob", "id = ?", new String[] { job.id }) > 0;
	}

	/** Deletes the job a notification or the manager screen names by its itemId. */
	public synchronized void deleteJob(UploadJob job) {
		if (job != null && job.itemId != null) {
			getWritableDatabase().delete("uploadjob", "id = ?", new String[] { job.itemId });
		}
	}

	private ContentValues values(UploadJob job) {
		ContentValues v = new ContentValues();
		v.put("id", job.id);
		v.put("jobname", job.jobName);
		v.put("jobinfo", job.jobInfo);
		v.put("type", job.type);
		v.put("formid", job.formId);
		v.put("onlywifi", job.onlyWifi);
		v.put("result", job.result);
		v.put("resulttext", job.resultText);
		v.put("starttime", job.startTime);
		v.put("endtime", job.endTime);
		return v;
	}

	private ArrayList<UploadJob> select(String where, String[] args) {
		ArrayList<UploadJob> list = new ArrayList<UploadJob>();
		Cursor c = getReadableDatabase().query("uploadjob", COLUMNS.split(", "), where, args, null, null, "seq");
		try {
			while (c.moveToNext()) {
				UploadJob job = new UploadJob();
				job.id = c.getString(0);
				job.itemId = job.id;
				job.jobName = c.getString(1);
				job.fileName = job.jobName;
				job.jobInfo = c.getString(2);
				job.type = c.getString(3);
				job.formId = c.getString(4);
				job.onlyWifi = c.getString(5);
				job.result = c.getString(6) != null ? c.getString(6) : "";
				job.resultText = c.getString(7);
				job.startTime = c.getString(8);
				job.endTime = c.getString(9);
				list.add(job);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
