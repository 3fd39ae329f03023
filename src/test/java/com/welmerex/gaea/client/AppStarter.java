package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

import gateway.GatewayServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a phone does: the launcher activity of the manifest, then every activity
 * it starts, with the main looper running and the gateway stand-in on its loopback port, until the
 * home page shows. Reads the texts the window draws and can write the window as a PNG.
 */
public class AppStarter {
	final Application app = RuntimeEnvironment.getApplication();
	Activity current;
	GatewayServer gateway;

	/** Launches the manifest's launcher activity and follows the activities it starts. */
	public Activity start() throws Exception {
		return start(launcher());
	}

	/** The app's icon: the manifest's launcher entry of WelcomActivity (the FTP screen has its own entry). */
	public Intent launcher() {
		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(icon, 0)) {
			if (entry.activityInfo.name.equals(WelcomActivity.class.getName())) {
				icon.setClassName(app, entry.activityInfo.name);
			}
		}
		return icon;
	}

	/** Launches with the given launcher intent (one that carries extras, say). */
	public Activity start(Intent launcher) throws Exception {
		// the phone's storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gateway = new GatewayServer(new File("target/gateway"), GatewayServer.DEFAULT_PORT);
		gateway.start();
		launch(launcher);
		runUntil(new Condition() {
			public boolean met() {
				return currentPageOrNull() != null && current instanceof GaeaAndroid;
			}
		});
		return current;
	}

	public void stop() {
		if (gateway != null) {
			gateway.stop();
		}
	}

	public interface Condition {
		boolean met();
	}

	/** Lets the main looper and the app's background threads run until the condition holds. */
	public void runUntil(Condition condition) throws Exception {
		for (int i = 0; i < 300 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				launch(next);
			}
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void launch(Intent intent) throws ClassNotFoundException {
		Class cls = Class.forName(intent.getComponent().getClassName());
		current = (Activity) Robolectric.buildActivity(cls, intent).setup().get();
		frame();
	}

	/** Draws the window once, as the phone does after an activity shows. */
	void frame() {
		View root = current.getWindow().getDecorView();
		int w = current.getResources().getDisplayMetrics().widthPixels;
		int h = current.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
	}

	public Object currentPageOrNull() {
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		PageStack stack = pm == null ? null : pm.currentStack();
		return stack == null ? null : stack.getCurrentPage();
	}

	/** The texts the window draws, in drawing order; writes the picture too when png is given. */
	public List<String> screen(File png) throws IOException {
		View root = current.getWindow().getDecorView();
		int w = current.getResources().getDisplayMetrics().widthPixels;
		int h = current.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// a page canvas only marks its page ready on its first draw; the page shows from the next frame
		frame();
		shadowOf(Looper.getMainLooper()).idle();
		TextCanvas canvas = new TextCanvas(bitmap);
		root.draw(canvas);
		if (png != null) {
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return canvas.texts;
	}

	/** A canvas that also notes every text drawn on it. */
	static class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		TextCanvas(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			texts.add(text.substring(start, end));
			super.drawText(text, start, end, x, y, paint);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			texts.add(new String(text, index, count));
			super.drawText(text, index, count, x, y, paint);
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			texts.add(text.subSequence(start, end).toString());
			super.drawText(text, start, end, x, y, paint);
		}

		@Override
		public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
			texts.add(text.subSequence(start, end).toString());
			super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
		}
	}
}
