/*
 * Drags the pen-width slider on the new-document screen, with the same thumb handling as the
 * handwriting slider. Moves are relative to the last event, and the thumb centre is clamped to the
 * track. The centre is mapped linearly to a width, which goes to the writing config, the signature
 * canvas and the handwriting helper.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 创建文档页面拖动滑块进行update
 * 
 */
class NewDocTouchListener implements View.OnTouchListener {
    final NewDocActivity activity;

    NewDocTouchListener(NewDocActivity a)
    {
        activity = a;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            activity.paintSliderView.touchPoint.x = (int) event.getX();
            activity.paintSliderView.touchPoint.y = (int) event.getY();

        }
            break;

        case MotionEvent.ACTION_MOVE: {
            int delta = (int) event.getX()
                    - activity.paintSliderView.touchPoint.x;

            // Updating the stored x makes each move relative to the previous event.
            activity.paintSliderView.touchPoint.x = (int) event.getX();

            Rect2 thumb = activity.paintSliderView.thumbRect;
            thumb.x = delta + thumb.x;

            // Clamping keeps the thumb centre inside trackRect.x to trackRect.x + trackRect.width.
            if (activity.paintSliderView.thumbRect.x < activity.paintSliderView.trackRect.x
                    - activity.paintSliderView.thumbRect.width / 2) {
                activity.paintSliderView.thumbRect.x = activity.paintSliderView.trackRect.x
                        - activity.paintSliderView.thumbRect.width / 2;
            }

            if (activity.paintSliderView.thumbRect.x > activity.paintSliderView.trackRect.x
                    + activity.paintSliderView.trackRect.width
                    - activity.paintSliderView.thumbRect.width / 2) {
                activity.paintSliderView.thumbRect.x = activity.paintSliderView.trackRect.x
                        + activity.paintSliderView.trackRect.width
                        - activity.paintSliderView.thumbRect.width / 2;
            }

            activity.paintSliderView.thumbX = activity.paintSliderView.thumbRect.x;

            int tempPoint = activity.paintSliderView.thumbRect.x
                    + activity.paintSliderView.thumbRect.width / 2;

            // The width starts at penSize at 20dp and rises by defaultPadding - penSize across the
            // track width. E.g. penSize 4, defaultPadding 24, a 200px track and a centre 50px past
            // 20dp give 20 / 200 * 50 = 5, so the width is 9.
            double offset = (double) (activity.defaultPadding - activity.penSize)
                    / activity.paintSliderView.trackRect.width
                    * (tempPoint - AppUtil.dp(20));
            activity.paintSliderView.sliderValue = (int) (offset + activity.penSize);

            // All three consumers get the same value, so the config, the canvas pen and the helper
            // stroke stay in step.
            activity.writingConfig
                    .setPadding(activity.paintSliderView.sliderValue);
            activity.signWritingLayout
                    .setPenSize(activity.paintSliderView.sliderValue);
            activity.handwritingHelper
                    .setStrokeWidth((float) activity.paintSliderView.sliderValue);
            activity.paintSliderView.postInvalidate();
        }
            break;

        default:
            break;
        }
        return true;
    }
}
