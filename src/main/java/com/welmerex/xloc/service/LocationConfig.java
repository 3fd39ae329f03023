package com.welmerex.xloc.service;

/**
 * The location service's settings for one device: the key that identifies it to the location
 * server (sent as the x-location-key header).
 */
public class LocationConfig {
	private final String locationKey;

	LocationConfig(String locationKey) {
		this.locationKey = locationKey != null ? locationKey : "";
	}

	public String getLocationKey() {
		return locationKey;
	}
}
