package be.mirenia.swiftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.welmerex.gaea.client.util.AppUtil;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

/**
 * The FTP screen, started from its launcher entry, starts the server from its settings on the Wi-Fi address (here the loopback), a
 * real FTP client works with it, and the screen stops it again.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpServerScreenTest {
	static final int PORT = 18121;
	ActivityController<MainActivity> controller;
	MainActivity screen;
	ServiceController<FTPServerService> service;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Globals.setAppContext(app);
		FTPServerService.getPreferences().edit().putInt("portNum", PORT).putBoolean("isAnonymous", false)
				.putString("username", "gaea").putString("password", "secret").commit();
		// the screen starts from its own launcher entry
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launch, 0)) {
			if (entry.activityInfo.name.equals(MainActivity.class.getName())) {
				launch.setClassName(app, entry.activityInfo.name);
			}
		}
		assertNotNull(launch.getComponent());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		screen = controller.get();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		controller.pause().stop().destroy();
	}

	/** Whether something accepts connections on the port. */
	private static boolean listening() {
		try {
			new Socket("127.0.0.1", PORT).close();
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static FTPClient connect() throws java.io.IOException {
		FTPClient ftp = new FTPClient();
		ftp.setDefaultTimeout(5000);
		ftp.connect("127.0.0.1", PORT);
		return ftp;
	}

	private void press() throws Exception {
		screen.findViewById(AppUtil.getResourceId(screen, "R.id.exmobi_start_stop_button")).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null) {
			service = Robolectric.buildService(FTPServerService.class, started).create().startCommand(0, 1);
			for (int i = 0; i < 100 && !listening(); i++) {
				Thread.sleep(20);
			}
		} else if (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
			service.destroy();
			service = null;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clientLogsInListsDownloadsAndUploads() throws Exception {
		press();
		File shared = File.createTempFile("ftp", ".txt");
		FileOutputStream out = new FileOutputStream(shared);
		out.write("shared text".getBytes("UTF-8"));
		out.close();

		FTPClient ftp = connect();
		assertTrue(ftp.login("gaea", "secret"));
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		boolean listed = false;
		for (FTPFile f : ftp.listFiles(shared.getParent())) {
			listed |= f.getName().equals(shared.getName());
		}
		assertTrue(listed);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile(shared.getPath(), got));
		assertEquals("shared text", got.toString("UTF-8"));
		String upload = shared.getPath() + ".up";
		assertTrue(ftp.storeFile(upload, new ByteArrayInputStream("sent back".getBytes("UTF-8"))));
		ftp.logout();
		ftp.disconnect();
		assertEquals("sent back", new String(java.nio.file.Files.readAllBytes(new File(upload).toPath()), "UTF-8"));
	}

	@Test
	public void wrongPasswordIsRefusedAndStopClosesThePort() throws Exception {
		press();
		FTPClient ftp = connect();
		assertFalse(ftp.login("gaea", "wrong"));
		ftp.disconnect();

		press();
		assertFalse(FTPServerService.isRunning());
		assertFalse(listening());
	}

	@Test
	public void settingsSavedWithAnEmptyPortKeepThePort() {
		screen.findViewById(AppUtil.getResourceId(screen, "R.id.exmobi_header_right")).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		((EditText) settings.findViewById(AppUtil.getResourceId(settings, "R.id.exmobi_input_port"))).setText("");
		settings.findViewById(AppUtil.getResourceId(settings, "R.id.exmobi_header_right")).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(PORT, FTPServerService.getPreferences().getInt("portNum", 0));
	}
}
