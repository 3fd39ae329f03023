package com.welmerex.gaea.client.html.view.uipickerview;

import java.util.ArrayList;

/**
 * What a picker shows: its columns' values and the values first selected, and the colours of
 * its title bar, wheels and the overlay behind it. A "normal" picker has independent columns; a
 * "union" picker's second and third columns follow the value chosen in the column before.
 */
public class PickerData {
	/** "normal" or "union". */
	public String type = "normal";
	/** Number of columns, 1 to 3. */
	public int col = 2;

	/** Values selected at first, by name, or "0" for the first value. */
	public String firstValue = "0";
	public String secondValue = "0";
	public String thirdValue = "0";

	/** Normal picker: the values of each column. */
	public ArrayList<String[]> normalData = new ArrayList<String[]>();
	/** Union picker: the first column's values, the second column's values for each of them,
	 * and the third column's values for each pair. */
	public ArrayList<String> unionNames = new ArrayList<String>();
	public ArrayList<String[]> unionChildren = new ArrayList<String[]>();
	public ArrayList<ArrayList<String[]>> unionGrandChildren = new ArrayList<ArrayList<String[]>>();

	public String titleColor = "#333333";
	public String titleBgColor = "#f9f9f9";
	public String overlayBgColor = "#000000";
	public float overlayOpacity = 0.7f;
	public String selectColor = "#333333";
	public String contentBgColor = "#ffffff";
}
