package com.welmerex.push;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TCP connection to the push server. Every message either way is one frame: the payload's
 * length in UTF-8 bytes as decimal text, a newline, then the payload (JSON text). The server
 * sends {"cmd":"heartbeat"} frames regularly; a connection that received nothing for longer
 * than the heartbeat timeout counts as lost.
 */
public class TcpConnection {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int MAX_FRAME = 1024 * 1024;

	private final Socket socket;
	public InputStream inputStream;
	private final OutputStream outputStream;
	private final long heartbeatTimeoutMillis;
	private long lastReceiveTime;

	public TcpConnection(String host, int port, int heartbeatTimeoutSeconds) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		socket.setKeepAlive(true);
		inputStream = new BufferedInputStream(socket.getInputStream());
		outputStream = socket.getOutputStream();
		heartbeatTimeoutMillis = heartbeatTimeoutSeconds * 1000L;
		lastReceiveTime = System.currentTimeMillis();
	}

	/** Sends one frame; false when the connection failed. */
	public synchronized boolean send(String message) {
		try {
			byte[] payload = (message != null ? message : "").getBytes("UTF-8");
			outputStream.write((payload.length + "\n").getBytes("UTF-8"));
			outputStream.write(payload);
			outputStream.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads one frame and returns its payload, or null for a heartbeat. Throws
	 * NumberFormatException on a bad length line and IOException once the server closed.
	 */
	public String readMessage() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int b;
		while ((b = inputStream.read()) != '\n') {
			if (b < 0) {
				throw new EOFException("push connection closed");
			}
			if (header.size() > 16) {
				throw new NumberFormatException("frame header too long");
			}
			header.write(b);
		}
		int length = Integer.parseInt(new String(header.toByteArray(), "UTF-8").trim());
		if (length < 0 || length > MAX_FRAME) {
			throw new NumberFormatException("bad frame length " + length);
		}
		byte[] payload = new byte[length];
		int read = 0;
		while (read < length) {
			int n = inputStream.read(payload, read, length - read);
			if (n < 0) {
				throw new EOFException("push connection closed");
			}
			read += n;
		}
		lastReceiveTime = System.currentTimeMillis();
		String message = new String(payload, "UTF-8");
		if (isHeartbeat(message)) {
			return null;
		}
		return message;
	}

	private static boolean isHeartbeat(String message) {
		try {
			return "heartbeat".equals(new JSONObject(message).optString("cmd"));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Waits up to millis for the next frame: true when data came, false when none did; throws
	 * EOFException once the server closed the connection (available() alone never shows that).
	 */
	public boolean waitForData(int millis) throws IOException {
		if (inputStream.available() > 0) {
			return true;
		}
		socket.setSoTimeout(millis);
		inputStream.mark(1);
		try {
			if (inputStream.read() < 0) {
				throw new EOFException("push connection closed");
			}
			inputStream.reset();
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		} finally {
			socket.setSoTimeout(0);
		}
	}

	public boolean isConnected() {
		return socket.isConnected() && !socket.isClosed();
	}

	public boolean isHeartbeatTimeout() {
		return System.currentTimeMillis() - lastReceiveTime > heartbeatTimeoutMillis;
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
