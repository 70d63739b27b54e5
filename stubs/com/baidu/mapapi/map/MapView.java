/*
 * Stand-in (stubs/) for the Baidu map view: a plain ViewGroup that draws nothing. Its BaiduMap
 * keeps what the app gives it, and the map counts as loaded once the view is attached.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends ViewGroup {
	private final BaiduMap mMap;

	public MapView(Context context) {
		this(context, (BaiduMapOptions) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = create(null);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		mMap = create(options);
	}

	private BaiduMap create(BaiduMapOptions options) {
		if (!SDKInitializer.isInitialized()) {
			throw new IllegalStateException("SDKInitializer.initialize was not called");
		}
		return new BaiduMap(this, options == null || options.status == null
				? new MapStatus.Builder().build() : options.status);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * These three are empty here; in the SDK they drive and release the map's rendering, so the
	 * activity must forward its lifecycle to them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMap.loaded();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
