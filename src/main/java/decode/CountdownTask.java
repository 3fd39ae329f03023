package decode;

/**
 * The countdown shown after a result in the continuous modes: each second it tells the scan
 * handler the count left (3, 2, 1), then 0, which resumes scanning.
 */
final class CountdownTask extends java.util.TimerTask {
	private final CaptureActivity activity;

	CountdownTask(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.countdownRunning) {
			return;
		}
		int count = activity.countdownCount;
		activity.decodeHandlerLegacy2.sendEmptyMessage(count > 0 ? count : 0);
	}
}
