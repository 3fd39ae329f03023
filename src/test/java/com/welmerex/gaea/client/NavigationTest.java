package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.html.HtmlPage2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The page stack: a tap on the home page's link opens the second page over it, the back key
 * closes it again, and on the home page the back key asks whether to exit. Native graphics, so
 * texts are measured as drawn and taps land where the views are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
	final AppStarter starter = new AppStarter();

	@After
	public void tearDown() {
		starter.stop();
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aLinkOpensTheSecondPageAndBackClosesIt() throws Exception {
		starter.start();
		final HtmlPage2 home = (HtmlPage2) starter.currentPageOrNull();
		starter.screen(null);
		tap(GaeaManager.getInstance().getTopScreen().getCanvas(), 140, 125);
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return starter.currentPageOrNull() != home;
			}
		});
		assertTrue(starter.screen(null).contains("The second page"));

		back();
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return starter.currentPageOrNull() == home;
			}
		});
		assertEquals(home, starter.currentPageOrNull());
	}

	private void back() {
		starter.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		starter.current.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aLinkToADialogPageShowsItInADialog() throws Exception {
		starter.start();
		starter.screen(null);
		tap(GaeaManager.getInstance().getTopScreen().getCanvas(), 225, 125);
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
			}
		});
		// the page of class "alert" is drawn on a screen of its own inside the dialog
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.ViewGroup content = (android.view.ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
		assertTrue(dialog.isShowing());
		assertTrue(content.getChildAt(0) instanceof com.welmerex.gaea.client.html.view.ScreenView);
	}

	@Test
	public void backOnTheHomePageAsksToExit() throws Exception {
		starter.start();
		final Object home = starter.currentPageOrNull();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back();
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return ShadowAlertDialog.getLatestAlertDialog() != null || starter.currentPageOrNull() != home;
			}
		});
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void anAlertClosedWithOkLetsTheNextExclusiveAlertShow() throws Exception {
		starter.start();
		for (int i = 0; i < 2; i++) {
			final String text = "Notice " + i;
			AlertMessage alert = new AlertMessage(AlertType.ALERT_INFO, "Title", text, "", "", null);
			alert.forceDialog = true;
			alert.exclusive = true;
			MessageDispatcher.getInstance().sendMessage(0, alert, starter.current);
			starter.runUntil(new AppStarter.Condition() {
				public boolean met() {
					return ShadowAlertDialog.getLatestAlertDialog() != null
							&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
				}
			});
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(text, shadowOf(shown).getMessage().toString());
			// the alert leaves the tracked list, so the next exclusive one is shown
			shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shown.isShowing());
		}
	}
}
