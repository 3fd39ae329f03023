/*
 * Holds four public inset values. The four-argument constructor passes each one through
 * AppUtil.scaleSize, while the no-argument one leaves all four at zero, unscaled.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.util.AppUtil;

public class Padding {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Padding() {
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
	}
	
	public Padding(int Left, int Top, int Right, int Bottom) {
		this.left = AppUtil.scaleSize(Left);
		this.top = AppUtil.scaleSize(Top);
		this.bottom = AppUtil.scaleSize(Bottom);
		this.right = AppUtil.scaleSize(Right);
	}
}
