// Stand-in for the AMap search SDK's GeocodeAddress: one match of a geocoding request.
package com.amap.api.a.a;

/** The matched address text and its point. */
public class GeocodeAddress {
	private final String formatAddress;
	private final double latitude;
	private final double longitude;

	public GeocodeAddress(String formatAddress, double latitude, double longitude) {
		this.formatAddress = formatAddress;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
