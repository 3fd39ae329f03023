package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The colour panel of the handwriting screens. It lies over the writing pad and keeps the touches
 * that land on it, so that picking a colour never draws on the pad below.
 */
public class HandLinearLayout extends LinearLayout {
	public HandLinearLayout(Context context) {
		super(context);
	}

	public HandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
}
