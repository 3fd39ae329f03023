package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * Receives what a Bluetooth field's device scanner reports, on the main thread: data read from the
 * device (message 2, bytes with their count in arg1) becomes the field's value, and a notice
 * (message 5, text under "toast") is shown as a toast.
 */
class BluetoothHandler extends Handler {
	static final int MESSAGE_READ = 2;
	static final int MESSAGE_TOAST = 5;
	final BluetoothView owner;

	BluetoothHandler(BluetoothView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MESSAGE_READ:
			if (msg.obj instanceof byte[]) {
				byte[] data = (byte[]) msg.obj;
				int length = msg.arg1 > 0 && msg.arg1 <= data.length ? msg.arg1 : data.length;
				owner.setValue(new String(data, 0, length));
			} else if (msg.obj != null) {
				owner.setValue(msg.obj.toString());
			}
			owner.requestRedraw();
			break;
		case MESSAGE_TOAST:
			String text = msg.getData().getString("toast");
			if (text != null) {
				Toast.makeText(GaeaManager.getAppContext(), text, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
