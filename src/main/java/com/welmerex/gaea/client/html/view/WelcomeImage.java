package com.welmerex.gaea.client.html.view;

/**
 * A welcome (start-up) image handed out by the server: its id, the period and duration it is
 * shown for, its message, where it is downloaded from and the local file it is kept in. The
 * times are kept as the server wrote them.
 */
public class WelcomeImage {
	public String id;
	public String startTime;
	public String endTime;
	public String duration;
	public String msg;
	public String url;
	public String localPath;
}
