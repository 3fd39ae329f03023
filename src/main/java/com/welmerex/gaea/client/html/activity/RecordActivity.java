package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.AudioConfig;
import com.welmerex.gaea.client.html.view.AudioRecordView;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Records audio for the page's record view (recordView, set before the start) into its
 * recordFilePath with this phone's audio settings, for at most its maxDuration seconds; a finished
 * recording becomes the view's selected item.
 */
public class RecordActivity extends Activity implements View.OnClickListener,
		MediaRecorder.OnInfoListener {
	/** The record view that started this screen; it receives the recording. */
	public static AudioRecordView recordView;

	/** Shorter recordings are dropped. */
	static final long MIN_DURATION = 1000;

	MediaRecorder recorder;

	String filePath;

	long startTime;

	TextView timeView;

	TextView controlView;

	final Handler handler = new Handler();

	final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
			timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtil.getResourceId(this, AppConfig2.isPad
				? "R.layout.exmobi_record_pad" : "R.layout.exmobi_record"));
		timeView = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_time"));
		controlView = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_button_control"));
		controlView.setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_button_back")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_button_list")).setOnClickListener(this);
		timeView.setText("00:00");
		if (recordView == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppUtil.getResourceId(this, "R.id.exmobi_record_button_control")) {
			if (recorder == null) {
				start();
			} else {
				stop(true);
			}
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_record_button_back")) {
			stop(false);
			finish();
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_record_button_list")) {
			stop(false);
			RecordListActivity.current = null;
			startActivity(new Intent(this, RecordListActivity.class));
			finish();
		}
	}

	/** The file to write: the view's path, with ".amr" when it names no extension. */
	String targetPath() {
		String path = recordView.recordFilePath;
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.indexOf('.') < 0) {
			path += ".amr";
		}
		return path;
	}

	void start() {
		filePath = targetPath();
		File parent = new File(filePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		AudioConfig config = AppConfig2.getInstance().recordConfig;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(config != null ? config.audioSource : MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(config != null ? config.outputFormat : MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(config != null ? config.audioEncoder : MediaRecorder.AudioEncoder.AMR_NB);
			if (config != null) {
				recorder.setAudioChannels(config.channel);
			}
			recorder.setOutputFile(filePath);
			recorder.setMaxDuration(recordView.maxDuration * 1000);
			recorder.setOnInfoListener(this);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			Toast.makeText(this, StringResources.getString("exmobi_res_msg_record", this),
					Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		controlView.setSelected(true);
		handler.post(ticker);
	}

	/**
	 * Ends a running recording; keep hands it to the record view (unless it is too short),
	 * otherwise the file is dropped.
	 */
	void stop(boolean keep) {
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(ticker);
		controlView.setSelected(false);
		long duration = SystemClock.elapsedRealtime() - startTime;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			keep = false;
		}
		recorder.release();
		recorder = null;
		if (keep && duration < MIN_DURATION) {
			Toast.makeText(this, StringResources.getString("exmobi_record_record_too_short", this),
					Toast.LENGTH_SHORT).show();
			keep = false;
		}
		if (!keep) {
			new File(filePath).delete();
			return;
		}
		RecordItem item = new RecordItem();
		item.id = System.currentTimeMillis();
		item.path = filePath;
		item.title = new File(filePath).getParent();
		item.selected = true;
		for (RecordItem other : (ArrayList<RecordItem>) recordView.recordItems) {
			other.selected = false;
		}
		recordView.recordItems.add(item);
		recordView.value = filePath;
		recordView.changed = true;
		recordView.requestRedraw();
		finish();
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stop(true);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop(false);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop(false);
	}
}
