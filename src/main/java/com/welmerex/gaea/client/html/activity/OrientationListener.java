package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the phone is held and keeps in activity.rotation the degrees a shot of the
 * landscape-locked camera must turn to stand upright (0 when held in landscape, 90 in portrait).
 */
class OrientationListener extends OrientationEventListener {
	final ContinueCameraActivity activity;

	OrientationListener(Context context, ContinueCameraActivity activity, int rate) {
		super(context, rate);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		int snapped = ((orientation + 45) / 90 * 90) % 360;
		activity.rotation = (snapped + 90) % 360;
	}
}
