package com.welmerex.shortvideo;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview that records a short video with MediaRecorder. A recording stops by itself after
 * {@link #maxTime} seconds; one stopped before {@link #minTime} seconds is thrown away.
 */
public class VideoRecorderView extends SurfaceView implements SurfaceHolder.Callback {
	/** Shortest recording kept, in seconds (set by the script call, 2 to 15). */
	public static int minTime = 3;
	/** Longest recording, in seconds (set by the script call, 3 to 15). */
	public static int maxTime = 10;

	/** Told how a recording ended. */
	public interface OnRecordListener {
		/** A recording of at least minTime seconds was written to the file. */
		void onRecordFinish(File file, int seconds);

		/** The recording was shorter than minTime and was deleted. */
		void onRecordTooShort();

		/** The camera or recorder could not be used. */
		void onRecordError(String message);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Camera camera;
	private MediaRecorder recorder;
	private File outputFile;
	private long startTime;
	private boolean recording;
	private OnRecordListener listener;
	private final Runnable maxTimeStop = new Runnable() {
		public void run() {
			stopRecord();
		}
	};

	public VideoRecorderView(Context context) {
		this(context, null);
	}

	public VideoRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnRecordListener(OnRecordListener listener) {
		this.listener = listener;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Seconds recorded so far, 0 when not recording. */
	public int getRecordedSeconds() {
		return recording ? (int) ((SystemClock.elapsedRealtime() - startTime) / 1000) : 0;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		openCamera(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null && !recording) {
			camera.stopPreview();
			startPreview(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			if (listener != null) {
				listener.onRecordError("camera unavailable");
			}
			return;
		}
		camera.setDisplayOrientation(90);
		startPreview(holder);
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			if (listener != null) {
				listener.onRecordError(e.getMessage());
			}
		}
	}

	/** Starts recording into the file; stops by itself after maxTime seconds. */
	public boolean startRecord(File file) {
		if (camera == null || recording) {
			return false;
		}
		outputFile = file;
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		CamcorderProfile profile = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
				? CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
				: CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		recorder.setProfile(profile);
		recorder.setOrientationHint(90);
		recorder.setMaxDuration(maxTime * 1000);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.setPreviewDisplay(getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			if (listener != null) {
				listener.onRecordError(e.getMessage());
			}
			return false;
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		handler.postDelayed(maxTimeStop, maxTime * 1000L);
		return true;
	}

	/** Stops recording and reports the file, or deletes it when shorter than minTime. */
	public void stopRecord() {
		if (!recording) {
			return;
		}
		handler.removeCallbacks(maxTimeStop);
		recording = false;
		long millis = SystemClock.elapsedRealtime() - startTime;
		boolean written = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing usable was recorded
			written = false;
		}
		releaseRecorder();
		if (!written || millis < minTime * 1000L) {
			outputFile.delete();
			if (listener != null) {
				listener.onRecordTooShort();
			}
			return;
		}
		if (listener != null) {
			listener.onRecordFinish(outputFile, (int) Math.min(maxTime, millis / 1000));
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
		}
	}

	/** Stops any recording without reporting it and frees the camera. */
	public void release() {
		handler.removeCallbacks(maxTimeStop);
		if (recording) {
			recording = false;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing usable was recorded
			}
			releaseRecorder();
			if (outputFile != null) {
				outputFile.delete();
			}
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
