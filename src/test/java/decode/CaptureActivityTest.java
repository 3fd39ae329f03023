package decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.PageHarness;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The scanner reads a QR code made by ZXing from a camera preview frame and from a picked photo,
 * and hands its text back to the screen that opened it, and from there to the page's decode input
 * or script that started the scan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
	static final String TEXT = "gaea://scan/42?x=1";
	ActivityController<CaptureActivity> controller;
	CaptureActivity scanner;
	Activity host;

	@Before
	public void setUp() {
		// no beep file in a test: the silent ringer is the code's own way to skip the sound
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
			// the countdown that onDestroy restarts would reach the next test's scanner
			scanner.stopTimer();
		}
		if (host != null) {
			PageHarness.stop();
		}
	}

	private void open(int photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
				.putExtra("ScannerctrlId", 7).putExtra("type", 0).putExtra("photo", photo);
		controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		scanner = controller.get();
	}

	/** The QR code of TEXT, side pixels wide, as a bit matrix. */
	private static BitMatrix code(int side) throws Exception {
		return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, side, side);
	}

	/**
	 * A preview frame (NV21, landscape as the camera gives it) whose upright picture holds the code
	 * in its middle, or a blank one.
	 */
	private static byte[] frame(int width, int height, boolean withCode) throws Exception {
		byte[] data = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(data, (byte) 0xff);
		if (withCode) {
			// upright, the picture is height wide and width tall
			int side = Math.min(width, height) / 2;
			BitMatrix m = code(side);
			int left = (height - side) / 2;
			int top = (width - side) / 2;
			for (int r = 0; r < side; r++) {
				for (int c = 0; c < side; c++) {
					if (m.get(c, r)) {
						int ux = left + c;
						int uy = top + r;
						data[(height - 1 - ux) * width + uy] = 0;
					}
				}
			}
		}
		return data;
	}

	private void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void assertReturned() {
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals(TEXT, result.getCharSequenceExtra("styled").toString());
		assertEquals("QR_CODE", result.getStringExtra("formatText"));
		assertEquals(7, result.getIntExtra("ScannerctrlId", -1));
		assertTrue(result.getBooleanExtra("decodeSucess", false));
	}

	@Test
	public void previewFrameWithoutCodeKeepsScanningAndOneWithCodeReturnsItsText() throws Exception {
		open(0);
		SurfaceView preview = (SurfaceView) scanner.findViewById(AppUtil.getResourceId(scanner, "R.id.exmobi_preview_view"));
		scanner.surfaceCreated(preview.getHolder());
		final CameraManager cameras = CameraManager.get();
		Camera camera = ReflectionHelpers.getField(cameras, "camera");
		assertNotNull(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, false));
		// the frame is decoded on the decode thread; a failure asks the camera for the next one
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(cameras, "previewHandler") != null;
			}
		});
		assertNotNull(ReflectionHelpers.getField(cameras, "previewHandler"));
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getResultIntent());

		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, true));
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		assertReturned();
	}

	/** Starts the app and opens a page of a decode input over its home page, as the app opens page content. */
	private HtmlPage2 openPage() throws Exception {
		host = PageHarness.start();
		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		HtmlPage2 home = stack.getCurrentPage();
		OpenPageRequest request = new OpenPageRequest();
		request.appId = stack.appId;
		request.openMode = 1;
		request.content = "<html><head><script>var got = '';</script></head><body><input type='decode' id='code'/></body></html>";
		AppUtil.openPage(request, host);
		for (int i = 0; i < 100 && stack.getCurrentPage() == home; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return stack.getCurrentPage();
	}

	/** Shows the scanner the app started under the request code a frame with the code and hands its answer back to the app. */
	private void scanFor(int requestCode) throws Exception {
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(host).getNextStartedActivityForResult();
		} while (started.requestCode != requestCode);
		controller = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
		scanner = controller.get();
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(AppUtil.getResourceId(scanner, "R.id.exmobi_preview_view"))).getHolder());
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, true));
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		shadowOf(host).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void textScannedForThePagesDecodeInputBecomesItsValue() throws Exception {
		DecodeView input = (DecodeView) openPage().findViewById("code");
		// what a tap on the input's scan icon does
		input.startScan();
		scanFor(input.density);
		assertEquals(TEXT, input.value);
	}

	@Test
	public void textScannedForAPageScriptReachesItsCallback() throws Exception {
		HtmlPage2 page = openPage();
		PageHarness.eval(page, "new DecodeUtil().scan(function(r) { got = r.value; })");
		scanFor(1909);
		PageHarness.waitFor(page, "got != ''");
		assertEquals(TEXT, PageHarness.eval(page, "got"));
	}

	/** The gallery's answer to the pick: the picked image's file under "_data". */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 1, path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoWithCodeReturnsItsText() throws Exception {
		BitMatrix m = code(300);
		int[] pixels = new int[300 * 300];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = m.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
		}
		File photo = File.createTempFile("qrcode", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Gallery.path = photo.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");

		open(1);
		scanner.findViewById(AppUtil.getResourceId(scanner, "R.id.exmobi_qrcode_photo")).performClick();
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// the decode starts half a second later, once the progress dialog shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		assertReturned();
	}
}
