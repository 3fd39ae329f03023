package decode;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the scan area: after a photo found no code, a touch hides the "nothing found" panel
 * and returns to scanning with the camera.
 */
final class TouchListener implements View.OnTouchListener {
	private final CaptureActivity activity;

	TouchListener(CaptureActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (activity.photoFailLayout != null
				&& activity.photoFailLayout.getVisibility() == View.VISIBLE) {
			activity.photoFailLayout.setVisibility(View.GONE);
			activity.clearViewfinder();
			CaptureActivity.scanning = true;
			activity.decodeHandlerLegacy2.sendEmptyMessage(0);
		}
		return true;
	}
}
