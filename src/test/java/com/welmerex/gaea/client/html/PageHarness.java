package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import com.welmerex.gaea.client.AppStarter;

/**
 * Starts the app the way a phone does (AppStarter: launcher, home app, host activity) and loads page
 * markup into an HtmlPage2 in the host activity the way the page stack does (parse, styles, views,
 * scripts, layout).
 */
public class PageHarness {

	private static AppStarter starter;

	/** Starts the app as a phone does (launcher, home app, host activity) and answers the host activity. */
	public static Activity start() throws Exception {
		starter = new AppStarter();
		return starter.start();
	}

	/** The texts the window draws, in drawing order. */
	public static List<String> screen() throws IOException {
		return starter.screen(null);
	}

	/** Stops the gateway stand-in. */
	public static void stop() {
		starter.stop();
	}

	public static HtmlPage2 load(Activity activity, String head, String body) {
		HtmlPage2 page = new HtmlPage2();
		assertTrue(page.loadHtml("<html><head>" + head + "</head><body>" + body + "</body></html>", false, activity,
				480, 800));
		idle();
		return page;
	}

	/** A value of the page's script scope, as a string. */
	public static String eval(HtmlPage2 page, String script) {
		return String.valueOf(page.getJsScript().callJSFunction(script));
	}

	/** Lays the activity's window out at the screen's size, draws a frame, lets the main looper run 500 ms and answers the frame. */
	public static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(frame));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return frame;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the code's background threads and the main looper run until the script expression is true. */
	public static void waitFor(HtmlPage2 page, String condition) throws InterruptedException {
		for (int i = 0; i < 300 && !"true".equals(eval(page, condition)); i++) {
			idle();
			Thread.sleep(10);
		}
	}
}
