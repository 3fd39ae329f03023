/*
 * Handles taps inside the handwriting tool popup. Any tap closes the popup, but only the
 * take-photo button goes further. It resets the slider, clears the drawing and sets pen size,
 * button highlight, colour and hand type according to whether handImage is in typeLink mode.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.html.view.ImageSizes;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 响应PopupWindow上面的点击事件，切换当前的书写模式并重置画笔与颜色
 * 
 */
class HandwritingToolListener implements View.OnClickListener {
    final HandwritingActivity activity;

    HandwritingToolListener(HandwritingActivity a)
    {
        activity = a;
    }

    @Override
    public void onClick(View v)
    {
        activity.popupWindow.dismiss();
        if (v.getId() == AppUtil.getResourceId(activity,
                "R.id.exmobi_btn_take_photo")) {
            // The slider is reset before the new pen size is pushed into it.
            activity.paintSliderView.reset();
            if (activity.handImage.getMode() == ImageSizes.typeLink) {

                activity.handImage.clearDrawing();
                // borderWidth is the low end of the range the touch listener uses outside typeLink
                // mode, and defaultPadding below is the low end of its typeLink range.
                activity.paintSliderView.setPenSize(ImageSizes.borderWidth);
                // The highlighted button is the one given the click drawable; the other branch
                // swaps which button gets it.
                activity.handWriteButton.setBackgroundResource(AppUtil
                        .getResourceId(activity,
                                "R.drawable.exmobi_titlebar_ok_click"));
                activity.handWrite2Button.setBackgroundResource(AppUtil
                        .getResourceId(activity,
                                "R.drawable.exmobi_titlebar_ok"));
                activity.handImage.setColor(activity.colorAdapter
                        .colors[activity.colorAdapter
                        .getSelectedIndex()]);
                activity.handImage.setHandType(false);

            } else {

                activity.handImage.clearDrawing();
                activity.paintSliderView.setPenSize(ImageSizes.defaultPadding);
                activity.handWrite2Button.setBackgroundResource(AppUtil
                        .getResourceId(activity,
                                "R.drawable.exmobi_titlebar_ok_click"));
                activity.handWriteButton.setBackgroundResource(AppUtil
                        .getResourceId(activity, "R.drawable.exmobi_titlebar_ok"));
                // This branch passes the colour value from the colours array, as the other
                // branch does.
                activity.handImage.setColor(activity.colorAdapter
                        .colors[activity.colorAdapter
                        .getSelectedIndex()]);
                activity.handImage.setHandType(true);
                // Only this branch shows the cursor, after switching to hand type true.
                activity.handImage.showCursor();
            }
            // A single postInvalidate after either branch redraws the canvas with the new
            // settings.
            activity.handImage.postInvalidate();
        }
    }
}
