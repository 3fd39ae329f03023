package com.welmerex.photoview.ui;

import android.view.animation.AnimationUtils;

/**
 * One frame of the outline animation: fades the outline out over DURATION ms, then stops.
 */
class AnimationTickRunnable implements Runnable {
	static final long DURATION = 500;

	final OutlineContainer container;

	AnimationTickRunnable(OutlineContainer container) {
		this.container = container;
	}

	@Override
	public void run() {
		if (!container.isRunning()) {
			return;
		}
		long elapsed = AnimationUtils.currentAnimationTimeMillis() - container.startTimeMillis;
		if (elapsed >= DURATION) {
			container.setOutlineAlpha(0.0f);
			container.invalidate();
			container.stop();
			return;
		}
		container.setOutlineAlpha(container.interpolator.getInterpolation(
				1.0f - elapsed / (float) DURATION));
		container.invalidate();
		container.post(this);
	}
}
