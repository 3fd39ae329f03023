package decode;

import android.view.View;

/**
 * The close button: leaves the scan screen the way the back key does, with the result so far.
 */
final class ButtonClickListener implements View.OnClickListener {
	private final CaptureActivity activity;

	ButtonClickListener(CaptureActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.buildResultIntent();
		activity.restartTimer();
		activity.finish();
	}
}
