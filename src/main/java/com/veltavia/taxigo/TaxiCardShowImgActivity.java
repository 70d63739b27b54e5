/*
 * Shows the current card's photo full screen by decoding sCurCard.photoFilePath into a single
 * ImageView, and reports resume and pause to Mofang and MobclickAgent.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class TaxiCardShowImgActivity extends Activity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		setContentView(R.layout.activity_taxicard_show_img);
		
		ImageView iv = (ImageView) this.findViewById(R.id.taxicardshowimg_iv);
		CardItem sCurCard = DataMgr.getInstance().sCurCard;
		// decodeFile returns null when the path is missing or not a readable image, and it decodes
		// at full size with no sampling.
		iv.setImageBitmap(BitmapFactory.decodeFile(sCurCard.photoFilePath));
	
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
