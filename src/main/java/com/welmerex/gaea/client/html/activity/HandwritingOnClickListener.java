package com.welmerex.gaea.client.html.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.view.ImageSizes;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * Asks, in a popup, whether to switch between handwriting and graffiti, since switching wipes
 * what is written; HandwritingToolListener handles the popup's buttons.
 */
class HandwritingOnClickListener implements View.OnClickListener {
	final HandwritingActivity activity;

	HandwritingOnClickListener(HandwritingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hidePaintPanels();
		View content = LayoutInflater.from(activity).inflate(
				AppUtil.getResourceId(activity, "R.layout.exmobi_alert_dialog"), null);
		TextView tip = (TextView) content.findViewById(AppUtil.getResourceId(activity,
				"R.id.exmobi_handwriting_tip"));
		tip.setText(StringResources.getString(
				activity.handImage.getMode() == ImageSizes.typeLink
						? "exmobi_res_handwriting_clear"
						: "exmobi_res_handwriting_graffiti_clear", activity));
		View.OnClickListener toolListener = new HandwritingToolListener(activity);
		content.findViewById(AppUtil.getResourceId(activity, "R.id.exmobi_btn_take_photo"))
				.setOnClickListener(toolListener);
		content.findViewById(AppUtil.getResourceId(activity, "R.id.exmobi_btn_cancel"))
				.setOnClickListener(toolListener);
		activity.popupWindow = new PopupWindow(content,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		activity.popupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
	}
}
