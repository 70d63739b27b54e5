/*
 * Shows an about screen without a title bar. Its version line is the AboutVer string followed by
 * the version name of the package looked up by the literal name com.veltavia.taxigo. If that
 * lookup fails, the line keeps the text from the layout and an error is logged.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about1);
		Log.v("", "123:aboutActivity:onCreate()");
		
		// get the version
		try {
			String versionName =this.getPackageManager().getPackageInfo("com.veltavia.taxigo", 0).versionName;
			TextView verTv = (TextView)findViewById(R.id.about1_tv_ver);
			verTv.setText(getString(R.string.AboutVer) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", "Package name is not found");
		}
	}
	
	/**
	 * Resume and pause are passed on to both Mofang and MobclickAgent, following the activity
	 * lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
		MobclickAgent.onPause(this);
	}
}
