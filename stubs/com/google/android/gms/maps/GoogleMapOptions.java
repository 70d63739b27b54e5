/* Stand-in (stubs/) for the options a Google map view starts with. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMapOptions {
	int mapType = GoogleMap.MAP_TYPE_NORMAL;
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

	public GoogleMapOptions mapType(int mapType) {
		this.mapType = mapType;
		return this;
	}

	public GoogleMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}
}
