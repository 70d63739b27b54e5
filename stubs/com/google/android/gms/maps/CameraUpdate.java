/* Stand-in (stubs/) for a change of a Google map's camera target or zoom. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
	private final LatLng mTarget;
	private final Float mZoom;

	CameraUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition applyTo(CameraPosition camera) {
		return new CameraPosition(mTarget != null ? mTarget : camera.target,
				mZoom != null ? mZoom : camera.zoom, camera.tilt, camera.bearing);
	}
}
