package com.welmerex.gaea.client.html.activity.photoupload;

/**
 * Told the number of picked photos whenever it changes.
 */
public interface SelectCountListener {
	void onCountChanged(int count);
}
