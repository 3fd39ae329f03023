package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

/**
 * The page's print command: the user picks a printer, the content given last is printed on it.
 */
public class BluetoothPrint extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, DeviceListActivity.class);
		intent.putExtra("isCtrlPrinter", true);
		intent.putExtra("content", BluetoothManager.content);
		startActivityForResult(intent, 1910);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && BluetoothManager.adapter != null) {
			BluetoothDevice device = BluetoothManager.adapter.getRemoteDevice(data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
			BluetoothManager.printer = new BluetoothPrinter(this, BluetoothManager.handler);
			BluetoothManager.printer.connect(device);
			BluetoothManager.printContent(this, data.getStringExtra("mycontent"));
		}
		finish();
	}
}
