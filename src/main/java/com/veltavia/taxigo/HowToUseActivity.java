/*
 * Shows the usage guide as one image and swaps in the English guide when the locale is not
 * Chinese. The finish button has a transparent background. Tapping it first opens MyCardsActivity
 * when DataMgr.sFromStartActivity is set, then closes this screen.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.DataMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class HowToUseActivity extends Activity {
	private final int IvScrollUpLimit = 5748;
	private float mx,my;
	private int yDelta = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_howtouse);
		
		ImageView switcherView = (ImageView)findViewById(R.id.howtouse_iv);
		// Common.isChinese decides the language; when it returns true, the image set in the layout
		// stays.
		if (!Common.isChinese(this)) {
			switcherView.setImageResource(R.drawable.android_guide_e);
		}
		
		Button finishBtn = (Button)findViewById(R.id.howtouser_btn_finish);
		finishBtn.setBackgroundColor(Color.TRANSPARENT);
		finishBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This is a static flag shared across the app. When it is false, the tap only
				// closes the guide and returns to the screen underneath.
				if (DataMgr.sFromStartActivity) {
					HowToUseActivity.this.startActivity(new Intent(HowToUseActivity.this, 
							MyCardsActivity.class));
				}
				
				HowToUseActivity.this.finish();
			}
		});
	}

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
