package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a colour swatch of the signature screen: marks it and signs with it from now on.
 */
class SignatureColorItemClickListener implements AdapterView.OnItemClickListener {
	final NewDocActivity activity;

	SignatureColorItemClickListener(NewDocActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.colorAdapter.setSelectedIndex(position);
		activity.colorAdapter.notifyDataSetChanged();
		activity.signWritingLayout.setPenColor(activity.colorAdapter.colors[position]);
		activity.colorPanel.setVisibility(View.GONE);
	}
}
