package com.welmerex.xloc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.xpush.TCPPushService;

import gateway.GatewayServer;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import pushserver.PushServer;

/**
 * The location service reports the device's position to the gateway (/process/lbs/locate, a
 * gzipped body) at the interval of assets/data/sys/locationtask.xml (300 s, 08:00 to 18:00), and
 * only within those hours; a locate the push server sends makes the device report its position at
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {
	GatewayServer gateway;
	ServiceController<LocalService> service;
	ShadowLocationManager locations;
	final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		gateway = new GatewayServer(new File("target/gateway"), GatewayServer.DEFAULT_PORT);
		gateway.start();
		locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		gateway.stop();
		TimeZone.setDefault(zone);
	}

	/** Makes it the given hour of the day now, in the time the code reads (Calendar.getInstance()). */
	private static void localHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utc) * 3600000, "test"));
	}

	private static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(12);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private void start() {
		service = Robolectric.buildService(LocalService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to three seconds for the reports the gateway took from this device. */
	private List<String> reports() throws InterruptedException {
		List<String> got = null;
		for (int i = 0; i < 150; i++) {
			got = gateway.getLocationReports(AppConfig2.getInstance().deviceId);
			if (!got.isEmpty()) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return got;
	}

	@Test
	public void positionFedInReachesTheGatewayAtTheTaskInterval() throws Exception {
		localHour(12);
		start();
		// the first round had no position to report
		locations.simulateLocation(at(31.2304, 121.4737));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		List<String> got = reports();
		assertEquals(1, got.size());
		String report = got.get(0);
		assertTrue(report, report.contains("\"taskid\":\"default\"") && report.contains("\"locatetype\":\"0\""));
		assertTrue(report, report.contains("\"lat\":31.2304") && report.contains("\"lon\":121.4737")
				&& report.contains("\"provider\":\"gps\""));
	}

	@Test
	public void noReportOutsideTheTaskHours() throws Exception {
		localHour(21);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.2304, 121.4737));
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		assertTrue(reports().isEmpty());
	}

	@Test
	public void aLocatePushedToTheDeviceIsReportedAtOnce() throws Exception {
		PushServer push = new PushServer();
		push.start();
		ServiceController<TCPPushService> tcp = Robolectric.buildService(TCPPushService.class).create().startCommand(0, 1);
		try {
			String deviceId = AppConfig2.getInstance().deviceId;
			assertTrue(push.awaitConnection(deviceId, 5000));
			locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.9042, 116.4074));
			assertTrue(push.sendMessage(deviceId, "301", "location", "{\"taskId\":\"t7\"}"));
			List<String> got = reports();
			assertEquals(1, got.size());
			String report = got.get(0);
			assertTrue(report, report.contains("\"taskid\":\"t7\"") && report.contains("\"locatetype\":\"1\"")
					&& report.contains("\"lat\":39.9042") && report.contains("\"lon\":116.4074"));
		} finally {
			tcp.destroy();
			push.stop();
		}
	}
}
