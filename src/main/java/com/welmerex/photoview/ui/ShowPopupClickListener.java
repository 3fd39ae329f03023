/*
 * Opens the page-picker popup when clicked. It fades in the dimming background to alpha 0.7,
 * builds a PreviewPagePopup for the adapter's page count and current page, and shows it sized and
 * centered over the preview root layout.
 */
package com.welmerex.photoview.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;

class ShowPopupClickListener implements View.OnClickListener {

	final ViewPagerActivity activity;
	
	ShowPopupClickListener(ViewPagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Animation fadeIn = AnimationUtils
				.loadAnimation(GaeaManager.getAppContext(), AppUtil
						.getResourceId(GaeaManager.getAppContext(),
								"R.anim.exmobi_fadein_alpha"));
		activity.previewBackground.startAnimation(fadeIn);
		activity.previewBackground.setVisibility(View.VISIBLE);
		activity.previewBackground.setAlpha(0.7f);
		
		activity.pagePopup = new PreviewPagePopup(activity, activity.adapter.pagePaths.size(), activity.currentPage);
        ColorDrawable dw = new ColorDrawable(0x00000000);
	    
	    activity.pagePopup.setBackgroundDrawable(dw);
	    activity.pagePopup.setAnimationStyle((AppUtil.getResourceId(activity, "R.style.exmobi_PopupAnimation")));
		// Lists of more than five pages get a fixed 280dp height, and shorter ones keep the
		// popup's wrap-content height.
		if(activity.adapter.pagePaths.size()>5) {
			activity.pagePopup.setHeight(AppUtil.dpToPx(280));
		}
		// Width is the screen width minus 24dp, which with CENTER gravity leaves 12dp on each
		// side.
		activity.pagePopup.setWidth(AppConfig2.getInstance().screenWidth - AppUtil.dpToPx(24));
		activity.pagePopup.showAtLocation((View) activity.findViewById(AppUtil.getResourceId(activity, "R.id.exmobi_preview_rl")) , Gravity.CENTER, 0, 0);
		activity.pagePopup.selectPage(activity.currentPage);
		activity.pagePopup.setOnDismissListener(new PopupDismissListener(this));
	}

}
