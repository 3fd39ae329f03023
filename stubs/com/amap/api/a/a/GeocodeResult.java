// Stand-in for the AMap search SDK's GeocodeResult: the answer to a geocoding request.
package com.amap.api.a.a;

import java.util.List;

/** The request and the addresses matched (empty when none). */
public class GeocodeResult {
	private final a_2 query;
	private final List<GeocodeAddress> addresses;

	GeocodeResult(a_2 query, List<GeocodeAddress> addresses) {
		this.query = query;
		this.addresses = addresses;
	}

	public a_2 getGeocodeQuery() {
		return query;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
