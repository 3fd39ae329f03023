/*
 * An AlertDialog that shows a progress layout with an optional message line. The message can be
 * set before the dialog is created, when it is only stored for onCreate to use, or after, when the
 * text view is updated at once. showDialog sets whether back may dismiss it and then shows it.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

public class ProgressDialog2 extends AlertDialog {

	private Context context;
	private TextView messageView;
	private String message ="";
	private boolean cancelable;//是否可以取消

	public ProgressDialog2(Context context) {
		super(context,AppUtil.getResourceId(context, "R.style.exmobi_progressDialog"));
		this.context = context;
	}
	/**
	 * A null message is ignored and the previous one is kept.
	 */
	public void setMessage(String msg) {
		if (msg != null) {
			this.message = msg;
			if (messageView != null) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(msg);
			}
		}
	}
	
	/**
	 * Any exception thrown while showing is caught and printed, not passed on.
	 */
	public void showDialog(boolean cancelable){
		try {
			this.cancelable = cancelable;
			this.setCancelable(this.cancelable);
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		this.setContentView(AppUtil.getResourceId(getContext(),"R.layout.exmobi_progressbar"));
		messageView = (TextView)this.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_progress_tinfo"));
		// An empty message hides the message line entirely.
		if(message == null || "".equals(message)){
			messageView.setVisibility(View.GONE);
		}
		else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rtn = false;
        switch(keyCode){
        // The back key is always consumed. The dialog is dismissed on back only when cancelable
        // is true; otherwise it stays open.
        case KeyEvent.KEYCODE_BACK:
            if(cancelable) {
				ProgressDialog2.this.dismiss();
				ProgressDialog2.this.cancel();
            }
            rtn = true;
            break;
        default:
            rtn = super.onKeyUp(keyCode, event);
            break;
        }
        return rtn;
    }
}
