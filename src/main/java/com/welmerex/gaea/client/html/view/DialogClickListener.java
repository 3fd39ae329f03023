package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;

/**
 * OK button of a Bluetooth field's message dialog: it closes the dialog and redraws the field.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
	final BluetoothView owner;

	DialogClickListener(BluetoothView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.requestRedraw();
	}
}
