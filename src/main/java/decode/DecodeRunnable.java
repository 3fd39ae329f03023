package decode;

import com.google.zxing.Result;

/**
 * Decodes the photo the user picked, off the main thread, and tells the activity's photo handler
 * the outcome: message 300 with the result, or 303 when no code was found.
 */
final class DecodeRunnable implements Runnable {
	private final CaptureActivity activity;

	DecodeRunnable(CaptureActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Result result = activity.decodeImage(activity.photoPath);
		if (result != null) {
			activity.photoHandler.sendMessage(activity.photoHandler.obtainMessage(300, result));
		} else {
			activity.photoHandler.sendEmptyMessage(303);
		}
	}
}
