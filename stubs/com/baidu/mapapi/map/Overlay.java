// Stand-in for the Baidu map SDK's Overlay: something drawn on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

/** A marker, line or polygon on a map, with its drawing order and extra data. */
public abstract class Overlay {
	BaiduMap map;
	int zIndex;
	boolean visible = true;
	Bundle extraInfo;

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
		if (map != null) {
			map.overlaysChanged();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (map != null) {
			map.overlaysChanged();
		}
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	/** Takes the overlay off its map. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}
}
