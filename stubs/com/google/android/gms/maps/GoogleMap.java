/*
 * Stand-in (stubs/) for the Google map: keeps the markers, camera and my-location switch that the
 * app sets, so that a run can read them back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final MapView mView;
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera;
	private boolean mMyLocationEnabled = false;

	GoogleMap(MapView view, CameraPosition camera) {
		mView = view;
		mCamera = camera;
	}

	/**
	 * Returns nothing here, where the real map returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public void clear() {
		mMarkers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.applyTo(mCamera);
	}

	/**
	 * Immediate, as moveCamera is here, while the real map animates the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		mCamera = update.applyTo(mCamera);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView.getWidth(), mView.getHeight());
	}
}
