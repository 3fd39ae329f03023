package com.welmerex.shortvideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage2;

import java.io.File;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;

/**
 * Short video screen opened by the script call recordShortVideo: the user holds the button to
 * record; a kept recording is handed to {@link #callback} as {"content": file path}.
 */
public class VideoRecordActivity extends Activity implements VideoRecorderView.OnRecordListener {
	/** The page function told the recorded file. */
	public static Function callback;
	/** "dark" or "light" colours for the screen. */
	public static String theme = "dark";

	private VideoRecorderView recorderView;
	private TextView timeText;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		public void run() {
			if (recorderView.isRecording()) {
				timeText.setText(recorderView.getRecordedSeconds() + "s / " + VideoRecorderView.maxTime + "s");
				handler.postDelayed(this, 250);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean light = "light".equalsIgnoreCase(theme);
		int background = light ? Color.WHITE : Color.BLACK;
		int foreground = light ? Color.BLACK : Color.WHITE;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(background);

		recorderView = new VideoRecorderView(this);
		recorderView.setOnRecordListener(this);
		FrameLayout previewFrame = new FrameLayout(this);
		previewFrame.addView(recorderView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(previewFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		timeText = new TextView(this);
		timeText.setTextColor(foreground);
		timeText.setGravity(Gravity.CENTER);
		timeText.setText("0s / " + VideoRecorderView.maxTime + "s");
		root.addView(timeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recorderView.release();
				finish();
			}
		});
		bar.addView(cancel);
		Button record = new Button(this);
		record.setText("Hold to record");
		record.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					if (recorderView.startRecord(newVideoFile())) {
						handler.post(tick);
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					recorderView.stopRecord();
				}
				return true;
			}
		});
		bar.addView(record);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** A new file under the app's data folder, named by the time. */
	private File newVideoFile() {
		File dir = new File(AppConfig2.getFileRootPath() + "data/shortvideo/");
		return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
	}

	public void onRecordFinish(File file, int seconds) {
		handler.removeCallbacks(tick);
		Function fn = callback;
		callback = null;
		HtmlPage2 page = HtmlPage2.getCurrentPage();
		if (fn != null && page != null && page.jsScript != null) {
			NativeObject result = new NativeObject();
			result.put("content", result, file.getAbsolutePath());
			page.jsScript.callUIJSFunction(fn, new Object[] { result });
		}
		finish();
	}

	public void onRecordTooShort() {
		handler.removeCallbacks(tick);
		timeText.setText("0s / " + VideoRecorderView.maxTime + "s");
		Toast.makeText(this, "Recording too short (at least " + VideoRecorderView.minTime + "s)",
				Toast.LENGTH_SHORT).show();
	}

	public void onRecordError(String message) {
		handler.removeCallbacks(tick);
		Toast.makeText(this, "Cannot record video: " + message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tick);
		if (recorderView.isRecording()) {
			recorderView.stopRecord();
		}
	}
}
