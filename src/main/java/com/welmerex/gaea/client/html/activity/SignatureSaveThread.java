/*
 * Saves the drawn signature on a worker thread. It writes the canvas as a scaled image to a
 * resolved temporary path, reloads that file as a bitmap for signatureView, then messages the
 * activity's handler.
 */
package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.os.Message;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.handwriting.HandwritingUtils;

import java.io.File;

/**
 * 将所绘制的签名保存为图片，加载后设置到视图，并通知界面更新
 * 
 */
class SignatureSaveThread extends Thread {
    final NewDocActivity activity;

    SignatureSaveThread(NewDocActivity a)
    {
        activity = a;
    }

    @Override
    public void run()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("sys:data/tmp/").append("signature.png");
        // The resolved path is stored on the activity in saveName and reused for both the write
        // and the reload.
        activity.saveName = AppUtil.resolvePath(buffer
                .toString());

        HandwritingUtils.saveImageScaled(activity.signWritingLayout,
                activity.saveName, activity.imageWidth, activity.imageHeight,
                75, activity.context);

        Bitmap bitmap = HandwritingUtils.loadBitmap(new File(
                activity.saveName));
        if (bitmap != null) {
            try {
                if (activity.signatureView != null) {
                    activity.signatureView.setSignBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The handler gets message 1000 even when the bitmap failed to load.
        Message msg = new Message();
        msg.what = 1000;
        activity.handler.sendMessage(msg);
    }
}
