package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The desktop: the launcher asked for an app that isn't there opens it; its menu has every label,
 * the installed apps show as rows, and a tap on one opens the app in the host activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopTest {
	final AppStarter starter = new AppStarter();

	@After
	public void tearDown() {
		starter.stop();
	}

	@Test
	public void desktopListsTheInstalledAppsAndATapOpensOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		starter.gateway = new GatewayServer(new File("target/gateway"), GatewayServer.DEFAULT_PORT);
		starter.gateway.start();
		starter.launch(starter.launcher().putExtra("exmobiappid", "nosuchapp"));
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return starter.current instanceof DeskTopActivity;
			}
		});
		DeskTopActivity desktop = (DeskTopActivity) starter.current;
		starter.frame();

		List<ListView> lists = new ArrayList<ListView>();
		collect(desktop.getWindow().getDecorView(), lists);
		ListAdapter menu = lists.get(0).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			assertFalse("menu entry " + i, String.valueOf(menu.getItem(i)).isEmpty());
		}

		ListView list = lists.get(1);
		assertTrue("rows shown", list.getChildCount() > 0);
		assertTrue("list height", list.getHeight() > 0);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		starter.runUntil(new AppStarter.Condition() {
			public boolean met() {
				return starter.current instanceof GaeaAndroid && starter.currentPageOrNull() != null;
			}
		});
		assertEquals("gaeahome", ((HtmlPage2) starter.currentPageOrNull()).appId);
	}

	/** The list views of the window, in the order they were added (the menu first, then the apps). */
	private static void collect(View view, List<ListView> lists) {
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}
}
