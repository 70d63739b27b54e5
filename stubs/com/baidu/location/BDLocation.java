/* Stand-in (stubs/) for a fix reported by Baidu's location SDK. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location mLocation;

	public BDLocation(Location location) {
		mLocation = location;
	}

	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public float getRadius() {
		return mLocation.getAccuracy();
	}
}
