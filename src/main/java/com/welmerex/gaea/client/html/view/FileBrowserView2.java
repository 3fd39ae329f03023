package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.SelectDirActivity;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A file browser whose directory can be chosen in another activity: a tap on the path field opens
 * the directory screen, the chosen directory comes back with the activity result, is taken as the
 * current path, and the browser lists it.
 */
public class FileBrowserView2 extends FileBrowserView {

	public FileBrowserView2(HtmlNode node) {
		super(node);
		// The view id is the request code too, so the activity result finds this view.
		registerIndexed(density, this);
	}

	/**
	 * A tap on the path field starts the directory screen for a result; the up button and the
	 * path list act as in FileBrowserView.
	 */
	@Override
	public boolean isScrollable() {
		if (clickMode != FileBrowserClickMode.SELECTRC) {
			return super.isScrollable();
		}
		pendingUpdate = false;
		pressedOnSelect = false;
		Intent intent = new Intent(GaeaManager.getAppContext(), SelectDirActivity.class);
		((Activity) GaeaManager.getAppContext()).startActivityForResult(intent, density);
		return false;
	}

	/**
	 * Takes dir as the current path, or, when relative is set, as a directory below the current
	 * path.
	 */
	public void setDirectory(boolean relative, String dir) {
		if (dir == null || dir.length() == 0) {
			return;
		}
		if (relative && currentPath != null && currentPath.length() > 0) {
			currentPath = currentPath.endsWith("/") ? currentPath + dir : currentPath + "/" + dir;
		} else {
			currentPath = dir;
		}
	}

	/**
	 * Lists the current path in the browser (as a tap on a path entry does) and lays the browser
	 * out again.
	 */
	public void refreshList() {
		commitPath(currentPath);
	}
}
