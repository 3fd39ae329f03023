package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.NewDocActivity;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.js.TelListenner;
import com.welmerex.gaea.client.html.view.AudioRecordView;
import com.welmerex.gaea.client.html.view.BluetoothView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.photoview.ui.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;

/**
 * The photo viewer pages between photos it fetches, a signature drawn on the signature
 * screen is saved for the page's view, a printer chosen on the device list and a recording become
 * the printer and record inputs' values (the file browser's folder and file choices:
 * FileBrowserPageTest); a call pauses the page's audio.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
	}

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	private int id(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	private static void waitUntil(File file) throws InterruptedException {
		for (int i = 0; i < 300 && !file.exists(); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		PageHarness.idle();
	}

	/** Draws a page view once into a window of the given size, as the page canvas does. */
	private void draw(HtmlView2 view, int width, int height) {
		Painter painter = new Painter(activity, width, height, new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		view.onDraw(painter, new Rect2(0, 0, width, height), activity, null);
	}

	@Test
	public void aCallPausesThePageAudioUntilItIsOver() throws Exception {
		// the host activity started the call listener
		Intent started;
		do {
			started = shadowOf(activity.getApplication()).getNextStartedService();
		} while (started != null && !started.getComponent().getClassName().equals(TelListenner.class.getName()));
		assertNotNull(started);
		TelListenner listener = Robolectric.buildService(TelListenner.class, started).create().get();

		File song = new File("target/call-song.mp3").getAbsoluteFile();
		new FileOutputStream(song).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		HtmlPage2 page = PageHarness.load(activity, "", "");
		PageHarness.eval(page, "var p = new AudioPlayer(); p.play('" + song.getPath() + "');");
		assertEquals("1", PageHarness.eval(page, "p.status"));

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) listener.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("2", PageHarness.eval(page, "p.status"));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("1", PageHarness.eval(page, "p.status"));
	}

	@Test
	public void viewerFetchesThePhotosAndPagesBetweenThem() throws Exception {
		File photo = new File("target/gateway/apps/media/photo.png");
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(activity, ViewPagerActivity.class).putExtra("url", "http://127.0.0.1:18080/apps/media/photo.png")
				.putExtra("fileName", "trip").putExtra("currentPage", 1).putExtra("totalPage", 2);
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		// The pages are fetched into the cache as the pager builds them.
		waitUntil(new File(viewer.getCacheDir(), "preview/trip/2.png"));
		TextView pageText = (TextView) viewer.findViewById(id(viewer, "exmobi_preview_text"));
		assertEquals("1/2", pageText.getText().toString());
		viewer.findViewById(id(viewer, "exmobi_preview_next")).performClick();
		for (int i = 0; i < 300 && !"2/2".equals(pageText.getText().toString()); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertEquals("2/2", pageText.getText().toString());
		ViewGroup pager = (ViewGroup) viewer.findViewById(id(viewer, "exmobi_preview_viewpage"));
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
		}
	}

	/** Opens a page of the body over the home page, as the app opens page content. */
	private HtmlPage2 openInStack(String body) throws Exception {
		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		HtmlPage2 home = stack.getCurrentPage();
		OpenPageRequest request = new OpenPageRequest();
		request.appId = stack.appId;
		request.openMode = 1;
		request.content = "<html><head></head><body>" + body + "</body></html>";
		AppUtil.openPage(request, activity);
		for (int i = 0; i < 100 && stack.getCurrentPage() == home; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return stack.getCurrentPage();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void signatureDrawnByTouchIsSavedAsAnImageForThePageView() throws Exception {
		SignatureView signature = (SignatureView) openInStack("<signature id='sig' style='width:300px;height:200px'/>").findViewById("sig");
		draw(signature, 300, 200);
		// what the view's edit button does
		signature.openSignatureActivity();
		NewDocActivity screen = Robolectric
				.buildActivity(NewDocActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		PageHarness.idle();
		View canvas = screen.findViewById(id(screen, "exmobi_writing_canvas"));
		long now = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 80, 60, 0));
		screen.findViewById(id(screen, "exmobi_signature_submit")).performClick();
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertTrue(screen.isFinishing());
		File saved = new File(AppUtil.resolvePath("sys:data/tmp/signature.png"));
		Bitmap image = BitmapFactory.decodeFile(saved.getAbsolutePath());
		assertNotNull(image);
		boolean inked = false;
		for (int x = 0; x < image.getWidth() && !inked; x++) {
			for (int y = 0; y < image.getHeight() && !inked; y++) {
				inked = Color.alpha(image.getPixel(x, y)) != 0;
			}
		}
		assertTrue(inked);
		// The screen found the page's signature view and handed it the file.
		assertEquals(saved.getAbsolutePath(), new File(signature.signaturePath).getAbsolutePath());
		assertNotNull(signature.signBitmap);
	}

	@Test
	public void printerChosenOnTheDeviceListBecomesThePrinterInputsValue() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		HashSet<BluetoothDevice> paired = new HashSet<BluetoothDevice>();
		for (int i = 1; i <= 2; i++) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
			shadowOf(device).setName(i == 1 ? "Printer-A" : "Printer-B");
			paired.add(device);
		}
		shadowOf(adapter).setBondedDevices(paired);
		BluetoothView printer = (BluetoothView) openInStack("<input type='printer' id='prn'/>").findViewById("prn");
		// what a tap on the input's icon does
		printer.startBluetoothScan();
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (!DeviceListActivity.class.getName().equals(started.intent.getComponent().getClassName()));
		DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
		ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().startsWith("Printer-B")) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("00:11:22:33:44:02", printer.value);
	}

	@Test
	public void recordingOfOverASecondBecomesTheRecordInputsValue() throws Exception {
		HtmlPage2 page = PageHarness.load(activity, "", "<input type='record' id='rec'/>");
		AudioRecordView record = (AudioRecordView) page.findViewById("rec");
		draw(record, 300, 50);
		// a tap on the microphone icon at the right end
		TouchDownEvent down = new TouchDownEvent();
		down.x = 290;
		down.y = 25;
		record.onTouchDown(down);
		TouchUpEvent up = new TouchUpEvent();
		up.x = 290;
		up.y = 25;
		record.onTouchUp(up);
		RecordActivity screen = Robolectric
				.buildActivity(RecordActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		View control = screen.findViewById(id(screen, "exmobi_record_button_control"));
		// A recording shorter than a second is dropped.
		control.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		control.performClick();
		assertEquals(0, record.recordItems.size());
		control.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		control.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(1, record.recordItems.size());
		assertTrue(record.value, record.value.endsWith(".amr"));
		assertTrue(record.value.startsWith(AppUtil.getDataPath("tmp")));
	}
}
