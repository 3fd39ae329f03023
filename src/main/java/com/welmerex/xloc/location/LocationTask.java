package com.welmerex.xloc.location;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xloc.log.Logger;
import com.welmerex.xloc.service.LocalService;
import com.welmerex.xloc.service.LocalServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The periodic locate task: every interval seconds between startTime and endtime (HH:mm) of each
 * day, LocalService reports the device's position. Read from data/sys/locationtask.xml:
 * {@code <locationtask><id/><interval/><starttime/><endtime/></locationtask>}.
 */
public class LocationTask {
	public String id = "";
	/** Seconds between two reports. */
	public int interval = 300;
	public String startTime = "00:00";
	public String endTime = "24:00";

	public Context context;

	/** The task in the stream (which is closed), or null when it cannot be read. */
	public static LocationTask parse(Context context, InputStream in) {
		LocationTask task = new LocationTask();
		task.context = context;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				} else if (event == XmlPullParser.TEXT && tag != null) {
					String text = parser.getText().trim();
					if ("id".equals(tag)) {
						task.id = text;
					} else if ("interval".equals(tag)) {
						try {
							task.interval = Math.max(10, Integer.parseInt(text));
						} catch (NumberFormatException e) {
							Logger.writeLog("locationtask interval " + text);
						}
					} else if ("starttime".equals(tag) && text.length() > 0) {
						task.startTime = text;
					} else if ("endtime".equals(tag) && text.length() > 0) {
						task.endTime = text;
					}
				}
			}
		} catch (XmlPullParserException e) {
			Logger.writeLog("locationtask.xml " + e.getMessage());
			return null;
		} catch (IOException e) {
			Logger.writeLog("locationtask.xml " + e.getMessage());
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return task;
	}

	/**
	 * Makes this the task of the location service and starts it when location is on. The task
	 * travels in the intent's extras, as the service runs in its own process.
	 */
	public void start() {
		LocalServiceManager.getInstance().task = this;
		if (context != null && AppConfig2.getSetting() != null && AppConfig2.getSetting().openLbs) {
			Intent intent = new Intent(Intent.ACTION_RUN);
			intent.setClass(context, LocalService.class);
			intent.setAction("osboot");
			intent.putExtra("taskid", id);
			intent.putExtra("interval", interval);
			intent.putExtra("starttime", startTime);
			intent.putExtra("endtime", endTime);
			context.startService(intent);
		}
	}

	/** The task that start() put into a service intent, or null when the intent carries none. */
	public static LocationTask fromIntent(Context context, Intent intent) {
		if (intent == null || !intent.hasExtra("taskid")) {
			return null;
		}
		LocationTask task = new LocationTask();
		task.context = context;
		task.id = intent.getStringExtra("taskid");
		task.interval = Math.max(10, intent.getIntExtra("interval", task.interval));
		if (intent.getStringExtra("starttime") != null) {
			task.startTime = intent.getStringExtra("starttime");
		}
		if (intent.getStringExtra("endtime") != null) {
			task.endTime = intent.getStringExtra("endtime");
		}
		return task;
	}

	/** Whether the time of day of now lies between startTime and endTime. */
	public boolean isActiveAt(Calendar now) {
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return minute >= toMinutes(startTime, 0) && minute < toMinutes(endTime, 24 * 60);
	}

	private static int toMinutes(String hhmm, int def) {
		int colon = hhmm != null ? hhmm.indexOf(':') : -1;
		if (colon <= 0) {
			return def;
		}
		try {
			return Integer.parseInt(hhmm.substring(0, colon).trim()) * 60 + Integer.parseInt(hhmm.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
