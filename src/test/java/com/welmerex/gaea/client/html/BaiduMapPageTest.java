package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.AppStarter;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.GMapActivity;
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

/** A page's map that gives a Baidu key shows in the Baidu map host, where a tap on a marker selects it; its script searches its places. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapPageTest {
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

	@Test
	public void aMapWithABaiduKeyShowsInTheBaiduHostAndATapOnAMarkerSelectsIt() throws Exception {
		// the home page's link to its second page opens a Baidu map page
		final Activity host = starter.start();
		final HtmlPage2 home = (HtmlPage2) starter.currentPageOrNull();
		FileOutputStream out = new FileOutputStream(new File(ExMobiEngine.getAppPath(host, "gaeahome"), "second.xhtml"));
		out.write(("<html><body><map id=\"b\" baidukey=\"k\"><marker name=\"Museum\" latitude=\"30.56\" longitude=\"114.36\""
				+ " address=\"Hubei Museum\"/><marker name=\"Zoo\" city=\"Wuhan\"/></map></body></html>").getBytes("UTF-8"));
		out.close();
		findLink(home.rootView).onKeyPressed(KeyEvent.KEYCODE_DPAD_CENTER, host);
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return GaeaManager.getTopActivity() instanceof GMapActivity && starter.currentPageOrNull() != home;
			}
		});
		starter.screen(null);
		final ViewPageCallback map = (ViewPageCallback) ((HtmlPage2) starter.currentPageOrNull()).findViewById("b");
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

		// the page's script finds the marker's place by name, and as the place nearest to a point, after the search queued for the Zoo marker given by name only
		HtmlPage2 page = map.getPage();
		PageHarness.eval(page, "var found = ''; var b = document.getElementById('b');"
				+ " b.setMarkerCallback(function(marks, code) { found = code + ':' + marks[0].name + '@' + marks[0].latitude + ',' + marks[0].longitude; });"
				+ " b.setPoiCallback(function(place, code) { found = code + ':' + place.address; }); b.searchPoiInCity('museum', 'Wuhan')");
		PageHarness.waitFor(page, "found.length > 0");
		assertEquals("0:Museum@30.56,114.36", PageHarness.eval(page, "found"));
		PageHarness.eval(page, "found = ''; b.reverseGeocode('30.5', '114.3')");
		PageHarness.waitFor(page, "found.length > 0");
		assertEquals("0:Museum", PageHarness.eval(page, "found"));
	}
}
