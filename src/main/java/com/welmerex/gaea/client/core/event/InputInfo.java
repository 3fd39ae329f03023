package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Font;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.view.WebViewInfo;

/**
 * What the native input field over an input view shows: text, bounds, style and keyboard.
 */
public class InputInfo {
	public Rect2 bounds = new Rect2();
	public boolean centered;
	public boolean editable;
	public WebViewInfo extra;
	public Font font;
	public String hint;
	public String imeAction;
	public int inputFlags;
	public int inputType;
	public boolean isPassword;
	public int lineCount;
	public int lines;
	public int maxLength;
	public int maxLines;
	public boolean multiLine;
	public boolean password;
	public boolean passwordMode;
	public Rect2 rect = new Rect2();
	public boolean selected;
	public boolean singleLine;
	public int style;
	public String text;
	public int textColor;
	public Object textStyle;
	public Object webContainer;
	public WebViewInfo webViewInfo;
	public int keyboardType;
	public boolean showKeyboard;
	public int cursorPos;
}
