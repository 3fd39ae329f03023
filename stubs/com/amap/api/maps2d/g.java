// Stand-in for the AMap 2D SDK's CameraUpdateFactory (obfuscated name "g").
package com.amap.api.maps2d;

/** Makes camera moves. */
public class g {
	/** A move that centres the map on the point. */
	public static CameraUpdate a(com.amap.api.maps2d.a.c target) {
		return new CameraUpdate(target);
	}
}
