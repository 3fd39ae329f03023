package com.welmerex.gaea.client.html.view;

import android.widget.Toast;

import com.amap.api.a.a.GeocodeAddress;
import com.amap.api.a.a.GeocodeResult;
import com.amap.api.a.a.b;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.activity.MarkerInfo;

import java.util.List;

/**
 * Ends a route request of an AMap view: the address found for the place name is put on the map as
 * a marker (its id is the position text), and navigation to it is started in the AMap app. An
 * address that is not found shows a "not found" notice.
 */
class GaodeMapGeocodeListener implements b.OnGeocodeSearchListener {
	final GaodeMapView owner;
	final String placeName;
	final String position;

	GaodeMapGeocodeListener(GaodeMapView owner, String placeName, String position) {
		this.owner = owner;
		this.placeName = placeName;
		this.position = position;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		List<GeocodeAddress> addresses = rCode == 0 && result != null ? result.getGeocodeAddressList() : null;
		if (addresses == null || addresses.isEmpty()) {
			Toast.makeText(GaeaManager.appContext,
					StringResources.getString("exmobi_baidumapview_nofand", GaeaManager.appContext),
					Toast.LENGTH_SHORT).show();
			return;
		}
		GeocodeAddress address = addresses.get(0);
		MarkerInfo info = new MarkerInfo();
		info.id = position;
		info.title = placeName;
		info.name = placeName;
		info.address = address.getFormatAddress();
		info.latitude = address.getLatitude();
		info.longitude = address.getLongitude();
		owner.addPoi(info);
		owner.openNavigation(position);
	}
}
