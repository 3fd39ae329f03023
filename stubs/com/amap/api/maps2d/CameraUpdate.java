// Stand-in for the AMap 2D SDK's CameraUpdate: a move of the map's camera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.a.c;

/** The point the camera moves to. */
public class CameraUpdate {
	final c target;

	CameraUpdate(c target) {
		this.target = target;
	}
}
