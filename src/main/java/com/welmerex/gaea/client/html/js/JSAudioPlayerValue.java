package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The AudioPlayer script object: plays one audio file of the app at a time; the player is
 * shared, so a new one stops the one before.
 */
public class JSAudioPlayerValue extends ScriptableObject {

	private static final long serialVersionUID = -2478139506402119045L;

	/** The player now in use, stopped by the page stack when the page closes. */
	public static JSAudioPlayerHolder audioplayerholder;

	private JSWindowValue window_;

	public JSAudioPlayerValue() {
	}

	public JSAudioPlayerValue(JSWindowValue window, Object[] args) {
		this.window_ = window;
	}

	/**
	 * Plays a file ("res:a.mp3", a full path ...); the optional function is called with true when
	 * it ends or false when it fails.
	 */
	public boolean jsFunction_play(Object[] args) {
		String path = JSUtil2.getParamString(args, 0);
		Function onEnd = JSUtil2.getParamFunction(args, 1);
		if (path == null || path.length() == 0) {
			return false;
		}
		if (audioplayerholder != null) {
			audioplayerholder.release();
		}
		audioplayerholder = new JSAudioPlayerHolder();
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		if (page != null) {
			path = AppUtil.resolvePath(page.appId, path, page.content, page.pushIdentifier, page.pageStack);
			page.setAudioPlayer(audioplayerholder);
		}
		audioplayerholder.setOnEnd(window_ != null ? window_.getScript() : null, onEnd);
		return audioplayerholder.play(path);
	}

	public void jsFunction_pause() {
		if (audioplayerholder != null) {
			audioplayerholder.pause();
		}
	}

	public void jsFunction_resume() {
		if (audioplayerholder != null) {
			audioplayerholder.resume();
		}
	}

	public void jsFunction_stop() {
		if (audioplayerholder != null) {
			audioplayerholder.stop();
			audioplayerholder.release();
		}
	}

	/** 0 stopped, 1 playing, 2 paused. */
	public int jsGet_status() {
		return audioplayerholder != null ? audioplayerholder.getStatus() : JSAudioPlayerHolder.MEDIA_STOPPED;
	}

	public int jsGet_position() {
		return audioplayerholder != null ? audioplayerholder.getPosition() : 0;
	}

	public int jsGet_duration() {
		return audioplayerholder != null ? audioplayerholder.getDuration() : 0;
	}

	@Override
	public String getClassName() {
		return "AudioPlayer";
	}
}
