package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;

/**
 * The page's Bluetooth printing: what to print, and the printer it goes to. A print asks for
 * Bluetooth to be turned on when it is off (request 1911), then for a device (request 1910);
 * ActivityDelegate connects to the chosen device and prints.
 */
public class BluetoothManager {
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothPrinter printer;
	/** Shows the printer's notices (message 5) as toasts. */
	public static final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 5 && GaeaManager.getAppContext() != null) {
				Toast.makeText(GaeaManager.getAppContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	public static boolean ctrlPrinter;
	public static String content = "";
	public static String printType = "";

	/** Prints value on a new printer chosen by the user; ctrl prints straight after connecting. */
	public static void print(Context context, String type, String value, boolean ctrl) {
		content = value;
		printType = type;
		ctrlPrinter = ctrl;
		if (adapter == null) {
			Toast.makeText(context, StringResources.getString("exmobi_bluetoothscanview_notuse", context), Toast.LENGTH_LONG).show();
			return;
		}
		if (!adapter.isEnabled()) {
			((Activity) context).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1911);
			return;
		}
		printer = new BluetoothPrinter(context, handler);
		Intent intent = new Intent(context, DeviceListActivity.class);
		intent.putExtra("isCtrlPrinter", ctrlPrinter);
		intent.putExtra("content", content);
		intent.putExtra("type", printType);
		((Activity) context).startActivityForResult(intent, 1910);
	}

	/** Prints on the printer already connected, or chooses one first. */
	public static void printDirectly(Context context, String value) {
		if (printer != null && printer.isConnected()) {
			printContent(context, value);
		} else {
			print(context, printType, value, true);
		}
	}

	public static void printContent(Context context, String text) {
		content = text;
		if (printer != null) {
			printer.print(text == null ? "" : text);
		}
	}
}
