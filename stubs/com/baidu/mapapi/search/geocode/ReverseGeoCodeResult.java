// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** The asked point, its address text and the address's parts. */
public class ReverseGeoCodeResult extends SearchResult {
	/** The parts of an address. */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final LatLng location;
	private final String address;
	private final AddressComponent detail;

	ReverseGeoCodeResult(ERRORNO error, LatLng location, String address, AddressComponent detail) {
		this.error = error;
		this.location = location;
		this.address = address;
		this.detail = detail;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}
}
