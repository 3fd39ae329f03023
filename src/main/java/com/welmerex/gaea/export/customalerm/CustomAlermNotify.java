package com.welmerex.gaea.export.customalerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JScript;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The alarms that pages set: { "id", "date" (seconds since 1970), "caption", "text", "voice",
 * "shake" }. Each is kept in preferences and handed to AlarmManager, which wakes
 * CustomAlermReceiver at its time to show it.
 */
public class CustomAlermNotify {
	static final String PREFS = "exmobi_custom_alarms";
	private static CustomAlermNotify instance;
	private final SharedPreferences prefs;

	private CustomAlermNotify(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized CustomAlermNotify getInstance(Context context) {
		if (instance == null) {
			instance = new CustomAlermNotify(context);
		}
		return instance;
	}

	/** Sets or replaces the alarm; answers { "result": true|false, "id": ... }. */
	public String addAlarm(String json, Context context) {
		JSONObject result = new JSONObject();
		try {
			JSONObject alarm = new JSONObject(json);
			String id = alarm.getString("id");
			long date = alarm.getLong("date");
			result.put("id", id);
			prefs.edit().putString(id, alarm.toString()).commit();
			alarmManager(context).set(AlarmManager.RTC_WAKEUP, date * 1000L, pending(context, id));
			result.put("result", true);
		} catch (JSONException e) {
			try {
				result.put("result", false);
			} catch (JSONException ignored) {
			}
		}
		return result.toString();
	}

	/** alarm is an id or { "id": ... }. */
	public boolean removeAlarm(String alarm, Context context) {
		String id = alarm;
		try {
			id = new JSONObject(alarm).getString("id");
		} catch (JSONException e) {
		}
		if (!prefs.contains(id)) {
			return false;
		}
		prefs.edit().remove(id).commit();
		alarmManager(context).cancel(pending(context, id));
		return true;
	}

	public String getAlarm(String id, Context context) {
		return prefs.getString(id, "");
	}

	/** Every alarm, as a script array of the page. */
	public Object getAlerms(Context context, HtmlPage2 page) {
		JSONArray all = new JSONArray();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				all.put(new JSONObject(String.valueOf(entry.getValue())));
			} catch (JSONException e) {
			}
		}
		return JScript.parseJson(all.toString());
	}

	public boolean removeAlarms(Context context) {
		for (String id : prefs.getAll().keySet()) {
			alarmManager(context).cancel(pending(context, id));
		}
		prefs.edit().clear().commit();
		return true;
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pending(Context context, String id) {
		Intent intent = new Intent(context, CustomAlermReceiver.class);
		intent.setAction(CustomAlermReceiver.ACTION);
		intent.putExtra("id", id);
		return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
