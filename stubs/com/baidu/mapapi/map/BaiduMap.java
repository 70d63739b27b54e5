/*
 * Stand-in (stubs/) for the Baidu map: keeps the overlays, map status, my-location data and
 * listeners that the app sets, so that a run can read them back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
	private MapStatus mStatus;
	private boolean mMyLocationEnabled = false;
	private MyLocationData mLocationData = null;
	private MyLocationConfigeration mLocationConfig = null;
	private OnMapLoadedCallback mLoadedCallback = null;
	private boolean mLoaded = false;
	private OnMapStatusChangeListener mStatusListener = null;
	private OnMarkerClickListener mMarkerClickListener = null;

	BaiduMap(MapView view, MapStatus status) {
		mView = view;
		mStatus = status;
	}

	void loaded() {
		if (!mLoaded && mLoadedCallback != null) {
			mLoaded = true;
			mLoadedCallback.onMapLoaded();
		}
	}

	public Marker addOverlay(OverlayOptions options) {
		mOverlays.add(options);
		// Other overlay options give null here, where the SDK returns the overlay it added for
		// every kind.
		return options instanceof MarkerOptions ? new Marker((MarkerOptions) options) : null;
	}

	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
	}

	/**
	 * The change applies at once, with all three listener calls made inside this call; the SDK
	 * animates and reports the change as the camera moves.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
		mStatus = update.applyTo(mStatus, mView.getWidth(), mView.getHeight());
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mStatus);
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
		mLocationConfig = config;
	}

	public MyLocationConfigeration getLocationConfigeration() {
		return mLocationConfig;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
		if (mView.isAttachedToWindow()) {
			loaded();
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}
}
