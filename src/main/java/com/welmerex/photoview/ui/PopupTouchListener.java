/*
 * Dismisses the page popup when a touch is released above the top edge of the exmobi_exit_dialog
 * view, and consumes every touch by always returning true.
 */
package com.welmerex.photoview.ui;

import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.util.AppUtil;

 class PopupTouchListener implements View.OnTouchListener {

	final PreviewPagePopup popup;
	
	PopupTouchListener(PreviewPagePopup popup) {
		this.popup = popup;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
        int height = popup.contentView.findViewById(AppUtil.getResourceId(popup.context, "R.id.exmobi_exit_dialog")).getTop();
        int y=(int) event.getY();
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y<height){
            	popup.dismiss();
            }              
        }                 
        return true;
	}

}
