// Stand-in for the pattern-lock library's LocusPassWordView: a small working replacement. The
// view draws a 3x3 grid the user connects; the static part keeps the lock's settings and the
// stored pattern in shared preferences and brings up the lock when the app returns to the front.
package com.way.locus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GmapApiMan;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. A drawn pattern is reported as the indexes (0-8) of the points passed, joined
 * by commas, the same form the stored password has.
 */
public class LocusPassWordView extends View {
	private static final String PREFS = "exmobi_locus";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SUPPORT = "support";
	private static final String KEY_CHECK_NUMBER = "checkNumber";
	private static final String KEY_LOGO = "logo";
	private static final String KEY_PROMPT = "prompt";
	private static final String KEY_MIN_LENGTH = "minLength";
	private static final String KEY_FORGET_URL = "forgetUrl";
	private static final String KEY_TIMEOUT = "timeout";

	/** The fewest points a pattern may have. */
	public static int minPasswordLength = 4;

	private static Context appContext;
	private static LockTracker tracker;

	/** Told of each pattern the user finishes drawing. */
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;
	private final List<Integer> selected = new ArrayList<Integer>();
	private float moveX = -1;
	private float moveY = -1;
	private boolean error;
	private boolean enabledInput = true;
	private OnCompleteListener completeListener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		linePaint.setStrokeWidth(8);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.completeListener = listener;
	}

	/** Shows the drawn pattern as wrong until the next touch. */
	public void markError() {
		error = true;
		enabledInput = true;
		invalidate();
	}

	public void clearPassword() {
		selected.clear();
		error = false;
		moveX = moveY = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int side = Math.min(w, h) > 0 ? Math.min(w, h) : Math.max(w, h);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h);
		float cell = side / 3f;
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : Color.rgb(0x3d, 0x9b, 0xe9);
		linePaint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], linePaint);
		}
		if (!selected.isEmpty() && moveX >= 0) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setColor(on ? color : Color.GRAY);
			canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			if (on) {
				linePaint.setColor(color);
				canvas.drawCircle(pointX[i], pointY[i], radius / 3f, linePaint);
			}
		}
	}

	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabledInput) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
			// fall through to take the first point
		case MotionEvent.ACTION_MOVE:
			int p = pointAt(event.getX(), event.getY());
			if (p >= 0 && !selected.contains(p)) {
				selected.add(p);
			}
			moveX = event.getX();
			moveY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			moveX = moveY = -1;
			invalidate();
			if (!selected.isEmpty() && completeListener != null) {
				completeListener.onComplete(toPassword(selected));
			}
			return true;
		default:
			return true;
		}
	}

	private static String toPassword(List<Integer> points) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < points.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(points.get(i));
		}
		return sb.toString();
	}

	// ---- the lock's settings and stored pattern ----

	/** Keeps the application context the settings are read through. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		minPasswordLength = getMinLength();
	}

	/** The lock's preferences, or null while no context is known yet. */
	private static SharedPreferences prefs() {
		if (appContext == null) {
			appContext = GmapApiMan.getAppContext();
		}
		return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(String key, boolean def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getBoolean(key, def);
	}

	private static int getInt(String key, int def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getInt(key, def);
	}

	private static String getString(String key, String def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getString(key, def);
	}

	/** Stores a setting; without a known context there is nowhere to keep it. */
	private static boolean put(String key, Object value) {
		SharedPreferences p = prefs();
		if (p == null) {
			return false;
		}
		SharedPreferences.Editor e = p.edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			e.putInt(key, ((Integer) value).intValue());
		} else {
			e.putString(key, (String) value);
		}
		return e.commit();
	}

	public static boolean isPatternSupport() {
		return getBoolean(KEY_SUPPORT, false);
	}

	public static void setPatternSupport(boolean support) {
		put(KEY_SUPPORT, support);
	}

	public static boolean hasPassword() {
		return getPassword().length() > 0;
	}

	/** The stored pattern, indexes joined by commas; empty when none is set. */
	public static String getPassword() {
		return getString(KEY_PASSWORD, "");
	}

	public static void savePassword(String password) {
		put(KEY_PASSWORD, password);
	}

	/** Whether a drawn pattern is the stored one. */
	public static boolean verifyPassword(String password) {
		return hasPassword() && getPassword().equals(password);
	}

	/** Sets how many wrong patterns the lock allows; 1 to 10. */
	public static boolean setCheckNumber(int number) {
		if (number < 1 || number > 10) {
			return false;
		}
		return put(KEY_CHECK_NUMBER, number);
	}

	public static int getCheckNumber() {
		return getInt(KEY_CHECK_NUMBER, 5);
	}

	public static void setLogo(String path) {
		put(KEY_LOGO, path);
	}

	public static String getLogo() {
		return getString(KEY_LOGO, "");
	}

	public static void setPrompt(String prompt) {
		put(KEY_PROMPT, prompt);
	}

	public static String getPrompt() {
		return getString(KEY_PROMPT, "");
	}

	/** Sets the fewest points a pattern needs; 3 to 9. */
	public static boolean setMinLength(int length) {
		if (length < 3 || length > 9) {
			return false;
		}
		minPasswordLength = length;
		return put(KEY_MIN_LENGTH, length);
	}

	public static int getMinLength() {
		return getInt(KEY_MIN_LENGTH, 4);
	}

	public static void setForgetUrl(String url) {
		put(KEY_FORGET_URL, url);
	}

	public static String getForgetUrl() {
		return getString(KEY_FORGET_URL, "");
	}

	/** Sets the minutes the app may stay in the background before the lock shows again. */
	public static void setTimeout(int minutes) {
		put(KEY_TIMEOUT, minutes);
	}

	public static int getTimeout() {
		return getInt(KEY_TIMEOUT, 0);
	}

	/**
	 * Starts watching the app's activities: whenever the app comes back to the front (or starts)
	 * after the timeout, with a pattern set and the lock enabled, the lock screen is shown.
	 */
	public static void startLock(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		if (tracker == null && appContext instanceof Application) {
			tracker = new LockTracker();
			((Application) appContext).registerActivityLifecycleCallbacks(tracker);
		}
	}

	/** Stops watching; the lock no longer shows. */
	public static void cancelLock() {
		if (tracker != null && appContext instanceof Application) {
			((Application) appContext).unregisterActivityLifecycleCallbacks(tracker);
		}
		tracker = null;
	}

	/** Counts the app's started activities and shows the lock when the count leaves zero. */
	private static class LockTracker implements Application.ActivityLifecycleCallbacks {
		private int started;
		private long backgroundSince;

		public void onActivityStarted(Activity activity) {
			started++;
			if (started != 1 || activity instanceof DrawPatternActivity
					|| activity instanceof SetPatternActivity) {
				return;
			}
			if (DrawPatternActivity.skipLock) {
				DrawPatternActivity.skipLock = false;
				return;
			}
			long away = System.currentTimeMillis() - backgroundSince;
			if (isPatternSupport() && hasPassword() && away >= getTimeout() * 60000L) {
				DrawPatternActivity.start(activity);
			}
		}

		public void onActivityStopped(Activity activity) {
			started--;
			if (started <= 0) {
				started = 0;
				backgroundSince = System.currentTimeMillis();
			}
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}
}
