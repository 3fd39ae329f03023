package com.welmerex.gaea.client.html.view.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The native widget a page hosts over its drawn content, when it has one; the page keeps it in
 * its pageWidget field.
 */
public class PageWidget extends FrameLayout {
	public PageWidget(Context context) {
		super(context);
	}
}
