/*
 * Shows an upload progress entry in the notification bar using a custom RemoteViews layout.
 * setUpNotification must run first: it stores the title and item id, creates the
 * NotificationManager and the Notification, and posts the entry under an id parsed from the item
 * id. updateProgress then rewrites the same views with sizes and a percentage and re-posts under
 * that id. removeNotification cancels the entry by id.
 */
package com.welmerex.gaea.client.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.Logger;

import java.text.DecimalFormat;

public class UploadNotifier {
	public Context context;
	
    public NotificationManager notificationManager;
    public Notification notification;
    
    public String title;
    /**
     * AppUtil.toInt turns this text into the notification id, falling back to -1.
     */
    public String itemId;
    
    public UploadNotifier(Context context){
    	this.context = context;
    }
    
	/**
	 * setUpNotification must have run first, since notificationManager is only set there.
	 */
	public void removeNotification(int id)
	{
	    Logger.debug("removeNotification===" + id);
	    notificationManager.cancel(id);
	}

	public void updateProgress(int downloadedSize, int totalSize)
	{
		int progress = 0;
		String downloadedSizeText = "0";
		String totalSizeText = "0";

		// A negative downloaded size, or a total of zero or less, leaves progress at 0 and both
		// sizes shown as 0.
		if ((downloadedSize >= 0) && (totalSize > 0))
		{
			// Float math keeps the fraction before scaling: 300 of 1200 gives 0.25 × 100 = 25.
			progress = (int) (1.0F * downloadedSize / totalSize * 100);
			// The ###.00 pattern always prints two decimals but no leading zero, so 0.5 formats as
			// .50.
			DecimalFormat df = new DecimalFormat("###.00");
			
			if(downloadedSize >= 1024 * 1024)
			{
				// At 1 MiB and above the size is shown in M: 1572864 bytes gives 1.50M.
				double downloadedSizeMb = (1.0 * downloadedSize) / 1024 / 1024;
				downloadedSizeText = df.format(downloadedSizeMb) + "M";
			}
			else if (downloadedSize < 1024)
			{
				double downloadedSizeKb = (1.0 * downloadedSize) / 1024;
				// Below 1024 bytes the value is under 1 K, so a 0 is prefixed: 512 bytes gives
				// 0.50K.
				downloadedSizeText = "0" + df.format(downloadedSizeKb) + "K";
			}
			else
			{
				double downloadedSizeKb = (1.0 * downloadedSize) / 1024;
				downloadedSizeText = df.format(downloadedSizeKb) + "K";
			}

			// The total goes through the same three ranges as the downloaded size.
			if(totalSize >= 1024 * 1024)
			{
				double totalSizeMb = (1.0 * totalSize) / 1024 / 1024;
				totalSizeText = df.format(totalSizeMb) + "M";
			}
			else if (totalSize < 1024)
			{
				double totalSizeKb = (1.0 * totalSize) / 1024;
				totalSizeText = "0" + df.format(totalSizeKb) + "K";
			}
			else
			{
				double totalSizeKb = (1.0 * totalSize) / 1024;
				totalSizeText = df.format(totalSizeKb) + "K";
			}
		}

		RemoteViews rv = notification.contentView;
		// Without a content view, nothing is updated or re-posted.
		if (rv != null)
		{
			rv.setTextViewText(AppUtil.getResourceId(context,
					"R.id.exmobi_uploading_item_info_filename"), title);
            rv.setTextViewText(AppUtil.getResourceId(context,
                    "R.id.exmobi_uploading_item_info_progress"), downloadedSizeText+"/"+totalSizeText+"       "+progress+"%");
            // A max of 100 makes progress a percentage, and false keeps the bar determinate.
            rv.setProgressBar(AppUtil.getResourceId(context,
					"R.id.exmobi_uploading_item_info_progress_horizontal"),
					100, progress, false);
            
			// The id is derived the same way as in setUpNotification, so this replaces the
			// existing entry instead of adding a new one.
			int id = AppUtil.toInt(itemId, -1);
			notificationManager.notify(id, notification);
		}
	}

	public void setUpNotification(String title, String itemId)
	{
	    Logger.debug("setUpNotification===" + itemId);
	    
	    this.title = title;
	    this.itemId = itemId;

	    notificationManager = (NotificationManager) this.context
		    .getSystemService(Context.NOTIFICATION_SERVICE);
	    int icon = AppUtil.getResourceId(this.context, "R.drawable.exmobi_exmobi");
	    CharSequence tickerText = title;
	    long when = System.currentTimeMillis();
	    notification = new Notification(icon, tickerText, when);

	    // FLAG_AUTO_CANCEL removes the entry when the user taps it.
	    notification.flags = Notification.FLAG_AUTO_CANCEL;

	    RemoteViews contentView = new RemoteViews(context.getPackageName(),
		    AppUtil.getResourceId(context, "R.layout.exmobi_bgservice_uploading_item"));
	    contentView.setTextViewText(AppUtil.getResourceId(context,
		    "R.id.exmobi_uploading_item_info_filename"), title);
	    contentView.setTextViewText(AppUtil.getResourceId(context,
	    		"R.id.exmobi_uploading_item_info_progress"), "任务玩命下载中...       0%");
	    notification.contentView = contentView;

	    // 通知栏里"删除"按钮的PendingIntent.
	    Intent pendintIntent = new Intent(
		    this.context.getApplicationInfo().packageName
			    + ".download.notify.delete");
	    // The broadcast action is the package name plus .download.notify.delete, and it carries
	    // the item id as ItemId.
	    pendintIntent.putExtra("ItemId", itemId);
	    int id = AppUtil.toInt(itemId, -1);
	    // The item id doubles as the request code, so each item keeps its own PendingIntent.
	    // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
	    PendingIntent intent = PendingIntent.getBroadcast(context, id,
		    pendintIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    contentView.setOnClickPendingIntent(
		    AppUtil.getResourceId(context, "R.id.exmobi_uploading_item_cancel"), intent);

	    // 通知栏上"上传条目"的PendingIntent.
	    Intent nextIntent = new Intent(context, WelcomActivity.class);
	    // Request code 0 is shared by every entry; tapping any of them opens WelcomActivity.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		    nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.contentIntent = contentIntent;
	    // This first post shows the initial 0% text, and updateProgress later replaces it under
	    // the same id.
	    notificationManager.notify(id, notification);
	}
}
