/*
 * Handles a click on an app view's back control. On a pad layout it calls goBack on the shared
 * DeskTopPadActivity instance; otherwise it closes this activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.util.AppUtil;

class AppViewBackListener implements View.OnClickListener {
	final AppViewActivity activity;
	AppViewBackListener(AppViewActivity a){
		activity = a;
	}
	
	public void onClick(View v) {
		if(AppConfig2.isPad){
			DeskTopPadActivity.instance.goBack();
		}else{
			activity.finish();
			// Called right after finish so the slide-right resources replace the default exit
			// animation.
			activity.overridePendingTransition(AppUtil.getResourceId(activity,"R.anim.exmobi_slide_right_in"), AppUtil.getResourceId(activity,"R.anim.exmobi_slide_right_out"));
		}
	}
}
