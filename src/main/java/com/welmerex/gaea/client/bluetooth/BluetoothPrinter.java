package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A printer reached over Bluetooth's serial port profile: connects to a device on a thread of
 * its own and writes text to it. Failures go to the handler as a toast notice (message 5).
 */
public class BluetoothPrinter {
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	final Context context;
	final Handler handler;
	private BluetoothSocket socket;
	private OutputStream out;
	private boolean connecting;
	private final StringBuilder pending = new StringBuilder();

	public BluetoothPrinter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Connects in the background; text written before the connection is up waits for it. */
	public synchronized void connect(final BluetoothDevice device) {
		connecting = true;
		new Thread() {
			public void run() {
				try {
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					s.connect();
					connected(s, s.getOutputStream());
				} catch (IOException e) {
					connected(null, null);
					notice(e.getMessage());
				}
			}
		}.start();
	}

	private synchronized void connected(BluetoothSocket s, OutputStream stream) {
		socket = s;
		out = stream;
		connecting = false;
		if (out != null && pending.length() > 0) {
			String text = pending.toString();
			pending.setLength(0);
			write(text);
		}
	}

	public synchronized boolean isConnected() {
		return out != null;
	}

	/** Writes text (GBK, as the serial printers read it) followed by a line feed. */
	public synchronized void print(String text) {
		if (out == null) {
			if (connecting) {
				pending.append(text).append('\n');
			} else {
				notice("not connected");
			}
			return;
		}
		write(text + "\n");
	}

	private void write(String text) {
		try {
			out.write(text.getBytes("GBK"));
			out.flush();
		} catch (IOException e) {
			notice(e.getMessage());
		}
	}

	private void notice(String text) {
		if (handler != null) {
			android.os.Message msg = handler.obtainMessage(5);
			msg.getData().putString("toast", text);
			handler.sendMessage(msg);
		}
	}
}
