package com.welmerex.gaea.client.common;

/** One audio recording offered by the record view: its id, file, title and selection. */
public class RecordItem {
	public long id;
	public String path = "";
	public String title = "";
	public boolean selected;
}
