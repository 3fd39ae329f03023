// Stand-in for the pattern-lock library's SetPatternActivity: a small working replacement. The
// user draws a new pattern twice; when both match it is stored.
package com.way.locus;

import android.app.Activity;
import android.os.Bundle;

import com.welmerex.gaea.client.html.HtmlPage2;

import org.mozilla.javascript.Function;

/** Sets the lock's pattern; the opening page's callback gets true when one was stored, else false. */
public class SetPatternActivity extends Activity implements LocusPassWordView.OnCompleteListener {
	/** The page function told the outcome. */
	public static Function callback;
	/** The page that opened this screen. */
	public static HtmlPage2 page;

	private PatternScreen screen;
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = new PatternScreen(this, "Set pattern");
		screen.setTip("Draw a pattern of at least " + LocusPassWordView.getMinLength() + " points", false);
		screen.pad.setOnCompleteListener(this);
		setContentView(screen.root);
	}

	public void onComplete(String password) {
		int points = password.split(",").length;
		if (firstPattern == null) {
			if (points < LocusPassWordView.getMinLength()) {
				screen.pad.markError();
				screen.setTip("Too short: connect at least " + LocusPassWordView.getMinLength() + " points", true);
				return;
			}
			firstPattern = password;
			screen.pad.clearPassword();
			screen.setTip("Draw the pattern again to confirm", false);
			return;
		}
		if (!firstPattern.equals(password)) {
			firstPattern = null;
			screen.pad.markError();
			screen.setTip("The patterns differ; draw a new one", true);
			return;
		}
		LocusPassWordView.savePassword(password);
		finishWith(true);
	}

	private void finishWith(boolean stored) {
		Function fn = callback;
		HtmlPage2 target = page;
		callback = null;
		page = null;
		if (fn != null && target != null && target.jsScript != null) {
			target.jsScript.callUIJSFunction(fn, new Object[] { Boolean.valueOf(stored) });
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}
}
