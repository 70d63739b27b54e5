/* Stand-in (stubs/) for a change of a Baidu map's centre or zoom, or a span to fit. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng mTarget;
	private final Float mZoom;
	private final LatLng mSouthWest;
	private final LatLng mNorthEast;

	MapStatusUpdate(LatLng target, Float zoom, LatLng southWest, LatLng northEast) {
		mTarget = target;
		mZoom = zoom;
		mSouthWest = southWest;
		mNorthEast = northEast;
	}

	/** A span is fitted into the map's size in pixels (256 when not laid out) on Web Mercator. */
	MapStatus applyTo(MapStatus status, int width, int height) {
		if (mSouthWest != null) {
			double dx = Math.abs(x(mNorthEast.longitude) - x(mSouthWest.longitude));
			double dy = Math.abs(y(mNorthEast.latitude) - y(mSouthWest.latitude));
			double fit = Math.min((width > 0 ? width : 256) / Math.max(dx, 1e-9),
					(height > 0 ? height : 256) / Math.max(dy, 1e-9));
			float zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(fit) / Math.log(2))));
			return new MapStatus(new LatLng((mSouthWest.latitude + mNorthEast.latitude) / 2,
					(mSouthWest.longitude + mNorthEast.longitude) / 2), zoom);
		}
		return new MapStatus(mTarget != null ? mTarget : status.target,
				mZoom != null ? mZoom : status.zoom);
	}

	/** Web Mercator pixels at zoom 0 (a 256 px world). */
	private static double x(double lng) {
		return (lng + 180) / 360 * 256;
	}

	private static double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 256;
	}
}
