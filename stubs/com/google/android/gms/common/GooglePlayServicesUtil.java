/* Stand-in (stubs/) for the Play services check: the stand-in maps are always there. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}
}
