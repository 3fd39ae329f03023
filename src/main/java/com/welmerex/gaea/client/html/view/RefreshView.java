package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The pull-to-refresh header or footer of a scrolling container (type 134). The container moves
 * it through its states while the content is dragged and opens its href when it is released.
 */
public class RefreshView extends HtmlView2 {
	/** The container that shows this refresher; set when the container collects it. */
	public PullRefreshContainer2 container;
	/** "top" for the header; anything else makes the footer. */
	public String position;
	/** The link opened when a refresh starts, or null for none. */
	public String href;
	public boolean hidden;
	/** The height the refresher takes while it is pulled in or refreshing. */
	public int refreshHeight;
	public RefreshState state;
	private long refreshStartTime;
	private Paint paint;

	public RefreshView(HtmlNode node) {
		super(node);
		state = RefreshState.State_None;
		refreshHeight = AppUtil.scaleSize(50);
		paint = new Paint();
		paint.setAntiAlias(true);
		AttrMap attrs = getAttributes();
		href = attrs.getString(216, null);
		hidden = attrs.getBoolean(767, false);
		// A refresher placed before every other child of its container is the header.
		position = "top";
		HtmlNode parent = node.parent;
		if (parent != null) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				HtmlNode sibling = parent.getChild(i);
				if (sibling == node) {
					break;
				}
				if (sibling.getTagType() != 134) {
					position = "bottom";
					break;
				}
			}
		}
	}

	/**
	 * Marks the start of a refresh; the indicator shows the loading text until the container
	 * leaves the refresh state.
	 */
	public void startRefresh() {
		refreshStartTime = System.currentTimeMillis();
		requestRedraw();
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback callback) {
		String name;
		if (state == RefreshState.State_Refresh) {
			name = "exmobi_dragrefreshview_loading";
		} else if (state == RefreshState.State_Release) {
			name = "exmobi_dragrefreshview_releaseupdate";
		} else if ("top".equals(position)) {
			name = "exmobi_dragrefreshview_dropdownupdate";
		} else {
			name = "exmobi_dragrefreshview_dropupupdate";
		}
		String text = StringResources.getString(name, context);
		if (state == RefreshState.State_Refresh) {
			// One to three dots, turning each half second, show that the refresh is running.
			int dots = (int) ((System.currentTimeMillis() - refreshStartTime) / 500 % 3) + 1;
			for (int i = 0; i < dots; i++) {
				text += ".";
			}
		}
		paint.setColor(Color.GRAY);
		paint.setTextSize(AppUtil.scaleSize(14));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = rect.y + (rect.height - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		painter.canvas.drawText(text, rect.x + rect.width / 2, baseline, paint);
	}

	@Override
	public void release() {
		super.release();
		container = null;
		state = RefreshState.State_None;
	}
}
