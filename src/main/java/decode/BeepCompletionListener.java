package decode;

import android.media.MediaPlayer;

/**
 * Rewinds the beep when it has played, so the next result can play it again.
 */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	private final CaptureActivity activity;

	BeepCompletionListener(CaptureActivity activity) {
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
