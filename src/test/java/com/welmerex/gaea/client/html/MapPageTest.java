package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;

import com.amap.api.maps2d.a.d;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.AppStarter;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.client.html.view.ViewPageCallback;
import com.welmerex.gaea.export.ExMobiEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Issue 15: a page's map, opened from a link, is centred as its markup says, shows its markers in the map host and
 * answers place searches; a map with a Baidu key shows in the Baidu map host, where a tap selects a marker.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {
	final AppStarter starter = new AppStarter();

	@After
	public void tearDown() {
		starter.stop();
	}

	private static LinkView findLink(HtmlView2 view) {
		if (view instanceof LinkView && view.getAttributes().getString(216, "").equals("second.xhtml")) {
			return (LinkView) view;
		}
		List children = view.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			LinkView link = findLink((HtmlView2) children.get(i));
			if (link != null) {
				return link;
			}
		}
		return null;
	}

	/** Opens the home page's link to its second page, which the test has replaced with the given page, in the map host. */
	private HtmlPage2 openMapPage(String page, final Class host) throws Exception {
		final Activity activity = starter.start();
		final HtmlPage2 home = (HtmlPage2) starter.currentPageOrNull();
		FileOutputStream out = new FileOutputStream(new File(ExMobiEngine.getAppPath(activity, "gaeahome"), "second.xhtml"));
		out.write(page.getBytes("UTF-8"));
		out.close();
		findLink(home.rootView).onKeyPressed(KeyEvent.KEYCODE_DPAD_CENTER, activity);
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return host.isInstance(GaeaManager.getTopActivity()) && starter.currentPageOrNull() != home;
			}
		});
		// the phone draws the map host's window: the page's map shows from that frame
		starter.screen(null);
		return (HtmlPage2) starter.currentPageOrNull();
	}

	@Test
	public void theMapShowsThePagesMarkersAndASearchAnswersThePagesCallback() throws Exception {
		HtmlPage2 page = openMapPage("<html><head><script>var found = '';"
				+ "function find(k) { var m = document.getElementById('m');"
				+ " m.setSelectCallback(function(marks, code) { found = code + (marks ? ':' + marks.length + ':'"
				+ " + marks[0].name + '@' + marks[0].latitude + ',' + marks[0].longitude : ''); });"
				+ " m.searchPoi(k, 'Wuhan'); }</script></head><body>"
				+ "<map id=\"m\" center=\"30.55,114.30\"><marker name=\"Museum\" latitude=\"30.56\" longitude=\"114.36\" address=\"Hubei Museum\"/>"
				+ "<marker name=\"Station\" latitude=\"30.61\" longitude=\"114.42\" address=\"Wuhan Station\"/>"
				+ "<marker name=\"Park\" city=\"Wuhan\"/></map>"
				+ "</body></html>", GaodeMapActivity.class);
		final GaodeMapView map = (GaodeMapView) page.findViewById("m");
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return map.aMap != null && map.aMap.getMapScreenMarkers().size() >= 2;
			}
		});
		// the map is centred where its markup says
		assertEquals(30.55, map.aMap.getCameraTarget().latitude, 1e-9);
		assertEquals(114.30, map.aMap.getCameraTarget().longitude, 1e-9);
		List<d> markers = map.aMap.getMapScreenMarkers();
		// a marker without coordinates is kept for a look-up by name, not shown
		assertEquals(2, markers.size());
		assertEquals("Museum", markers.get(0).title);
		assertEquals("Hubei Museum", markers.get(0).snippet);
		assertEquals(30.56, markers.get(0).position.latitude, 1e-9);
		assertEquals(114.36, markers.get(0).position.longitude, 1e-9);
		assertEquals("Station", markers.get(1).title);

		PageHarness.eval(page, "find('museum')");
		PageHarness.waitFor(page, "found.length > 0");
		assertEquals("0:1:Museum@30.56,114.36", PageHarness.eval(page, "found"));
		assertTrue(map.aMap.getMapScreenMarkers().size() > 2);

		PageHarness.eval(page, "found = ''; find('zoo')");
		PageHarness.waitFor(page, "found.length > 0");
		assertEquals("-1", PageHarness.eval(page, "found"));
	}

	@Test
	public void aMapWithABaiduKeyShowsInTheBaiduHostAndATapOnAMarkerSelectsIt() throws Exception {
		HtmlPage2 page = openMapPage("<html><body><map id=\"b\" baidukey=\"k\">"
				+ "<marker name=\"Museum\" latitude=\"30.56\" longitude=\"114.36\" address=\"Hubei Museum\"/></map></body></html>",
				GMapActivity.class);
		final ViewPageCallback map = (ViewPageCallback) page.findViewById("b");
		// with no centre given, the map centres on its first marker
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return map.baiduMap != null && map.baiduMap.getMapStatus().target.latitude == 30.56;
			}
		});
		assertEquals(114.36, map.baiduMap.getMapStatus().target.longitude, 1e-9);

		Point at = map.baiduMap.getProjection().toScreenLocation(new LatLng(30.56, 114.36));
		long now = SystemClock.uptimeMillis();
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 10, 0));
		map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, map.selectedIndex);
	}
}
