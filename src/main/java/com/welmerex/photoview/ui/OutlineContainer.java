/*
 * A FrameLayout that draws a rectangular stroke over its children at an adjustable alpha and
 * offers an Animatable start/stop switch. Each constructor first builds the interpolator and tick
 * runnable, both bound to this view, and then calls initPaint. initPaint sets up a 2dp
 * anti-aliased stroke paint and a 10dp padding on every side. dispatchDraw draws the children
 * first and then the outline, inset 5dp from the measured edges, so the stroke sits inside the
 * padding band. start records the start time and posts the tick runnable, stop only clears the
 * running flag, and setOutlineAlpha sets the alpha used by the next draw.
 */
package com.welmerex.photoview.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.AppUtil;

/**
 *
 * 名称:OutlineContainer 
 * 描述:画图外景层
 * 类型:Class
 *
 */
public class OutlineContainer extends FrameLayout implements Animatable {

    /**
     * Stroke paint used by every draw; dispatchDraw rewrites its color and alpha before each use.
     */
    private Paint outlinePaint;

    // Time when outline animation started
    long startTimeMillis;

    // Interpolator used for outline animation
    final Interpolator interpolator;

    // Running state of outline animation
    private boolean running = false;

    // Current alpha value used for outline animation
    float outlineAlpha = 1.0f;

    // Runnable posted to drive the outline animation
    final Runnable animationRunnable;

    public OutlineContainer(Context context) {
        super(context);
        interpolator = new OutlineInterpolator(this);
        animationRunnable = new AnimationTickRunnable(this);
        initPaint();
    }
    
    public OutlineContainer(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	interpolator = new OutlineInterpolator(this);
        animationRunnable = new AnimationTickRunnable(this);
        initPaint();
    }

    public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	interpolator = new OutlineInterpolator(this);
        animationRunnable = new AnimationTickRunnable(this);
        initPaint();
    }
    
    /**
     * Converts density-independent pixels to whole pixels by truncating the float from
     * applyDimension; for example, 5dp at density 1.5 gives 7.5 and so 7.
     */
    private int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
    
    private void initPaint() {
    	final Resources res = getResources(); 
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(dpToPx(res, 2));
        outlinePaint.setColor(res.getColor(AppUtil.getResourceId(GaeaManager.getAppContext(), "R.color.exmobi_blue")));
        outlinePaint.setStyle(Paint.Style.STROKE);
        final int padding = dpToPx(res, 10);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw child if any
        super.dispatchDraw(canvas);
        int px = dpToPx(getResources(), 5);
        // Force the outline color to white
        if (outlinePaint.getColor() != 0xffffffff) {
            outlinePaint.setColor(0xffffffff);
        }
        // Maps the alpha fraction onto the paint's 0..255 scale by truncation, so 0.5 becomes 127.
        outlinePaint.setAlpha((int) (outlineAlpha * 255));

        Rect dest = new Rect(px, px, this.getMeasuredWidth() - px, this.getMeasuredHeight() - px);
        canvas.drawRect(dest, outlinePaint);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
    
    public void setOutlineAlpha(float alpha) {
    	outlineAlpha = alpha;
    }

    @Override
    public void start() {
        // The running check stops a repeated start call from resetting the start time or posting
        // the runnable a second time.
        if (!running) {
            running = true;
            startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            post(animationRunnable);
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
        }
    }
}
