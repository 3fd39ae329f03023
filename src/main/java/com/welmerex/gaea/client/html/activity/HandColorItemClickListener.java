package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a colour swatch: marks it, writes with it from now on, and closes the panel. The page's
 * image capture view keeps the swatch index (its quality slot holds the colour index).
 */
class HandColorItemClickListener implements AdapterView.OnItemClickListener {
	final HandwritingActivity activity;

	HandColorItemClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		activity.colorAdapter.setSelectedIndex(position);
		activity.colorAdapter.notifyDataSetChanged();
		int color = activity.colorAdapter.colors[position];
		activity.handImage.setColor(color);
		if (activity.writingView != null) {
			activity.writingView.setQuality(position);
		}
		activity.hidePaintPanels();
	}
}
