// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to apply to the map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A new centre, a new zoom, or a box to fit; unset parts keep the current status. */
public class MapStatusUpdate {
	LatLng target;
	float zoom = -1;
	LatLngBounds bounds;
}
