// Stand-in for the AMap 2D SDK's LatLng (obfuscated name "c"): a geographic point.
package com.amap.api.maps2d.a;

/** Latitude and longitude in degrees. */
public class c {
	public final double latitude;
	public final double longitude;

	public c(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
