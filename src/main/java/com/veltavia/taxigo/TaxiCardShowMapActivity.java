/*
 * Shows the current card's destination on a Baidu map. onCreate reads the card from the DataMgr
 * singleton, decides whether a current position exists, and builds a MapView centred on the
 * destination with one marker before adding it to the layout. A Timer, started only when a current
 * position exists, posts MSG_ZOOM_MAP every 300 ms to mHandler, which calls zoomMap on the main
 * thread. The guide button passes the destination to an external map app through a geo URI. The
 * lifecycle overrides forward resume, pause and destroy to the MapView and the two analytics
 * libraries.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class TaxiCardShowMapActivity extends Activity {
	//declare the variables
	private MapView mMapView = null;
	private BaiduMap mMap = null;
	private double minLan = 0;
	private double maxLan = 0;
	private double minLog = 0;
	private double maxLog = 0;	
	private int mapZoom = 16;
	private int screenWidth = 0;
	private int screenHeight = 0;
	//Message values 
	public final int MSG_ZOOM_MAP = 10001;
	
	private Timer timer = null;
	
	//判断只显示目的地地图
	private boolean onlyDisplayDest = false;
	
	/**
	 * Created during field initialisation on the main thread, so messages posted from the Timer's
	 * background thread are handled on the UI thread, where map calls must run.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ZOOM_MAP:
				zoomMap();
				break;
			default:
				break;
			}
		}		
	};
	
	/**
	 * The first run comes 300 ms after start, then one every 300 ms. A tick posts only once the
	 * map view has a non-zero height, that is, after layout. The timer keeps running until
	 * onDestroy cancels it.
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				if(mMapView.getHeight()!=0){
					Message msg = new Message();
					msg.what = MSG_ZOOM_MAP;
					mHandler.sendMessage(msg);	
				}
			}
		};
		timer.scheduleAtFixedRate(task, 300, 300);
	}
	
	/**
	 * The "min" fields get the current position and the "max" fields get the destination, with no
	 * sorting, so minLan can be larger than maxLan.
	 */
	private void getMaxMinLanLog() {
		maxLan = DataMgr.getInstance().sCurCard.destLan;
		minLan = DataMgr.getInstance().sCurCard.hereLan;
		maxLog = DataMgr.getInstance().sCurCard.destLog;
		minLog = DataMgr.getInstance().sCurCard.hereLog;
		// When both current coordinates are below 0.001, for example (0.0, 0.0), the current
		// position counts as absent, and onCreate then skips starting the timer.
		if(minLan<0.001&&minLog<0.001)
			onlyDisplayDest = true;
	}
	
	private void initMapBtn() {
		Button mapBtn = (Button)findViewById(R.id.taxicardshowmap_btn_guide);
		mapBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View view) {					
				//取得mUri，取得mIntent，启动系统地图
				String str = "geo:"+DataMgr.getInstance().sCurCard.destLan+","+DataMgr.getInstance().sCurCard.destLog+"?q="+Uri.encode(DataMgr.getInstance().sCurCard.destLanguageName);
				Uri mUri = Uri.parse(str);
				Intent mIntent = new Intent(Intent.ACTION_VIEW,mUri);
				startActivity(mIntent);
			}
		});
	}
	
	private void initBackBtn() {
		Button backBtn = (Button)findViewById(R.id.taxicardshowmap_btn_back);
		backBtn.setOnClickListener(new OnClickListener() {		
			public void onClick(View view) {					
				//调用finish()方法
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		//取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taxicard_show_map);	
		
		// Runs before the timer check because it sets onlyDisplayDest, which decides whether
		// startTimer is called.
		getMaxMinLanLog();
		initMapBtn();
		initBackBtn();
		if(onlyDisplayDest==false)
			startTimer();	
		getScreenWidthHeight();		
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.taxicardshowmap_rl);
		CardItem mCard = DataMgr.getInstance().sCurCard;
		LatLng p = new LatLng(mCard.destLan,mCard.destLog);

		BaiduMapOptions opt = new BaiduMapOptions();
		opt.mapStatus(new MapStatus.Builder().target(p).build());
		mMapView = new MapView(this,opt);
		mMap = mMapView.getMap();
		// Once the tiles have loaded, the camera animates to zoom 15 around the destination target
		// set in the options.
		mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			public void onMapLoaded() {
				Log.v("", "123:Maploaded");
				MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15.0f);
				mMap.animateMapStatus(u);
			}
		});

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		OverlayOptions option1 = new MarkerOptions().position(p).icon(bitmap);
		mMap.addOverlay(option1);
		
		// The map view is built in code rather than from the layout, so it appears only once it is
		// added to this container.
		rl.addView(mMapView);
	}
	
	private void getScreenWidthHeight() {
		// 获取屏幕分辨率       
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);         
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels; 
	}
	
	private void initMap() {
	}
	
	private Point MakePoint(int x,int y) {
		Point point = new Point();
		point.x = x;
		point.y = y;
		return point;
	}
	
	public void onLocationChanged(double latitude, double longitude, String strTitle) {
	}

	private void zoomMap() {
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView must receive the activity's lifecycle calls to pause and resume its
		// rendering.
		mMapView.onResume();
		Mofang.onResume(this);
		MobclickAgent.onResume(this);//统计方式：在onResume()里
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		Mofang.onPause(this);
		MobclickAgent.onPause(this);//统计方式：在onPause()里
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Stops the timer's background thread so it no longer posts messages after the activity is
		// gone.
		if(timer!=null)
			timer.cancel();
	}	
}
