package com.welmerex.xloc.net.protocol;

import com.welmerex.gaea.client.config.ChannelSender;

import java.io.InputStream;

/**
 * An http answer of the location server as HttpRequestSender reads it: status, headers with
 * lower-case names, content facts and the (unzipped) body.
 */
public class HttpResponseData {
	public int requestType;
	public int statusCode;
	public ChannelSender headers;
	public InputStream inputStream;
	public int contentLength;
	public String contentType;
	/** 1 when the body came gzipped. */
	public int gzipFlag;
	public byte[] body;
}
