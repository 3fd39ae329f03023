package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A radio element of the page (tag 127). Radios sharing a group name keep one checked: when the
 * page starts, it unchecks all but the first checked radio of each group, except locked ones,
 * and each radio then stores its state.
 */
public class RadioView extends HtmlView2 {
	public boolean checked;
	/** The group name; an empty name leaves the radio on its own. */
	public String groupName;
	/** A locked (disabled) radio keeps its state when its group is settled. */
	public boolean locked;
	private Paint paint;

	public RadioView(HtmlNode node) {
		super(node);
		AttrMap attrs = getAttributes();
		checked = attrs.getBoolean(221, false);
		groupName = attrs.getString(200, "");
		locked = attrs.getBoolean(222, false);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Stores the checked state in the element's attributes, where form submission reads it, and
	 * redraws the radio.
	 */
	public void applyState() {
		if (checked) {
			getAttributes().put(221, "true");
		} else {
			getAttributes().remove(221);
		}
		requestRedraw();
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback callback) {
		float radius = Math.min(rect.width, rect.height) / 2f - 2;
		if (radius <= 0) {
			return;
		}
		float cx = rect.x + rect.width / 2f;
		float cy = rect.y + rect.height / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(locked ? Color.LTGRAY : Color.GRAY);
		painter.canvas.drawCircle(cx, cy, radius, paint);
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(locked ? Color.GRAY : Color.rgb(0x33, 0x99, 0xff));
			painter.canvas.drawCircle(cx, cy, radius / 2f, paint);
		}
	}
}
