package com.welmerex.gaea.client.config;

/** A width and height pair, as measured for views and images. */
public class Size {
	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void set(Size other) {
		width = other.width;
		height = other.height;
	}

	public void reset() {
		width = 0;
		height = 0;
	}

	public void release() {
		reset();
	}
}
