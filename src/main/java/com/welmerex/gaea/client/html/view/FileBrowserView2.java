package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A file browser whose directory can be chosen in another activity: the chosen directory comes
 * back with the activity result, is taken as the current path, and the path list is rebuilt.
 */
public class FileBrowserView2 extends FileBrowserView {

	public FileBrowserView2(HtmlNode node) {
		super(node);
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
	 * Rebuilds the path list for the current path and lays the browser out again.
	 */
	public void refreshList() {
		loadPathEntries();
		RedrawRequest request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		refreshView(request);
	}
}
