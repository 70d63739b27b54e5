/*
 * Stand-in (stubs/) for a Google map's projection: screen pixels to coordinates on Web Mercator
 * (a 256 px world at zoom 0), with the camera target at the centre of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Tilt and bearing are ignored here, unlike the real projection, which takes them into
	 * account.
	 */
	public LatLng fromScreenLocation(Point point) {
		double scale = 256 * Math.pow(2, mCamera.zoom);
		double lat = Math.toRadians(mCamera.target.latitude);
		double cx = (mCamera.target.longitude + 180) / 360 * scale;
		double cy = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * scale;
		double x = cx + point.x - mWidth / 2.0;
		double y = cy + point.y - mHeight / 2.0;
		double lng = x / scale * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
		return new LatLng(latitude, lng);
	}
}
