/* Stand-in (stubs/) for the Baidu map status update factory. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target, null, null, null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, null, null);
	}

	/** The smallest map status that shows both corners. */
	public static MapStatusUpdate newLatLngBounds(LatLng southWest, LatLng northEast) {
		return new MapStatusUpdate(null, null, southWest, northEast);
	}
}
