// Stand-in for the AMap search SDK's GeocodeQuery (obfuscated name "a"): an address to find.
package com.amap.api.a.a;

/** The address (or place name) and the city code to look in. */
public class a_2 {
	private final String locationName;
	private final String city;

	public a_2(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
