/*
 * Finishes the handwriting screen from its done button. When there is something to keep, it saves
 * the drawing, hides the cursor, redraws, and schedules HandwritingFinishTask on the main handler
 * 200 ms later.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ImageSizes;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 手写板上元素组件右下角的完成按钮,点击完成按钮后，保存绘制内容并隐藏光标，稍后执行后续处理
 * 
 */
class HandwritingDoneListener implements View.OnClickListener {
    final HandwritingActivity activity;

    HandwritingDoneListener(HandwritingActivity a)
    {
        activity = a;
    }

    @Override
    public void onClick(View v)
    {
        // Button mode always proceeds. Otherwise the canvas must be non-empty and have strokes, or
        // the tap is ignored.
        if (activity.handImage.getMode() == ImageSizes.typeButton
                || (!activity.handImage.isEmptyCanvas && activity.handImage.hasStrokes)) {
            activity.handImage.save();
            activity.handImage.setDrawCursor(false);
            activity.handImage.postInvalidate();

            AppUtil.getMainHandler().postDelayed(new HandwritingFinishTask(this), 200L);
        }
    }
}
