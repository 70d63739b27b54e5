/*
 * Stand-in (stubs/) for Baidu's overlay helper: puts a group of overlays on a map, fits the map to
 * their markers and answers clicks on them.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;
	private final List<OverlayOptions> mAdded = new ArrayList<OverlayOptions>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (OverlayOptions o : getOverlayOptions()) {
			mAdded.add(o);
			mBaiduMap.addOverlay(o);
		}
	}

	public void zoomToSpan() {
		double south = 90, west = 180, north = -90, east = -180;
		for (OverlayOptions o : mAdded) {
			if (o instanceof MarkerOptions) {
				LatLng p = ((MarkerOptions) o).getPosition();
				south = Math.min(south, p.latitude);
				north = Math.max(north, p.latitude);
				west = Math.min(west, p.longitude);
				east = Math.max(east, p.longitude);
			}
		}
		if (south <= north) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
					new LatLng(south, west), new LatLng(north, east)));
		}
	}

	/** True when the marker is one of this overlay's. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		for (OverlayOptions o : mAdded) {
			if (o instanceof MarkerOptions && ((MarkerOptions) o).getPosition() == marker.getPosition()) {
				return true;
			}
		}
		return false;
	}
}
