/*
 * Closes the upload manager activity when its back view is clicked, then swaps in the
 * slide-right-in and slide-right-out animations.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.util.AppUtil;

class UploadManagerBackListener implements View.OnClickListener {
	final BgServiceUploadManagerActivity activity;
	UploadManagerBackListener(BgServiceUploadManagerActivity a){
		activity = a;
	}
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(AppUtil.getResourceId(activity,"R.anim.exmobi_slide_right_in"), AppUtil.getResourceId(activity,"R.anim.exmobi_slide_right_out"));
	}
}
