package com.welmerex.gaea.client.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP exchange of a queued connection request: it holds the client, the body entity and the
 * timeouts the manager gives it, sends the request and keeps the reply's status, headers and body.
 */
public class HttpSender {
	private DefaultHttpClient client;
	private HttpEntity entity;
	/** read timeout in milliseconds; 0 keeps the client's */
	private int readTimeout;
	/** connect timeout in milliseconds; 0 keeps the client's */
	private int connectTimeout;
	private boolean persistent = true;
	private volatile HttpRequestBase current;
	private volatile boolean cancelled;

	public int status = -1;
	/** reply headers, names lowercased */
	public Map<String, String> headers = new LinkedHashMap<String, String>();
	public byte[] body;

	public void setClient(DefaultHttpClient client) {
		this.client = client;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	/** Timeout in seconds, as the page and ajax requests give it. */
	public void setTimeout(int seconds) {
		if (seconds > 0) {
			this.readTimeout = seconds * 1000;
		}
	}

	/**
	 * Values under 1000 are seconds (script and ajax requests give seconds), larger ones are
	 * milliseconds (the queue passes milliseconds).
	 */
	public void setConnectTimeout(int timeout) {
		if (timeout > 0) {
			this.connectTimeout = timeout < 1000 ? timeout * 1000 : timeout;
		}
	}

	public void setReadTimeout(int millis) {
		if (millis > 0) {
			this.readTimeout = millis;
		}
	}

	/** Whether the connection is kept alive after the exchange. */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Sends to url: a POST carrying the entity when there is one, else a GET. The request headers
	 * are name/value pairs. Returns the status, or -1 when the exchange failed.
	 */
	public int execute(String url, Map<String, String> requestHeaders) throws IOException {
		if (cancelled) {
			return -1;
		}
		HttpRequestBase request;
		if (entity != null) {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			request = post;
		} else {
			request = new HttpGet(url);
		}
		if (requestHeaders != null) {
			for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
				if (e.getKey() != null && e.getValue() != null && !"Content-Length".equalsIgnoreCase(e.getKey())) {
					request.setHeader(e.getKey(), e.getValue());
				}
			}
		}
		if (!persistent) {
			request.setHeader("Connection", "close");
		}
		HttpParams params = request.getParams();
		if (readTimeout > 0) {
			HttpConnectionParams.setSoTimeout(params, readTimeout);
		}
		if (connectTimeout > 0) {
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		}
		current = request;
		DefaultHttpClient http = client != null ? client : new DefaultHttpClient();
		try {
			HttpResponse response = http.execute(request);
			status = response.getStatusLine().getStatusCode();
			headers.clear();
			for (Header h : response.getAllHeaders()) {
				headers.put(h.getName().toLowerCase(), h.getValue());
			}
			HttpEntity replyEntity = response.getEntity();
			body = new byte[0];
			if (replyEntity != null) {
				InputStream in = replyEntity.getContent();
				String encoding = headers.get("content-encoding");
				if (encoding != null && encoding.toLowerCase().contains("gzip")) {
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				try {
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				body = out.toByteArray();
			}
			return status;
		} finally {
			current = null;
		}
	}

	/** Aborts a running exchange and refuses later ones. */
	public void cancel() {
		cancelled = true;
		disconnect();
	}

	/** Aborts the running exchange, if any. */
	public void disconnect() {
		HttpRequestBase request = current;
		if (request != null) {
			request.abort();
		}
	}

	/** Drops the entity and the kept reply. */
	public void release() {
		entity = null;
		body = null;
		headers.clear();
	}
}
