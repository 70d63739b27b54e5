/* Stand-in (stubs/) for Baidu's driving route overlay: the route's start and end markers. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOvelray extends OverlayManager {
	private DrivingRouteLine mRoute = null;

	public DrivingRouteOvelray(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine route) {
		mRoute = route;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		if (mRoute != null) {
			list.add(new MarkerOptions().position(mRoute.getStarting()).icon(getStartMarker()));
			list.add(new MarkerOptions().position(mRoute.getTerminal()).icon(getTerminalMarker()));
		}
		return list;
	}
}
