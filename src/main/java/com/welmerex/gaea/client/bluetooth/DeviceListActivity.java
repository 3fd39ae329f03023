package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices; the chosen one's address goes back to the caller, with
 * whether to print at once and what to print.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	final ArrayList<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.getBondedDevices() != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				names.add(device.getName() + "\n" + device.getAddress());
				addresses.add(device.getAddress());
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(addresses.get(position));
			}
		});
		setContentView(list);
	}

	void choose(String address) {
		Intent result = new Intent();
		result.putExtra(EXTRA_DEVICE_ADDRESS, address);
		result.putExtra("isCtrlP", getIntent().getBooleanExtra("isCtrlPrinter", false));
		result.putExtra("mycontent", getIntent().getStringExtra("content"));
		setResult(RESULT_OK, result);
		finish();
	}
}
