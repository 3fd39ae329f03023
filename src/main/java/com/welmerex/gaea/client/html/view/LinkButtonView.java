package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * A button that shows a text and opens its href when tapped; a press that ends inside the button
 * opens the link once the release has been handled.
 */
public class LinkButtonView extends HtmlView2 {
	/** The caption drawn on the button. */
	public String text = "";
	/** How the page shows the button; subclasses take it from the page. */
	public int mode;
	public boolean enabled = true;
	private String href = "";
	private TextStyle textStyle;

	public LinkButtonView(HtmlNode node) {
		super(node);
	}

	/**
	 * Sets the link the button opens.
	 */
	public void setHref(String href) {
		this.href = href == null ? "" : href;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback callback) {
		menuPos.set(rect);
		if (textStyle == null) {
			textStyle = new TextStyle(TextStyle.NORMAL, AppUtil.scaleSize(16));
		}
		int color = !enabled ? Color.GRAY : (pendingUpdate ? Color.rgb(0x33, 0x99, 0xff) : Color.BLACK);
		painter.drawText(text, color, rect, 50, 50, textStyle, -1);
	}

	@Override
	public boolean onEvent(TouchDownEvent event) {
		if (!enabled || href.length() == 0) {
			return false;
		}
		pendingUpdate = true;
		event.pressTask.downView = this;
		requestRedraw();
		return true;
	}

	@Override
	public boolean onEvent(TouchUpEvent event) {
		if (pendingUpdate && !isOutsideMenu(event.x, event.y)) {
			event.pressTask.upView = this;
			return true;
		}
		pendingUpdate = false;
		requestRedraw();
		return false;
	}

	/**
	 * The release hook: it ends the press and opens the href, then reports false.
	 */
	public boolean isScrollable() {
		if (pendingUpdate) {
			pendingUpdate = false;
			HtmlPage2 page = getPage();
			AttrItem link = createLinkWithDefaults(normalizeUrl(href), "", "", (short) -1);
			if (link != null && page != null) {
				link.mimeType = charset;
				page.openLink(link, this, false, GaeaManager.getAppContext());
			}
			requestRedraw();
		}
		return false;
	}
}
