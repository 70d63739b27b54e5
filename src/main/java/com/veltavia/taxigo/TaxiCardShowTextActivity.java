/*
 * Shows the current card's destination as plain text, with the name in the destination language in
 * the main TextView and the Chinese address below it. The analytics libraries are notified on
 * resume and pause.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class TaxiCardShowTextActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		//取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taxicard_show_txt);	
		
		// Both views are filled from the same DataMgr card read once, so they always describe one
		// destination.
		TextView tv = (TextView)findViewById(R.id.taxicardshowtext_tv);
		CardItem mCard = DataMgr.getInstance().sCurCard;
		tv.setText(mCard.destLanguageName);
		tv = (TextView)findViewById(R.id.taxicardshowtext_tv_detail);
		tv.setText(mCard.chineseDestAddr);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this);
		MobclickAgent.onResume(this);//统计方式：在onResume()里
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
		MobclickAgent.onPause(this);//统计方式：在onPause()里
	}
	
}
