package com.welmerex.xpush.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.welmerex.xloc.log.Logger;
import com.welmerex.xpush.data.PushResponse;

/**
 * Posts requests to the push server and hands each answer (a PushResponse) to its listener; a
 * session cookie in the answer is kept as PushService.cookieRecord.
 */
public class PushHttpClient {

	/**
	 * Posts body to url with the given headers. Unless synchronous, the request runs on a new
	 * thread. timeout is in milliseconds.
	 */
	public void post(final String url, final Map headers, final String body, boolean synchronous,
			final ResponseListener listener, final int timeout) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				PushResponse response = execute(url, headers, body, timeout);
				if (listener != null) {
					listener.onResponse(0, response.status, response, PushManager.appContext);
				}
			}
		};
		if (synchronous) {
			task.run();
		} else {
			new Thread(task).start();
		}
	}

	/** Posts on the calling thread; a failed request gives status -1. */
	public PushResponse execute(String url, Map headers, String body, int timeout) {
		PushResponse response = new PushResponse();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (headers != null) {
				for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
			}
			byte[] data = (body != null ? body : "").getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			response.status = conn.getResponseCode();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null && e.getValue() != null && e.getValue().size() > 0) {
					response.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
				}
			}
			InputStream in = response.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
				response.body = new String(buf.toByteArray(), "UTF-8");
			}
			String cookie = response.headers.get("set-cookie");
			if (cookie != null && cookie.length() > 0) {
				int end = cookie.indexOf(';');
				PushService.saveCookie(end > 0 ? cookie.substring(0, end) : cookie);
			}
		} catch (IOException e) {
			Logger.log("xpush---post " + url + " failed: " + e.getMessage());
			response.status = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}
}
