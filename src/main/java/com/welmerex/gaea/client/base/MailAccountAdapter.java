package com.welmerex.gaea.client.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Lists the mail apps of MailListActivity: a SimpleAdapter that also binds the apps' icon
 * drawables, which SimpleAdapter alone can only take as resource ids or uris.
 */
class MailAccountAdapter extends SimpleAdapter {
	private final List<? extends Map<String, ?>> accounts;
	private final String[] from;
	private final int[] to;

	MailAccountAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		accounts = data;
		this.from = from;
		this.to = to;
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		Map<String, ?> account = accounts.get(position);
		View view = convertView;
		if (view == null) {
			// SimpleAdapter inflates the row; the drawable is bound below, the texts by the parent.
			view = super.getView(position, null, parent);
		}
		for (int i = 0; i < from.length; i++) {
			Object value = account.get(from[i]);
			View target = view.findViewById(to[i]);
			if (value instanceof Drawable && target instanceof ImageView) {
				((ImageView) target).setImageDrawable((Drawable) value);
			} else if (value != null && target instanceof android.widget.TextView) {
				((android.widget.TextView) target).setText(value.toString());
			}
		}
		return view;
	}
}
