/*
 * Turns upload events posted by UpLoadService into user feedback on the handler's looper. A
 * message with what 0 or 2 reports a finished file: it appends a success or failure suffix based
 * on the "result" bundle value, then either shows a toast or broadcasts an app-scoped
 * ".upload.notify" intent; only what 0 also stops the service. A message with what 1 reads the
 * service's uploadTask, totalSize, currentJob and notification to redraw the progress notification
 * and the upload manager screen. It then reposts itself every 500 ms while a job is current.
 */
package com.welmerex.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.gaea.client.html.activity.BgServiceUploadManagerActivity;
import com.welmerex.gaea.client.util.AppUtil;

import java.text.DecimalFormat;

class UploadNotifyHandler extends Handler {

  /**
   * Shared with the service: its progress fields are read on every what 1 message, and it is
   * stopped after every what 0 message.
   */
  final UpLoadService service;

  UploadNotifyHandler(UpLoadService service) {
    this.service = service;

  }

  @Override
  public void handleMessage(Message msg) {
    String info;

    switch (msg.what) {
    // 文件上传结束
      case 0:
        info = (String) msg.obj;
        Bundle b = msg.getData();
        // A result of "0" means success and any other value means failure; a null result leaves
        // the text without a suffix.
        String errcode = b.getString("result");

        if (errcode != null) {
          if (errcode.equals("0")) { // 成功
            info = info + "上传成功";
          } else { // 上传失败
            info = info + "上传失败";
          }
        }

        // A nonzero arg1 selects a toast; zero sends the broadcast that UpLoadTaskReceiver turns
        // into a result notification keyed by arg2.
        if (msg.arg1 != 0) {
          Toast.makeText(service, info, Toast.LENGTH_LONG).show();
        } else {
          // 文件上传完成，发送消息
          Intent intent = new Intent(service.getApplicationInfo().packageName
              + ".upload.notify");
          // Limiting the broadcast to the app's own package keeps it from reaching receivers in
          // other apps.
          intent.setPackage(service.getApplicationInfo().packageName);
          intent.putExtra("taskname", info);

          intent.putExtra("taskid", msg.arg2);
          service.sendBroadcast(intent);
        }

        // Only this branch ends the service; what 2 reports the same result but leaves the service
        // running.
        service.stopSelf();

        break;
      case 1: {
        // These defaults stay in place when there is no task or totalSize is 0, which also avoids
        // dividing by zero.
        int percent = 0;
        String downint = "0", downnum = "0";
        // 文件上传进度
        if (service.uploadTask != null && service.totalSize > 0) {
          long loadlen = service.uploadTask.getUploadedSize();

          // For example, 512000 bytes of 1024000 gives 0.5 × 100 = 50 percent.
          percent = (int) ((loadlen * 1.0f / service.totalSize) * 100);
          // The "###.00" pattern prints no integer digit below 1, so 512 bytes would print ".50";
          // the branches for values under 1024 prepend "0" to give "0.50K".
          DecimalFormat df = new DecimalFormat("###.00");
          // Values of at least 1048576 bytes print in M, so 1572864 gives "1.50M"; 2048 gives
          // "2.00K".
          if (loadlen >= 1024 * 1024) {
            downint = df.format((double) loadlen / 1024 / 1024) + "M";
          } else if (loadlen < 1024) {
            downint = "0" + df.format((double) loadlen / 1024) + "K";
          } else {
            downint = df.format((double) loadlen / 1024) + "K";
          }

          if (service.totalSize >= 1024 * 1024) {
            downnum = df.format((double) service.totalSize / 1024 / 1024) + "M";
          } else if (service.totalSize < 1024) {
            downnum = "0" + df.format((double) service.totalSize / 1024) + "K";
          } else {
            downnum = df.format((double) service.totalSize / 1024) + "K";
          }
        }

        // 通知栏进度更新影响性能，更新频率设定每500毫秒刷新一次
        RemoteViews rv = service.notification.contentView;
        // The views are only touched when the notification has a custom content view and a job is
        // in progress.
        if (rv != null && service.currentJob != null) {
          rv.setTextViewText(
              AppUtil.getResId(service,
                  "R.id.exmobi_uploading_item_info_filename"),
              service.currentJob.fileName);
          rv.setTextViewText(
              AppUtil.getResId(service,
                  "R.id.exmobi_uploading_item_info_progress"),
              downint + "/" + downnum + "       " + percent
                  + "%");
          rv.setProgressBar(AppUtil.getResId(
              service, "R.id.exmobi_uploading_item_info_progress_horizontal"),
              100, percent, false);
          // The drawable's resource id is reused as the notification id, so each update replaces
          // the previous progress notification.
          service.notificationManager.notify(AppUtil.getResId(service,
              "R.drawable.exmobi_exmobi"), service.notification);

        }

        // 显示传输大小和百分比
        if (BgServiceUploadManagerActivity.instance != null && downnum.length() > 0) {
          // With no current job, the screen is given an empty item id.
          String id =
                  service.currentJob != null ? service.currentJob.itemId : "";
          BgServiceUploadManagerActivity.instance.updateProgress(id, downint, downnum, percent);
        }

        // 仍有上传任务时继续定时刷新进度
        if (service.currentJob != null) {
          // This reposting makes the refresh loop, and the loop ends on the first tick after
          // currentJob becomes null.
          service.progressHandler.sendEmptyMessageDelayed(1, 500);
        }
      }
        break;
      // Same text and delivery as what 0, without stopping the service.
      case 2:
        info = (String) msg.obj;
        Bundle bb = msg.getData();
        String errcodeb = bb.getString("result");

        if (errcodeb != null) {
          if (errcodeb.equals("0")) { // 成功
            info = info + "上传成功";
          } else { // 上传失败
            info = info + "上传失败";
          }
        }

        if (msg.arg1 != 0) {
          Toast.makeText(service, info, Toast.LENGTH_LONG).show();
        } else {
          // 文件上传完成，发送消息
          Intent intent =
              new Intent(service.getApplicationInfo().packageName
                  + ".upload.notify");
          intent.setPackage(service.getApplicationInfo().packageName);
          intent.putExtra("taskname", info);

          intent.putExtra("taskid", msg.arg2);
          service.sendBroadcast(intent);
        }
        break;

    }
  }

}
