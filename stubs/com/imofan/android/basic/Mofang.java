/* Stand-in (stubs/) for the Mofang analytics SDK: an analytics service, so every call does nothing. */
package com.imofan.android.basic;

import android.content.Context;

public class Mofang {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void enableCrashCollector(Context context) {
	}
}
