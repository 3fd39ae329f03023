/*
 * Reacts to system and app-scoped broadcasts to drive the background upload service and its
 * notifications. Media mounting, and a network change or unlock while the network is available,
 * start UpLoadService, while media removal stops it. The app's ".upload.notify.delete" action
 * deletes the job from the database and stops the service. ".download.notify.delete" cancels a
 * download request and its notification. ".upload.notify", sent by UploadNotifyHandler, posts a
 * result notification.
 */
package com.welmerex.upload.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.core.event.CancelRequest;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.db.UploadDbManager;
import com.welmerex.upload.model.UploadJob;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.upload.logger.UploadLogger;

public class UpLoadTaskReceiver extends BroadcastReceiver {
  /**
   * 取消指定id的通知
   * 
   * @param context
   * @param taskid
   */
  private void cancelNotification(Context context, int taskid) {
    NotificationManager notificationManager =
        (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
    // The id passed for a download deletion is the parsed item id, or -1 when ItemId is not a
    // number.
    notificationManager.cancel(taskid);
  }

  private void showNotification(Context context, String msg, int taskid) {
    NotificationManager notificationManager =
        (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

    int iconId = AppUtil.getResId(context, "R.drawable.exmobi_exmobi");

    long when = System.currentTimeMillis();
    Notification notification =
        new Notification(iconId,
            msg, when);
    // Auto cancel removes the notification once the user taps it.
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    Intent notificationIntent = context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName());
    // When the app has no launch intent, an empty intent restricted to this package is used
    // instead.
    if (notificationIntent == null) {
      notificationIntent = new Intent();
    }
    notificationIntent.setPackage(context.getPackageName());
    // Single top reuses the activity if it is already at the top of the stack instead of stacking
    // a new copy.
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String notifyTitle = "提示";

    // Request code 0 is shared by every result notification, so update current replaces the extras
    // of any existing pending intent with this one's.
    PendingIntent contentIntent =
        PendingIntent.getActivity(context, 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    notification.setLatestEventInfo(context, notifyTitle,
        msg, contentIntent);

    // The id is the icon resource id plus taskid plus 1, so taskid 0 gives icon id + 1 and does
    // not replace the progress notification that UploadNotifyHandler posts under the bare icon id.
    notificationManager.notify(AppUtil.getResId(context, "R.drawable.exmobi_exmobi")
        + taskid + 1,
        notification);
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    // Broadcasts without an action cannot be matched to any branch below.
    if (intent == null || intent.getAction() == null) {
      return;
    }

    AppUtils.initContext(context);

    if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
      // sdcard挂载后启动
      UploadLogger.writeLogFile("SDCARD挂载，启动后台上传服务");
      // setClass makes the intent explicit, so the action string only labels the start request.
      Intent serviceIntent = new Intent("android.intent.action.RUN");
      serviceIntent.setClass(context, UpLoadService.class);

      context.startService(serviceIntent);

    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
      // sdcard弹出后关闭
      UploadLogger.writeLogFile("SDCARD卸载，关闭后台上传服务");
      Intent serviceIntent = new Intent("android.intent.action.RUN");
      serviceIntent.setClass(context, UpLoadService.class);

      context.stopService(serviceIntent);

    } else if (intent.getAction().equals(
        ConnectivityManager.CONNECTIVITY_ACTION)
        || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
      // 网络链接变化或者系统解锁后启动
      if (AppUtil.isNetworkAvailable(context)) {
        // Without an available network this branch does nothing, leaving the service in its
        // current state.
        UploadLogger.writeLogFile("网络变更或解锁，启动后台上传服务");
        Intent serviceIntent = new Intent("android.intent.action.RUN");
        serviceIntent.setClass(context, UpLoadService.class);

        context.startService(serviceIntent);
      }

    } else if ((context.getApplicationInfo().packageName + ".upload.notify.delete")
        .equals(intent.getAction())) {
      // notify删除任务
      String ItemId = intent.getStringExtra("ItemId");
      // Only itemId is filled in, as that is the field deleteJob receives to pick the job.
      UploadJob u = new UploadJob();
      u.itemId = ItemId;
      UploadLogger.writeLogFile("notify用户删除任务，关闭后台上传服务");
      UploadDbManager.getInstance(context).deleteJob(u);

      Intent serviceIntent = new Intent("android.intent.action.RUN");
      serviceIntent.setClass(context, UpLoadService.class);

      context.stopService(serviceIntent);

    } else if ((context.getApplicationInfo().packageName + ".download.notify.delete")
        .equals(intent.getAction())) {
      // 下载删除任务
      String ItemId = intent.getStringExtra("ItemId");

      // A missing or non-numeric ItemId becomes -1.
      int taskid = AppUtil.parseInt(ItemId, -1);
      // The request is cancelled only when the connection manager exists and the id parsed;
      // cancelAll is set on the request.
      if (ConnectManager2.instance != null && taskid != -1) {
        CancelRequest r = new CancelRequest(taskid);
        r.cancelAll = true;
        ConnectManager2.instance.onRequestDone(r,
            GaeaManager.getAppContext());
      }

      // The notification is cancelled even when no request was cancelled above.
      cancelNotification(context, taskid);
    } else if ((context.getApplicationInfo().packageName + ".upload.notify")
        .equals(intent.getAction())) {
      // 显示上传结果通知
      int taskid = intent.getIntExtra("taskid", 0);
      // The name already carries the success or failure suffix added by UploadNotifyHandler;
      // taskid defaults to 0 when absent.
      String title = intent.getStringExtra("taskname");
      showNotification(context, title, taskid);
    }

  }
}
