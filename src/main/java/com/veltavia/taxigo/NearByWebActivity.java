/*
 * Shows a server-hosted page about places near the current card's destination in a WebView. The
 * URL carries the destination latitude and longitude and the URL-encoded English destination
 * address from DataMgr's current card. A WebViewClient shows a loading dialog when a page starts
 * loading and closes it when the page finishes.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltavia.taxigo.utils.CommonHelper;
import com.veltavia.taxigo.utils.DataMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class NearByWebActivity extends Activity {
		
	public final int ON_PAGE_STARTED = 0;
	public final int ON_PAGE_FINISHED = 1;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ON_PAGE_STARTED:
					CommonHelper.showProgress(NearByWebActivity.this, 
							NearByWebActivity.this.getString(R.string.Loading));
					break;
				case ON_PAGE_FINISHED:
					CommonHelper.closeProgress();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_nearby);
		WebView webView = (WebView) findViewById(R.id.nearby_webview);
		// Uri.encode keeps spaces and punctuation in the address from breaking the query string;
		// the coordinates are added as plain doubles joined by a comma.
		String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=Portal&c=port&a=nearby&latlng="
				+ DataMgr.getInstance().sCurCard.destLan + "," + DataMgr.getInstance().sCurCard.destLog
				+ "&name=" + Uri.encode(DataMgr.getInstance().sCurCard.enDestAddr);
		webView.loadUrl(urlStr);// 设置要显示的网页的地址

		// Every page start opens the progress dialog and every page finish closes it, so pages the
		// user follows inside the WebView also show loading.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.v("", "123:onPageStarted()");
				CommonHelper.showProgress(NearByWebActivity.this, NearByWebActivity.this.getString(R.string.Loading));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.v("", "123:onPageFinished()");
				CommonHelper.closeProgress();
			}
			
		});
	}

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
