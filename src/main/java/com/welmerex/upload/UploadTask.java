package com.welmerex.upload;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one upload job as a multipart/form-data POST to its url: the job's data is a JSON array
 * of fields {type, name, value}, type 1 being a file whose path is the value. Counts the bytes
 * sent so far for the progress display.
 */
public class UploadTask {
	private static final String BOUNDARY = "----GaeaUploadBoundary" + Long.toHexString(System.currentTimeMillis());

	private final String url;
	private final List<byte[]> heads = new ArrayList<byte[]>();
	private final List<String> files = new ArrayList<String>();
	private final byte[] tail;
	private final long totalSize;
	private volatile long uploadedSize;

	/** The answer: http status (-1 when none came) and body text. */
	public int status = -1;
	public String responseText = "";

	/** Reads the job's JSON; a relative url is taken against the gateway of the settings. */
	public UploadTask(String jobInfo) throws JSONException {
		JSONObject json = new JSONObject(jobInfo);
		String u = json.optString("url", "");
		if (!u.startsWith("http://") && !u.startsWith("https://")) {
			ClientSettings s = AppConfig2.getSetting();
			String base = s.isHttps ? "https://" + s.ip + ":" + s.sslPort : "http://" + s.ip + ":" + s.normalPort;
			u = base + (u.startsWith("/") ? u : "/" + u);
		}
		url = u;
		JSONArray fields = new JSONArray(json.optString("data", "[]"));
		long size = 0;
		try {
			for (int i = 0; i < fields.length(); i++) {
				JSONObject f = fields.getJSONObject(i);
				String name = f.optString("name", "");
				String value = f.optString("value", "");
				StringBuilder head = new StringBuilder();
				head.append("--").append(BOUNDARY).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
				if (f.optInt("type", 0) == 1) {
					String path = value.startsWith("file:") ? value.substring(5) : value;
					head.append("; filename=\"").append(new File(path).getName()).append("\"\r\n");
					head.append("Content-Type: ").append(AppUtil.getMimeType(path)).append("\r\n\r\n");
					files.add(path);
					size += new File(path).length();
				} else {
					head.append("\r\n\r\n").append(value);
					files.add(null);
				}
				head.append("\r\n");
				byte[] b = head.toString().getBytes("UTF-8");
				heads.add(b);
				size += b.length;
			}
			tail = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new JSONException(e.getMessage());
		}
		totalSize = size + tail.length;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getUploadedSize() {
		return uploadedSize;
	}

	/** Sends the form on the calling thread; true when the server answered 200. */
	public boolean execute() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode((int) totalSize);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			for (int i = 0; i < heads.size(); i++) {
				// a file part's head ends before its content, a text part's head holds its value
				byte[] head = heads.get(i);
				String path = files.get(i);
				if (path != null) {
					int split = head.length - 2;
					out.write(head, 0, split);
					uploadedSize += split;
					InputStream in = new FileInputStream(path);
					try {
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							uploadedSize += n;
						}
					} finally {
						in.close();
					}
					out.write(head, split, 2);
					uploadedSize += 2;
				} else {
					out.write(head);
					uploadedSize += head.length;
				}
			}
			out.write(tail);
			uploadedSize += tail.length;
			out.close();
			status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				in.close();
				responseText = new String(body.toByteArray(), "UTF-8");
			}
			return status == 200;
		} finally {
			conn.disconnect();
		}
	}
}
