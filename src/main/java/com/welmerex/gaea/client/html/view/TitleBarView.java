package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The page's title bar (type 35): a block that takes the toolbar height while it is shown and
 * draws the page title over its content.
 */
public class TitleBarView extends BlockView {
	/** The page title shown in the bar. */
	public String title = "";
	private Paint titlePaint;

	public TitleBarView(HtmlNode node) {
		super(node);
		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Whether the bar is visible on the page, and so takes its height.
	 */
	public boolean isShowing() {
		return isVisible() && isDisplayed();
	}

	/**
	 * Shows a new page title in the bar.
	 */
	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		requestRedraw();
	}

	@Override
	public void onDraw(Painter p, Rect2 rect, Context context, Callback event) {
		super.onDraw(p, rect, context, event);
		if (title.length() > 0) {
			titlePaint.setColor(textColor != 0 ? textColor : Color.BLACK);
			titlePaint.setTextSize(fontSize > 0 ? fontSize : AppUtil.scaleSize(18));
			Paint.FontMetrics fm = titlePaint.getFontMetrics();
			float baseline = rect.y + (rect.height - (fm.descent - fm.ascent)) / 2 - fm.ascent;
			p.canvas.drawText(title, rect.x + rect.width / 2, baseline, titlePaint);
		}
	}
}
