package decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, to spare the battery. Each result
 * ({@link #onActivity()}) starts the five minutes again.
 */
final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask = new Runnable() {
		public void run() {
			activity.finish();
		}
	};

	InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
