package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the splash layout, whose background the welcome screen sets to the splash image.
 */
public class CustomFrame extends FrameLayout {

	public CustomFrame(Context context) {
		super(context);
	}

	public CustomFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
