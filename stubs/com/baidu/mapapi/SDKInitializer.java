/* Stand-in (stubs/) for the Baidu map SDK's initializer: records that the app started the SDK. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static boolean sInitialized = false;

	public static void initialize(Context context) {
		sInitialized = true;
	}

	/** Map views refuse to start before initialize, as the SDK does. */
	public static boolean isInitialized() {
		return sInitialized;
	}
}
