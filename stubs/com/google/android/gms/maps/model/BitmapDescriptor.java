/* Stand-in (stubs/) for a Google map icon: the drawable resource it comes from. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
