package com.welmerex.photoview.ui;

import android.view.animation.Interpolator;

/**
 * Cubic ease-out for the outline's fade.
 */
class OutlineInterpolator implements Interpolator {
	final OutlineContainer container;

	OutlineInterpolator(OutlineContainer container) {
		this.container = container;
	}

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t + 1.0f;
	}
}
