package com.welmerex.gaea.client.html.view.imgpreview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root layout of the native photo preview component. A native component view draws it live and
 * takes no drawing-cache snapshot of it.
 */
public class PhotoPreviewLayout extends FrameLayout {
	public PhotoPreviewLayout(Context context) {
		super(context);
	}
}
