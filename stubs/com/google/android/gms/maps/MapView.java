/*
 * Stand-in (stubs/) for the Google map view: a plain ViewGroup that draws nothing; its GoogleMap
 * keeps what the app gives it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;


public class MapView extends ViewGroup {
	private final GoogleMap mMap;

	public MapView(Context context) {
		this(context, new GoogleMapOptions());
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new GoogleMap(this, new GoogleMapOptions().camera);
	}

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		mMap = new GoogleMap(this, options.camera);
	}

	/**
	 * Never null here, unlike the real getMap, which gives null when the map is not ready.
	 */
	public GoogleMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
