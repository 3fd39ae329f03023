package com.welmerex.gaea.handwriting;

import android.app.Activity;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * Keeps the stroke settings of the signature screen; the exact (float) stroke width goes to the
 * screen's canvas.
 */
public class HandwritingManager {
	final Activity activity;

	float strokeWidth;

	public HandwritingManager(Activity activity) {
		this.activity = activity;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
		HandSignWritingLayout layout = (HandSignWritingLayout) activity.findViewById(
				AppUtil.getResourceId(activity, "R.id.exmobi_writing_canvas"));
		if (layout != null) {
			layout.setStrokeWidth(width);
		}
	}
}
