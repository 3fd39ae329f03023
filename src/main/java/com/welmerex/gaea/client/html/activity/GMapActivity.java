package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.base.ActivityDelegate;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.ViewPageCallback;

/**
 * Hosts a page that holds a map (Baidu): the map view under the page's own screens, bound to the
 * page's map views. The page is the current page of the current stack, whose host activity class
 * this is.
 */
public class GMapActivity extends Activity {
	private com.baidu.mapapi.map.MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		AbsoluteLayout mapLayer = new AbsoluteLayout(this);
		content.addView(mapLayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		GaeaManager.getInstance().setContentLayout(content);
		GaeaManager.getInstance().setMapLayer(mapLayer);
		mapView = new com.baidu.mapapi.map.MapView(this);
		setContentView(content);
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		PageStack stack = pm == null ? null : pm.currentStack();
		HtmlPage2 page = stack == null ? null : stack.getCurrentPage();
		if (page != null) {
			// the page's map views show on this activity's map; its scripts run once it is shown here
			for (Object view : page.getMapViews()) {
				if (view instanceof ViewPageCallback) {
					((ViewPageCallback) view).bindMap(mapView, mapView.getMap());
					((ViewPageCallback) view).initPopView(this);
				}
			}
			new ActivityDelegate(this).openMapPage(mapView, page);
			if (page.getJsScript() == null) {
				page.loadScripts(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		GaeaManager.finishActivity(this);
		super.onDestroy();
	}
}
