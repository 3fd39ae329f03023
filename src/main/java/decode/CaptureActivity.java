/*
 * Runs a barcode scanning screen that decodes either live camera preview frames or a photo picked
 * from the gallery, and reports each result in one of three ways chosen by the "type" extra.
 * initScanner opens the camera once the preview surface exists and creates the DecodeHandler. A
 * decode ends in handleDecode, which beeps, vibrates and hands the text to handleResult. In the
 * continuous modes (1 and 2), handleResult restarts a one-second countdown timer whose ScanHandler
 * messages later re-arm scanning. The static scanning flag and the timer fields are shared with
 * ScanHandler and the listener classes.
 */
package decode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.js.JSDecodeUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 * 
 */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * Static, so it is shared by every instance; onResume skips initScanner while it is true, and
	 * ScanHandler clears it before re-initializing.
	 */
	public static boolean scanning = false;
	boolean lightOn = false;
	/**
	 * Read from the "type" extra: 1 collects results and keeps scanning, 2 sends each result to
	 * the script callback and keeps scanning, and any other value returns one result and finishes.
	 */
	public int scanType = 0;
	/**
	 * In mode 1 it holds one entry per decode in the form "text#gaea#format"; onDestroy clears it.
	 */
	ArrayList resultList = new ArrayList();
	/**
	 * Receives message 304 from onActivityResult to start decoding a gallery photo.
	 */
	Handler photoHandler = new PhotoScanHandler(this);
	/**
	 * The four ZXing metadata keys that showResult keeps from a result; the capacity of 5 leaves
	 * room for all four.
	 */
	private static final Set metadataTypes = new HashSet(5);
	ProgressDialog progressDialog;
	String photoPath;
	private LinearLayout okLayout;
	private ImageView okImage;
	boolean decodeSuccess = false;
	Bitmap photoBitmap;
	private TextView photoTextView;
	static {
		metadataTypes.add(ResultMetadataType.ISSUE_NUMBER);
		metadataTypes.add(ResultMetadataType.SUGGESTED_PRICE);
		metadataTypes.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		metadataTypes.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}

	/**
	 * Sends a decoded result down one of three paths chosen by scanType; the caller id comes from
	 * the "ScannerctrlId" extra and stays -1 when there are no extras.
	 */
	private void handleResult(Bitmap barcode, String formatText,
			String typeText, SpannableStringBuilder styled) {

		Intent intent = new Intent();

		Bundle b = getIntent().getExtras();
		int ScannerctrlId = -1;
		// The field, not the parameter, takes the format name, so the "typeText" extra and the
		// script callback both receive the format name.
		this.typeText = formatText;
		if (b != null) {
			ScannerctrlId = b.getInt("ScannerctrlId");
		}

		decodeSuccess = true;

		// Continuous mode: the result is shown on the viewfinder and stored, but the activity
		// stays open for the next scan.
		if (scanType == 1) {// 连续扫描

			waitingImage.setVisibility(View.VISIBLE);
			// 将结果放到控件上显示

			if (ScannerctrlId != -1) {
				viewfinderView.setstyled(styled.toString());

				// For example, text "ABC" from a QR_CODE gives the entry "ABC#gaea#QR_CODE".
				String result = styled.toString() + "#gaea#" + formatText;

				resultList.add(result);
			}
			Log.v("CapTureActivity_____________________________________formatText = ",
					formatText);
			Log.v("CapTureActivity_______________________________________typeText = ",
					typeText);
			Log.v("CapTureActivity_________________________________________styled = ",
					styled.toString());
			Log.v("CapTureActivity__________________________________ScannerctrlId = ",
					ScannerctrlId + "");

			// Starts the countdown that ScanHandler shows on waitingImage; when it reaches message
			// 0, scanning is re-armed.
			this.restartTimer();

		} else if (scanType == 2) {

			waitingImage.setVisibility(View.VISIBLE);

			// 将结果放到控件上显示

			if (ScannerctrlId != -1) {
				viewfinderView.setstyled(styled.toString());
			}
			Log.v("CapTureActivity_____________________________________formatText = ",
					formatText);
			Log.v("CapTureActivity_______________________________________typeText = ",
					typeText);
			Log.v("CapTureActivity_________________________________________styled = ",
					styled.toString());
			Log.v("CapTureActivity__________________________________ScannerctrlId = ",
					ScannerctrlId + "");

			Calendar now = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The result goes to the script layer only when a holder is registered; otherwise it
			// is shown on the viewfinder and dropped. The timestamp is the local time in
			// "yyyy-MM-dd HH:mm:ss" form.
			if (JSDecodeUtil.jsDecodeHolder != null) {
				JSDecodeUtil.jsDecodeHolder.afterReturn(true,
						styled.toString(),
						simpleDateFormat.format(now.getTime()), this.typeText,
						ScannerctrlId);
			}
			this.restartTimer();

		} else {// 否则直接结束

			// Single-scan mode: the result is returned to the caller through the result Intent,
			// and the activity finishes.
			viewfinderView.setVisibility(View.GONE);

			if (ScannerctrlId != -1) {// 将结果放入返回的Intent
				intent.putExtra("ScannerctrlId", ScannerctrlId);
				intent.putExtra("formatText", formatText);
				intent.putExtra("typeText", this.typeText);
				intent.putExtra("styled", styled);
				viewfinderView.setstyled(styled.toString());
			}

			Log.v("CapTureActivity_____________________________________formatText = ",
					formatText);
			Log.v("CapTureActivity_______________________________________typeText = ",
					typeText);
			Log.v("CapTureActivity_________________________________________styled = ",
					styled.toString());
			Log.v("CapTureActivity__________________________________ScannerctrlId = ",
					ScannerctrlId + "");

			// "decodeSucess" is spelled this way in every extra this activity writes, so readers
			// must use the same key.
			intent.putExtra("type", scanType);
			intent.putExtra("decodeSucess", decodeSuccess);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * Initialize the camera.
	 * 
	 * @param surfaceHolder
	 *            the surface object which the camera will draw preview frames
	 *            into.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {

		try {
			// If the camera cannot be opened, the method returns without creating decodeHandler,
			// so getHandler keeps returning null and no preview frames are decoded.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// A handler is created only when none exists; onPause and onDestroy quit it and set it to
		// null, so the next initCamera builds a new one.
		if (decodeHandler == null) {
			decodeHandler = new DecodeHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * A valid barcode has been found; build the result text and pass it on.
	 * 
	 * @param obj
	 *            The decoded result.
	 * @param barcode
	 *            Bitmap of the captured image.
	 */
	final void showResult(Result obj, Bitmap barcode) {
		// Collects the values of the whitelisted metadata types, one per line, and trims the
		// trailing newline.
		Map resultMetadata = obj.getResultMetadata();
		if (resultMetadata != null) {
			StringBuilder metadataText = new StringBuilder(20);
			for (Iterator iterator = resultMetadata.entrySet().iterator(); iterator
					.hasNext();) {
				Object entryObject = iterator.next();
				Map.Entry entry = (Map.Entry) entryObject;
				if (metadataTypes.contains(entry.getKey())) {
					metadataText.append(entry.getValue()).append('\n');
				}
			}
			if (metadataText.length() > 0)
				metadataText.setLength(metadataText.length() - 1);
		}
		// Only the raw text and the format name go on to handleResult; the type text passed in is
		// empty.
		String formatname = obj.getBarcodeFormat().toString();
		SpannableStringBuilder styled = new SpannableStringBuilder();
		styled.append(obj.getText());
		this.handleResult(barcode, formatname, "", styled);

	}

	final void initScanner() {

		SurfaceView surfaceView = (SurfaceView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_preview_view"));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// True only between surfaceCreated and surfaceDestroyed, so the camera is opened here or
		// in the surface callback, never both.
		if (surfaceReady) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// With no formats or charset set, DecodeHandler and decodeImage fall back to their
		// defaults; decodeImage fills all three format groups.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is enabled only in normal ringer mode, so silent or vibrate mode mutes it.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		initBeepSound();

		// flashLayout is null after onDestroy, so this check covers calls that arrive after
		// teardown.
		if (flashLayout != null) {
			PackageManager pm = this.getPackageManager();
			if (pm.hasSystemFeature("android.hardware.camera.flash")) { // 具有闪光灯
				flashLayout.setVisibility(View.VISIBLE);
			} else {
				flashLayout.setVisibility(View.GONE);
			}
		}
		vibrate = true;
	}

	private void initBeepSound() {
		// The player is built only once while it is null; it plays on the music stream, so the
		// volume keys control it.
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// 检查是否使用自定义的声音
			try {

				// A non-empty "sound" extra is used as a file path; otherwise the bundled asset
				// exmobi_beep.ogg is used.
				if (soundPath != null && soundPath.length() > 0) {
					mediaPlayer.setDataSource(soundPath);
				} else {
					AssetFileDescriptor file = getAssets().openFd(
							"exmobi_beep.ogg");
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
				}
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading or preparing fails, the player is dropped, and playBeepAndVibrate
				// only vibrates.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Sets the result for leaving without a decode, as the back key does; the caller id defaults
	 * to -1.
	 */
	final void buildResultIntent() {
		Intent intent = new Intent();
		Bundle b = getIntent().getExtras();
		int id = -1;
		if (b != null) {
			id = b.getInt("ScannerctrlId");
		}

		intent.putExtra("ScannerctrlId", id);
		intent.putExtra("type", scanType);
		// In mode 2, results have already gone to the script callback, so the returned flag is
		// always false.
		if (scanType == 2) {
			decodeSuccess = false;
		}
		intent.putExtra("decodeSucess", decodeSuccess);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Left and right channel gain for the beep, on the 0.0–1.0 scale that MediaPlayer uses.
	 */
	private static final float BEEP_VOLUME = 0.1F;

	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(
			this);

	ViewfinderView viewfinderView;
	private boolean surfaceReady;
	private Vector decodeFormats;
	private String characterSet;
	Timer timer;
	TimerTask timerTask;
	InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private FrameLayout flashLayout;
	ImageView waitingImage;
	private FrameLayout decodeLayout;
	FrameLayout photoFailLayout;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result (RESULT_OK is -1) for request code 21001 is handled.
		if ((resultCode == -1) && (requestCode == 21001)) {
			if (data != null) {
				CameraManager.get().stopPreview();
				Uri originalUri = data.getData();
				Cursor cursor = getContentResolver().query(originalUri, null,
						null, null, null);
				// The file path is read from the "_data" column of the first row; photoPath keeps
				// its old value if the cursor is empty.
				if (cursor.moveToFirst())
					photoPath = cursor.getString(cursor
							.getColumnIndex("_data"));
				cursor.close();

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions into options, and decodeFile returns
				// null here.
				options.inJustDecodeBounds = true;
				photoBitmap = BitmapFactory.decodeFile(photoPath, options);

				options.inJustDecodeBounds = false;
				// The sample size scales the photo down to about 800 pixels high: 2400 gives 3,
				// and 600 gives 0, which is raised to 1.
				int a = (int) (options.outHeight / 800.0F);
				if (a <= 0)
					a = 1;
				options.inSampleSize = a;

				photoBitmap = BitmapFactory.decodeFile(photoPath, options);

				viewfinderView.setResultBitmap(photoBitmap);

				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在扫描...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The photo is decoded when PhotoScanHandler receives message 304, 500 ms later,
				// while the progress dialog is showing.
				if (photoHandler != null)
					photoHandler.sendEmptyMessageDelayed(304, 500L);
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		com.welmerex.mobiark.uaa.MobArkAgent
				.setHardwareAccelerated(CaptureActivity.this);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_decode"));

		CameraManager.init(getApplication());
		ActivityUtil.applySecureFlag(this);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Missing extras leave type and photo at 0 and the sound path null.
			scanType = b.getInt("type", 0);
			photoMode = b.getInt("photo", 0);
			soundPath = b.getString("sound");
		}

		viewfinderView = (ViewfinderView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_viewfinder_view"));
		surfaceReady = false;
		inactivityTimer = new InactivityTimer(this);

		// 关闭按键点击事件监听
		ImageView imageClose = (ImageView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_qrcode_close"));

		waitingImage = (ImageView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_decode_waiting"));

		decodeLayout = (FrameLayout) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_decode_layout"));

		photoFailLayout = (FrameLayout) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_decode_photo_faillayout"));

		this.okLayout = ((LinearLayout) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_decode_ok_layout")));

		this.okImage = ((ImageView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_qrcode_ok")));

		this.photoTextView = ((TextView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_qrcode_photo")));

		// The OK button is shown only in continuous mode.
		if (scanType == 1) {
			okLayout.setVisibility(View.VISIBLE);
		}

		okImage.setOnClickListener(new OkClickListener(this));

		imageClose.setOnClickListener(new ButtonClickListener(this));
		// 闪光灯
		ImageView imageLight = (ImageView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_qrcode_light"));

		final TextView textLight = (TextView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_qrcode_light_text"));

		imageLight.setOnClickListener(new LightClickListener(this, textLight));

		this.decodeLayout.setOnTouchListener(new TouchListener(this));

		flashLayout = (FrameLayout) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_decode_light_layout"));

		// Photo mode 1 sets the static ScanSettings.photoEnabled flag and shows the gallery entry.
		if (photoMode == 1) {// 显示相册入口
			ScanSettings.photoEnabled = true;

			this.photoTextView.setVisibility(View.VISIBLE);
			this.photoTextView.setOnClickListener(new PhotoClickListener(this));

		}

	}

	@Override
	protected void onDestroy() {
		// Clears the static flag so that a new instance starts scanning in onResume.
		scanning = false;
		inactivityTimer.shutdown();
		restartTimer();
		if (decodeHandler != null) {
			decodeHandler.quit();
			decodeHandler = null;
		}
		CameraManager.get().closeDriver();
		// The photo bitmap is recycled only if it exists and is not already recycled.
		if ((this.photoBitmap != null) && (!this.photoBitmap.isRecycled())) {
			this.photoBitmap.recycle();
			this.photoBitmap = null;
		}
		this.decodeHandler = null;
		this.viewfinderView = null;

		try {
			if ((mediaPlayer != null) && (mediaPlayer.isPlaying()))
				mediaPlayer.stop();
			mediaPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		okImage = null;
		flashLayout = null;

		resultList.clear();

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int index, KeyEvent keyevent) {
		switch (index) {
		default:
			return false;
		// Key code 4 is the back key: the activity returns the no-decode result, restarts the
		// timer and finishes.
		case 4:
			buildResultIntent();
			restartTimer();
			finish();
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause; onResume opens it again through initScanner.
		if (decodeHandler != null) {
			decodeHandler.quit();
			decodeHandler = null;
		}
		CameraManager.get().closeDriver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While a continuous-mode countdown holds scanning true, resuming leaves the camera closed
		// until ScanHandler re-initializes it.
		if (!scanning)
			initScanner();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The flag ensures that a repeated surfaceCreated does not open the camera twice.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * Cancels any running countdown and starts a new one, so repeated results restart the count
	 * instead of stacking timers.
	 */
	final void restartTimer() {
		try {
			if (timer != null) {
				timer.purge();
				timer.cancel();
			}
			if (timerTask != null)
				timerTask.cancel();

			countdownRunning = true;
			timer = new Timer();
			timerTask = new CountdownTask(this);
			// CountdownTask runs at once and then every 1000 ms on the timer thread.
			timer.schedule(timerTask, 0L, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void stopTimer() {
		try {
			if (timer != null) {
				timer.purge();
				timer.cancel();
			}
			if (timerTask != null)
				timerTask.cancel();
			// Resets the count to 3 so that the next countdown starts from the beginning.
			countdownCount = 3;

			countdownRunning = false;

			timer = null;
			timerTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void playBeepAndVibrate() {
		// Playing the sound needs a prepared player, and vibration lasts 200 ms when enabled.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * Created on the thread that builds the activity, so ScanHandler's changes to the view run
	 * there.
	 */
	Handler decodeHandlerLegacy2 = new ScanHandler(this);

	/**
	 * Countdown state; restartTimer sets it and stopTimer clears it, and each ScanHandler message
	 * 1–3 decrements countdownCount.
	 */
	boolean countdownRunning;
	int countdownDelay = 1000;
	int countdownCount = 3;
	private String soundPath;
	private int photoMode;
	String typeText = "";
	DecodeHandler decodeHandler;

	/**
	 * Returns null for an empty path or any decode failure. The pixels come from photoBitmap, not
	 * from the file, so onActivityResult must load the bitmap first.
	 */
	public Result decodeImage(String path) {
		Result result = null;
		if (!TextUtils.isEmpty(path)) {
			Hashtable hintMap = new Hashtable(3);
			// If no formats were set, all three format groups are used, and the vector is kept in
			// decodeFormats for later calls.
			if ((decodeFormats == null) || (decodeFormats.isEmpty())) {
				decodeFormats = new Vector();
				decodeFormats.addAll(DecodeFormats.PRIMARY_FORMATS);
				decodeFormats.addAll(DecodeFormats.SECONDARY_FORMATS);
				decodeFormats.addAll(DecodeFormats.TERTIARY_FORMATS);

			}
			hintMap.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			if (characterSet != null)
				hintMap.put(DecodeHintType.CHARACTER_SET, characterSet);
			// Candidate points found during the decode are passed to a listener built with the
			// viewfinder view.
			hintMap.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
					new ResultPointListener(getViewfinderView()));
			PlanarLuminanceSource source = new PlanarLuminanceSource(
					photoBitmap);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hintMap);
			// decodeWithState uses the hints set above; any exception is returned as null, and the
			// finally block resets the reader.
			try {

				result = reader.decodeWithState(bitmap);

			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			} finally {
				reader.reset();
				reader = null;

			}
		}

		return result;
	}

	/**
	 * The decode runs on a new thread each call, so the main thread is not blocked.
	 */
	public void decodeInBackground() {
		new Thread(new DecodeRunnable(this)).start();
	}

	/**
	 * The order matters: the activity is marked active, the frame is shown and the beep plays
	 * before showResult, which may finish the activity.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		this.inactivityTimer.onActivity();
		this.viewfinderView.setResultBitmap(barcode);
		this.playBeepAndVibrate();
		this.showResult(result, barcode);
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null while the camera is closed or could not be opened.
	 */
	public Handler getHandler() {
		return decodeHandler;
	}

	public void clearViewfinder() {
		viewfinderView.clearBitmap();
	}
}
