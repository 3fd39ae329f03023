/*
 * Drags the pen-size slider on the handwriting screen. ACTION_DOWN records the finger position.
 * Each ACTION_MOVE shifts the thumb by the horizontal distance since the last event, clamps it to
 * the track and maps the thumb centre to a size. That size goes to writingConfig and, when
 * present, writingView. The mode of handImage picks both the size range and which setters receive
 * it.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.view.ImageSizes;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * 手写板的右下元素组件滑动控制滑块组件，改变原来的值并进行重新加载组件
 * 
 */
class HandwritingTouchListener implements View.OnTouchListener {
    final HandwritingActivity activity;

    HandwritingTouchListener(HandwritingActivity a)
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

            // Storing the current x makes the next move relative to this event, not to the
            // original touch.
            activity.paintSliderView.touchPoint.x = (int) event.getX();

            Rect2 thumb = activity.paintSliderView.thumbRect;
            thumb.x = delta + thumb.x;

            // The two clamps keep the thumb's centre between the track's ends: thumb.x stays
            // within trackRect.x - width/2 to trackRect.x + trackRect.width - width/2.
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

            // tempPoint is the thumb centre, which after clamping lies within trackRect.x to
            // trackRect.x + trackRect.width.
            int tempPoint = activity.paintSliderView.thumbRect.x
                    + activity.paintSliderView.thumbRect.width / 2;

            if (activity.handImage.getMode() == ImageSizes.typeLink) {
                // Linear map from centre to size: the range divided by the track width, times the
                // distance past 20dp. E.g. a range of 20, a 200px track and a centre 100px past
                // 20dp give 10, added to defaultPadding; the int cast drops any fraction.
                double offset = (double) (ImageSizes.textSize - ImageSizes.defaultPadding)
                        / activity.paintSliderView.trackRect.width
                        * (tempPoint - AppUtil.dp(20));
                activity.paintSliderView.sliderValue = (int) (offset + ImageSizes.defaultPadding);
                activity.writingConfig
                        .setMinSize(activity.paintSliderView.sliderValue);
                if (activity.writingView != null) {
                    activity.writingView.setFormat(activity.paintSliderView.sliderValue);
                }
            } else {

                // Outside typeLink mode, the same map starts at borderWidth and spans iconSize -
                // borderWidth, and it sets margin and size mode instead.
                double offset = (double) (ImageSizes.iconSize - ImageSizes.borderWidth)
                        / activity.paintSliderView.trackRect.width
                        * (tempPoint - AppUtil.dp(20));
                activity.paintSliderView.sliderValue = (int) (offset + ImageSizes.borderWidth);
                activity.writingConfig
                        .setMargin(activity.paintSliderView.sliderValue);
                if (activity.writingView != null) {
                    activity.writingView.setSizeMode(activity.paintSliderView.sliderValue);
                }
            }
            activity.paintSliderView.postInvalidate();
        }
            break;

        default:
            break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following move events
        // coming to this listener.
        return true;
    }
}
