package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A block that fills the page's width and keeps its focused field above the soft keyboard: the
 * base of page bodies and popups. It remembers how far it scrolled for the keyboard so that it
 * can scroll back when the keyboard hides.
 */
public class BaseView extends BlockView {
	/** How far the content was last moved up for the keyboard. */
	public int lastScrollDelta;
	/** The scroll offset before the keyboard showed. */
	public int savedScrollY;
	/** The clip the view was last drawn with. */
	public Rect2 savedScrollOffset;

	public BaseView(HtmlNode node) {
		super(node);
	}

	/** Lays the children out again; the sizes passed in give way to the page's width. */
	public void layoutChildren(int mode, int depth, int maxWidth, int maxHeight, Context context) {
		relayoutChildren(getLayoutWidth(), context);
	}

	/** Lays the children out at the given width, then has the first child placed by centerItem. */
	public void relayoutChildren(int width, Context context) {
		super.relayoutChildren(width, context);
		if (childSizes != null && childSizes.size() > 0 && children.size() > 0) {
			Size size = (Size) childSizes.get(0);
			centerItem((HtmlView2) children.get(0), size.width, size.height);
		}
	}

	/** Centres the item across the layout width, keeping the height it was laid out at. */
	protected void centerItem(HtmlView2 item, int itemW, int itemH) {
		Point2 pos = getPosition(0);
		setChildPosition(0, new Point2((getLayoutWidth() - itemW) / 2, pos.y));
	}

	/** The width the view lays its children out at: the screen's. */
	public int getLayoutWidth() {
		return AppConfig2.getInstance().screenWidth;
	}
}
