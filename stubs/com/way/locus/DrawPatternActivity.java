// Stand-in for the pattern-lock library's DrawPatternActivity: a small working replacement. It asks
// for the stored pattern and lets the user through when the drawn one matches.
package com.way.locus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welmerex.gaea.client.html.HtmlPage2;

import org.mozilla.javascript.Function;

/**
 * The lock screen. When a page opened it, the page's callback gets true once unlocked, or false
 * when the user gives up or runs out of tries; run out of tries, the app's task is closed.
 */
public class DrawPatternActivity extends Activity implements LocusPassWordView.OnCompleteListener {
	/** The page function told the outcome, when a page opened the lock. */
	public static Function callback;
	/** The page that opened the lock. */
	public static HtmlPage2 page;
	/** Whether the lock screen is up. */
	public static boolean isShowing;
	/** Set before leaving for another app (camera) so coming back does not lock. */
	public static boolean skipLock;

	private PatternScreen screen;
	private int triesLeft;

	/** Shows the lock screen over the given context, unless it is already up. */
	public static void start(Context context) {
		if (isShowing) {
			return;
		}
		Intent intent = new Intent(context, DrawPatternActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		isShowing = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		triesLeft = LocusPassWordView.getCheckNumber();
		screen = new PatternScreen(this, "Unlock");
		String prompt = LocusPassWordView.getPrompt();
		screen.setTip(prompt != null && prompt.length() > 0 ? prompt : "Draw your pattern", false);
		screen.pad.setOnCompleteListener(this);
		final String forgetUrl = LocusPassWordView.getForgetUrl();
		if (forgetUrl != null && forgetUrl.length() > 0) {
			screen.link.setText("Forgot pattern?");
			screen.link.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					skipLock = true;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forgetUrl)));
				}
			});
		}
		setContentView(screen.root);
	}

	public void onComplete(String password) {
		if (LocusPassWordView.verifyPassword(password)) {
			finishWith(true);
			return;
		}
		triesLeft--;
		screen.pad.markError();
		if (triesLeft <= 0) {
			finishWith(false);
			moveTaskToBack(true);
			return;
		}
		screen.setTip("Wrong pattern, " + triesLeft + " tries left", true);
	}

	private void finishWith(boolean unlocked) {
		Function fn = callback;
		HtmlPage2 target = page;
		callback = null;
		page = null;
		isShowing = false;
		if (fn != null && target != null && target.jsScript != null) {
			target.jsScript.callUIJSFunction(fn, new Object[] { Boolean.valueOf(unlocked) });
		}
		finish();
	}

	/** A page's check may be abandoned; the lock on return to the app may not. */
	@Override
	public void onBackPressed() {
		if (callback != null) {
			finishWith(false);
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onDestroy() {
		isShowing = false;
		super.onDestroy();
	}
}
