package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.amap.api.maps2d.a.d;
import com.welmerex.gaea.client.AppStarter;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.LinkView;
import com.welmerex.gaea.export.ExMobiEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A page's map, opened from a link, is centred as its markup says, shows its markers in the map host and answers place searches, also those the script asks by keyword. */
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

	/** Opens the home page's link to its second page, which the test has replaced with a map page. */
	private HtmlPage2 openMapPage() throws Exception {
		final Activity host = starter.start();
		final HtmlPage2 home = (HtmlPage2) starter.currentPageOrNull();
		FileOutputStream out = new FileOutputStream(new File(ExMobiEngine.getAppPath(host, "gaeahome"), "second.xhtml"));
		out.write(("<html><head><script>var found = '';"
				+ "function find(k) { var m = document.getElementById('m');"
				+ " m.setSelectCallback(function(marks, code) { found = code + (marks ? ':' + marks.length + ':'"
				+ " + marks[0].name + '@' + marks[0].latitude + ',' + marks[0].longitude : ''); });"
				+ " m.searchPoi(k, 'Wuhan'); }</script></head><body>"
				+ "<map id=\"m\" center=\"30.55,114.30\"><marker name=\"Museum\" latitude=\"30.56\" longitude=\"114.36\" address=\"Hubei Museum\"/>"
				+ "<marker name=\"Station\" latitude=\"30.61\" longitude=\"114.42\" address=\"Wuhan Station\"/>"
				+ "<marker name=\"Park\" city=\"Wuhan\"/></map>"
				+ "</body></html>").getBytes("UTF-8"));
		out.close();
		findLink(home.rootView).onKeyPressed(KeyEvent.KEYCODE_DPAD_CENTER, host);
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return GaeaManager.getTopActivity() instanceof GaodeMapActivity && starter.currentPageOrNull() != home;
			}
		});
		final HtmlPage2 page = (HtmlPage2) starter.currentPageOrNull();
		final GaodeMapView map = (GaodeMapView) page.findViewById("m");
		// the phone draws the map host's window: the page's map shows its markers from that frame
		starter.screen(null);
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return map.aMap != null && map.aMap.getMapScreenMarkers().size() >= 2;
			}
		});
		return page;
	}

	@Test
	public void theMapShowsThePagesMarkersAndASearchAnswersThePagesCallback() throws Exception {
		HtmlPage2 page = openMapPage();
		// the map is centred where its markup says
		assertEquals(30.55, ((GaodeMapView) page.findViewById("m")).aMap.getCameraTarget().latitude, 1e-9);
		assertEquals(114.30, ((GaodeMapView) page.findViewById("m")).aMap.getCameraTarget().longitude, 1e-9);
		List<d> markers = ((GaodeMapView) page.findViewById("m")).aMap.getMapScreenMarkers();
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
		assertTrue(((GaodeMapView) page.findViewById("m")).aMap.getMapScreenMarkers().size() > 2);

		PageHarness.eval(page, "found = ''; find('zoo')");
		PageHarness.waitFor(page, "found.length > 0");
		assertEquals("-1", PageHarness.eval(page, "found"));

		// a keyword search from the script puts the first place found on the map, titled with the keyword
		final GaodeMapView map = (GaodeMapView) page.findViewById("m");
		final int shown = map.aMap.getMapScreenMarkers().size();
		PageHarness.eval(page, "document.getElementById('m').searchPoiReverse('station', 's1')");
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return map.aMap.getMapScreenMarkers().size() > shown;
			}
		});
		d placed = map.aMap.getMapScreenMarkers().get(shown);
		assertEquals("station", placed.title);
		assertEquals("Wuhan Station", placed.snippet);
		assertEquals(30.61, placed.position.latitude, 1e-9);
	}
}
