/* Stand-in (stubs/) for the Google Maps initializer. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MapsInitializer {
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != GooglePlayServicesUtil.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(status);
		}
	}
}
