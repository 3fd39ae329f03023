package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.HtmlView2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start: the launcher (WelcomActivity) installs the home app that ships in the assets, opens
 * the host activity and loads the home page that setting.xml names into it, with the values the
 * launching intent carries.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	final AppStarter starter = new AppStarter();

	@After
	public void tearDown() {
		starter.stop();
	}

	@Test
	public void launcherOpensTheHomePageOfTheHomeAppWithTheIntentsValues() throws Exception {
		Intent launcher = starter.launcher();
		launcher.putExtra("exmobiappid", "gaeahome");
		launcher.putExtra("who", "bob");
		starter.start(launcher);
		assertTrue(starter.current instanceof GaeaAndroid);
		HtmlPage2 page = (HtmlPage2) starter.currentPageOrNull();
		assertEquals("gaeahome", page.appId);
		assertEquals("bob", ((Map) page.extraParams).get("who"));
		List<String> values = new ArrayList<String>();
		collect(page.rootView, values);
		assertTrue(values.toString(), values.contains("Welcome to Gaea"));
		assertTrue(values.toString(), values.contains("Greet"));
	}

	private static void collect(HtmlView2 view, List<String> values) {
		if (view.value != null && view.value.length() > 0) {
			values.add(view.value);
		}
		List children = view.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			collect((HtmlView2) children.get(i), values);
		}
	}
}
