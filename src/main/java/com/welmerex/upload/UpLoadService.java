package com.welmerex.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.upload.db.UploadDbManager;
import com.welmerex.upload.logger.UploadLogger;
import com.welmerex.upload.model.UploadJob;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Runs the waiting background upload jobs one after another on a worker thread, with a progress
 * notification; each result is stored and reported through progressHandler (UploadNotifyHandler),
 * and the service ends after the last job. Jobs marked wifi-only wait for a wifi network.
 */
public class UpLoadService extends Service {
	public UploadJob currentJob;
	public Notification notification;
	public NotificationManager notificationManager;
	public Handler progressHandler;
	public long totalSize;
	public UploadTask uploadTask;

	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		progressHandler = new UploadNotifyHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					runJobs();
				}
			}, "UpLoadService");
			worker.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		currentJob = null;
		notificationManager.cancel(AppUtil.getResId(this, "R.drawable.exmobi_exmobi"));
		super.onDestroy();
	}

	private void runJobs() {
		UploadJob job = nextJob();
		if (job == null) {
			UploadLogger.writeLogFile("没有可执行的上传任务，关闭后台上传服务");
			stopSelf();
			return;
		}
		while (job != null) {
			boolean ok = upload(job);
			job.result = ok ? "0" : "1";
			job.endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date());
			UploadDbManager.getInstance(this).updateJob(job);
			currentJob = null;
			uploadTask = null;
			notificationManager.cancel(AppUtil.getResId(this, "R.drawable.exmobi_exmobi"));

			UploadJob next = nextJob();
			Message msg = progressHandler.obtainMessage(next == null ? 0 : 2, job.jobName);
			Bundle data = new Bundle();
			data.putString("result", job.result);
			msg.setData(data);
			msg.arg1 = 0;
			msg.arg2 = AppUtil.parseInt(job.id, 0);
			progressHandler.sendMessage(msg);
			job = next;
		}
	}

	/** The first waiting job that may run on the current network. */
	private UploadJob nextJob() {
		ArrayList<UploadJob> jobs = UploadDbManager.getInstance(this).getJobs();
		boolean wifi = isWifi();
		for (int i = 0; i < jobs.size(); i++) {
			UploadJob job = jobs.get(i);
			if (!"0".equals(job.result) && !"1".equals(job.result) && (wifi || !"1".equals(job.onlyWifi))) {
				return job;
			}
		}
		return null;
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private boolean upload(UploadJob job) {
		try {
			uploadTask = new UploadTask(job.jobInfo);
		} catch (JSONException e) {
			job.resultText = "bad job: " + e.getMessage();
			return false;
		}
		totalSize = uploadTask.getTotalSize();
		currentJob = job;
		showNotification(job);
		progressHandler.sendEmptyMessage(1);
		UploadLogger.writeLogFile("开始上传任务 " + job.id);
		try {
			boolean ok = uploadTask.execute();
			job.resultText = ok ? uploadTask.responseText : "http " + uploadTask.status + " " + uploadTask.responseText;
			return ok;
		} catch (IOException e) {
			job.resultText = e.getMessage() != null ? e.getMessage() : e.toString();
			UploadLogger.writeLogFile("上传任务 " + job.id + " 失败: " + job.resultText);
			return false;
		}
	}

	private void showNotification(UploadJob job) {
		int icon = AppUtil.getResId(this, "R.drawable.exmobi_exmobi");
		notification = new Notification(icon, job.jobName, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(getPackageName(), AppUtil.getResId(this, "R.layout.exmobi_bgservice_uploading_item"));
		views.setTextViewText(AppUtil.getResId(this, "R.id.exmobi_uploading_item_info_filename"), job.fileName);
		views.setTextViewText(AppUtil.getResId(this, "R.id.exmobi_uploading_item_info_progress"), "0%");
		Intent delete = new Intent(getApplicationInfo().packageName + ".upload.notify.delete");
		delete.setPackage(getApplicationInfo().packageName);
		delete.putExtra("ItemId", job.itemId);
		views.setOnClickPendingIntent(AppUtil.getResId(this, "R.id.exmobi_uploading_item_cancel"),
				PendingIntent.getBroadcast(this, AppUtil.parseInt(job.id, 0), delete, PendingIntent.FLAG_UPDATE_CURRENT));
		notification.contentView = views;
		notificationManager.notify(icon, notification);
	}
}
