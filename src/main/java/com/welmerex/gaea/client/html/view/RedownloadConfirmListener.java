package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.NetRequest;

/**
 * Answer to the question whether a file that was already downloaded should be downloaded again:
 * on OK the form's download request is sent.
 */
class RedownloadConfirmListener implements DialogInterface.OnClickListener {
	final FormView owner;
	final NetRequest request;

	RedownloadConfirmListener(FormView owner, NetRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			MessageDispatcher.getInstance().sendMessage(3, request, GaeaManager.appContext);
		}
	}
}
