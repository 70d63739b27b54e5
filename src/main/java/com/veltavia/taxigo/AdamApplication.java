/*
 * Initializes the Baidu map SDK with the application context at app start.
 */
package com.veltavia.taxigo;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class AdamApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}
}
