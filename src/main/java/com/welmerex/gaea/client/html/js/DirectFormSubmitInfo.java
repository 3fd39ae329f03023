package com.welmerex.gaea.client.html.js;

/**
 * One field of a multipart form submit: its name, its value (a path for a file field) and the
 * part header built for it.
 */
public class DirectFormSubmitInfo {

	/** 1 for a file field, 0 for a text field. */
	public int type_;

	public String name_ = "";

	public String value_ = "";

	/** The boundary every part of a submit shares, drawn once per run. */
	private static final String BOUNDARY = "----GaeaFormBoundary"
			+ Long.toHexString(System.currentTimeMillis())
			+ Long.toHexString(Double.doubleToLongBits(Math.random()));

	/** The multipart boundary; the same for all the fields of a submit. */
	public String boundary_ = BOUNDARY;

	/** The part header ("--boundary", Content-Disposition ...), built by the sender. */
	public StringBuffer boundaryInfo_ = new StringBuffer();
}
