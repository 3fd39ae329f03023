/*
 * Receives reverse-geocode results from the Baidu map SDK and reports them to the JavaScript
 * function in the view's poiCallback: address data with status 0 on success, or null with -1 when
 * nothing usable came back.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult.AddressComponent;

import org.json.JSONException;
import org.json.JSONObject;
import com.welmerex.gaea.client.html.js.JScript;

/**
 * The ViewPageCallback supplies both the poiCallback and the page whose script engine makes the
 * call.
 */
class ReverseGeoCodeListener implements OnGetGeoCoderResultListener {

	final ViewPageCallback view;

	ReverseGeoCodeListener(ViewPageCallback view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener#
	 * onGetGeoCodeResult(com.baidu.mapapi.search.geocode.GeoCodeResult)
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {		
	}

	/*
	 * (non-Javadoc) 经纬度转化成地址信息
	 * 
	 * @see com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener#
	 * onGetReverseGeoCodeResult
	 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult)
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
		// A null result or RESULT_NOT_FOUND calls back with (null, -1); error codes other than
		// this and NO_ERROR produce no callback at all.
		if(reverseResult == null || reverseResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
			if(this.view.poiCallback != null){
				this.view.getPage().scriptEngine.callJSFunction(
						this.view.poiCallback, new Object[] { null, Integer.valueOf(-1) });
			}
			return;
		}
		if(reverseResult != null && reverseResult.error == SearchResult.ERRORNO.NO_ERROR){
			// These keys become the fields of the object passed to script. On a JSONException the
			// trace is printed and whatever was put so far is still sent.
			JSONObject data = new JSONObject();
			try {
				data.put("address", reverseResult.getAddress());
				data.put("latitude", reverseResult.getLocation().latitude);
				data.put("longitude", reverseResult.getLocation().longitude);
				AddressComponent address = reverseResult.getAddressDetail();
				data.put("city", address.city);
				data.put("district", address.district);
				data.put("proince", address.province);
				data.put("streetName", address.street);
				data.put("streetNumber", address.streetNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success is reported only for a non-empty address; a null or empty address gets
			// (null, -1), like a not-found result.
			if (this.view.poiCallback != null && reverseResult.getAddress() != null && reverseResult.getAddress().length() > 0) {
				// The JSON text is parsed by JScript into a script-side value before the call.
				Object values = JScript.parseJson(data.toString());
				this.view.getPage().scriptEngine.callJSFunction(
						this.view.poiCallback, new Object[] { values, Integer.valueOf(0) });
			}else if(this.view.poiCallback != null){
				this.view.getPage().scriptEngine.callJSFunction(
						this.view.poiCallback, new Object[] { null, Integer.valueOf(-1) });
			}
		}		
	}
}
