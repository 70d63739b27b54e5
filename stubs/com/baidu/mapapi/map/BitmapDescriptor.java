/* Stand-in (stubs/) for a Baidu map icon: the drawable resource it comes from. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
