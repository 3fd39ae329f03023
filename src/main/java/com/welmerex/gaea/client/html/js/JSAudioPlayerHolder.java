package com.welmerex.gaea.client.html.js;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one audio file for a page's AudioPlayer script object and keeps its state, so that the
 * page stack can stop it when the page goes away.
 */
public class JSAudioPlayerHolder implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public static final int MEDIA_STOPPED = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;

	private MediaPlayer player_;

	private int status_ = MEDIA_STOPPED;

	/** Called when playing ends or fails, with true when it ended normally. */
	private JScript script_;
	private org.mozilla.javascript.Function onEnd_;

	public int getStatus() {
		return status_;
	}

	/** Sets the function called (with true, or false on an error) when playing ends. */
	public void setOnEnd(JScript script, org.mozilla.javascript.Function onEnd) {
		this.script_ = script;
		this.onEnd_ = onEnd;
	}

	/** Plays the file from the start; false when it cannot be opened. */
	public boolean play(String path) {
		release();
		try {
			player_ = new MediaPlayer();
			player_.setOnCompletionListener(this);
			player_.setOnErrorListener(this);
			player_.setDataSource(path);
			player_.prepare();
			player_.start();
			status_ = MEDIA_RUNNING;
			return true;
		} catch (IOException e) {
			Log.e("JSAudioPlayer", "play(): " + e.getMessage());
		} catch (RuntimeException e) {
			Log.e("JSAudioPlayer", "play(): " + e.getMessage());
		}
		release();
		return false;
	}

	public void pause() {
		if (player_ != null && status_ == MEDIA_RUNNING) {
			player_.pause();
			status_ = MEDIA_PAUSED;
		}
	}

	public void resume() {
		if (player_ != null && status_ == MEDIA_PAUSED) {
			player_.start();
			status_ = MEDIA_RUNNING;
		}
	}

	public void stop() {
		if (player_ != null && status_ != MEDIA_STOPPED) {
			try {
				player_.stop();
			} catch (IllegalStateException e) {
				Log.e("JSAudioPlayer", "stop(): " + e.getMessage());
			}
		}
		status_ = MEDIA_STOPPED;
	}

	/** Frees the player; play opens a new one. */
	public void release() {
		if (player_ != null) {
			player_.release();
			player_ = null;
		}
		status_ = MEDIA_STOPPED;
	}

	/** Position and length in milliseconds, 0 when nothing is open. */
	public int getPosition() {
		return player_ != null ? player_.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return player_ != null ? player_.getDuration() : 0;
	}

	public void onCompletion(MediaPlayer mp) {
		status_ = MEDIA_STOPPED;
		if (script_ != null && onEnd_ != null) {
			script_.callUIJSFunction(onEnd_, new Object[] { Boolean.TRUE });
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		if (script_ != null && onEnd_ != null) {
			script_.callUIJSFunction(onEnd_, new Object[] { Boolean.FALSE });
		}
		return true;
	}
}
