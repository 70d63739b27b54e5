/*
 * Routes the app's launch: after showing its own layout it starts the guide screen when
 * Common.isFirstRun reports a first run, otherwise the card list, and then finishes itself so back
 * does not return to it.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.veltavia.taxigo.utils.Common;

/**
 * Launcher: the guide on the first run, the card list on later runs.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		if (Common.isFirstRun(this)) {
			startActivity(new Intent(this, HowToUseActivity.class));
		} else {
			startActivity(new Intent(this, MyCardsActivity.class));
		}
		finish();
	}
}
