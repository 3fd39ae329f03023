package com.welmerex.gaea.client.nativeapp.adapter;

import android.app.AlertDialog;
import android.view.View;

/**
 * The tip icon of a mark: shows the mark's full text in a dialog.
 */
class MarkTipClickListener implements View.OnClickListener {
	final AppMarkAdapter adapter;
	final int position;

	MarkTipClickListener(AppMarkAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		if (position >= adapter.items.size()) {
			return;
		}
		String[] mark = (String[]) adapter.items.get(position);
		new AlertDialog.Builder(v.getContext()).setTitle(mark[0]).setMessage(mark[1])
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
