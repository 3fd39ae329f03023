package com.welmerex.gaea.client.html.activity;

import android.hardware.Camera;

/**
 * Hands the end of an autofocus to the continuous camera.
 */
class FocusCallbackImpl implements Camera.AutoFocusCallback {
	final ContinueCameraActivity activity;

	FocusCallbackImpl(ContinueCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		activity.onFocus(success, camera);
	}
}
