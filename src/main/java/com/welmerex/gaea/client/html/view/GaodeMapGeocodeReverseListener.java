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
 * Ends a route request for a place id of an AMap view: the address found is put on the map as the
 * marker with that id, titled with the keyword, and navigation to it is started in the AMap app.
 * An address that is not found shows a "not found" notice.
 */
class GaodeMapGeocodeReverseListener implements b.OnGeocodeSearchListener {
	final GaodeMapView owner;
	final String keyword;
	final String poiId;

	GaodeMapGeocodeReverseListener(GaodeMapView owner, String keyword, String poiId) {
		this.owner = owner;
		this.keyword = keyword;
		this.poiId = poiId;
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
		info.id = poiId;
		info.title = keyword;
		info.name = keyword;
		info.address = address.getFormatAddress();
		info.latitude = address.getLatitude();
		info.longitude = address.getLongitude();
		owner.addPoi(info);
		owner.openNavigation(poiId);
	}
}
