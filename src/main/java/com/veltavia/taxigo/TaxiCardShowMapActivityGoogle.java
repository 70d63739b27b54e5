/*
 * Google Maps version of the destination map screen. onCreate reads DataMgr.hasCurPosition to
 * decide whether only the destination is shown, then builds a MapView with an initial camera and
 * forwards onCreate to it. initMap then sets gestures and calls onLocationChanged to place the
 * markers. With a current position, the camera is centred between the two points, and a 300 ms
 * Timer repeatedly posts MSG_ZOOM_MAP so that zoomMap steps the zoom out one level at a time until
 * both points fit, then cancels the timer. mapZoom, the min/max coordinates and the screen size
 * are the state these steps share.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class TaxiCardShowMapActivityGoogle extends Activity {
	//declare the variables
	private MapView mMapView = null;
	private GoogleMap mMap = null;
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
	 * Built on the main thread at field initialisation, so zoomMap, though triggered from the
	 * Timer thread, runs on the UI thread.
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
	 * Ticks post only after the map view has a height, so zoomMap never projects screen corners
	 * before layout. The timer is stopped either in zoomMap once the points fit or in onDestroy.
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
	 * "min" holds the current position and "max" holds the destination. The values are not
	 * ordered, which is why zoomMap compares absolute differences.
	 */
	private void getMaxMinLanLog() {
		maxLan = DataMgr.getInstance().sCurCard.destLan;
		minLan = DataMgr.getInstance().sCurCard.hereLan;
		maxLog = DataMgr.getInstance().sCurCard.destLog;
		minLog = DataMgr.getInstance().sCurCard.hereLog;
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
		
		initMapBtn();
		initBackBtn();
		// Must run before startTimer and before the camera is chosen, since both depend on
		// onlyDisplayDest.
		if(DataMgr.hasCurPosition==false)
			onlyDisplayDest = true;
		getMaxMinLanLog();
		if(onlyDisplayDest==false)
			startTimer();	
		getScreenWidthHeight();
				
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.taxicardshowmap_rl);
		GoogleMapOptions options = new GoogleMapOptions();
		options.mapType(GoogleMap.MAP_TYPE_NORMAL);
		if(onlyDisplayDest) {
			// CameraPosition takes target, zoom, tilt and bearing, so the map opens at zoom 14,
			// untilted, rotated to a bearing of 112.5 degrees.
			options.camera(new CameraPosition(new LatLng(maxLan, maxLog),
					14,	0,	112.5f));
		} else {
			//设置初始中心位置
			options.camera(new CameraPosition(new LatLng(DataMgr.defaultLat, DataMgr.defaultLng),
					14,	0,	112.5f));
		}
		mMapView = new MapView(this,options);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
												  ViewGroup.LayoutParams.FILL_PARENT);	
		mMapView.setLayoutParams(param);
		rl.addView(mMapView);
		// The Google MapView needs its onCreate forwarded before initMap calls getMap on it.
		mMapView.onCreate(icicle);
		initMap();
	}
	
	private void getScreenWidthHeight() {
		// 获取屏幕分辨率       
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);         
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels; 
	}
	
	@SuppressWarnings("deprecation")
	private void initMap() {
		mMap = mMapView.getMap();
		UiSettings us = mMap.getUiSettings();
		us.setZoomControlsEnabled(false);
		us.setZoomGesturesEnabled(true);
		us.setScrollGesturesEnabled(true);
		us.setCompassEnabled(false);
		us.setRotateGesturesEnabled(true);
		us.setTiltGesturesEnabled(true);
		
		// The result is only logged and does not change what happens next.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		Log.d("", "status="+status);
 
		CardItem mCard = DataMgr.getInstance().sCurCard;
		// Passes the destination. onLocationChanged uses these values for the destination marker
		// only in the two-point case.
		onLocationChanged(mCard.destLan, mCard.destLog, mCard.destName);
	}
	
	private Point MakePoint(int x,int y) {
		Point point = new Point();
		point.x = x;
		point.y = y;
		return point;
	}
	
	/**
	 * In the destination-only branch, the camera and marker use maxLan/maxLog rather than the
	 * latitude and longitude parameters. Only the two-point branch places its destination marker
	 * from the parameters.
	 */
	public void onLocationChanged(double latitude, double longitude, String strTitle) {
		LatLng mLatLng = new LatLng(maxLan, maxLog);
		try {
			// If Google Play services are not available, the activity finishes before any marker
			// is added.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.d("bglv", "You must update Google Maps.");
			finish();
			return;
		}
		
		if(onlyDisplayDest) {
			CameraUpdate center = CameraUpdateFactory.newLatLng(mLatLng);
			mMap.moveCamera(center);
			//显示标注信息			
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
			mMap.addMarker(new MarkerOptions()
            .position(mLatLng)
            .title(strTitle)
            .icon(bitmap));			
		} else {
			
			// Midpoint centring: for example, here (31.0, 121.0) and destination (31.2, 121.4)
			// give the centre (31.1, 121.2).
			mLatLng = new LatLng( (minLan+maxLan)/2, (minLog+maxLog)/2 );
			CameraUpdate center = CameraUpdateFactory.newLatLng(mLatLng);
			mMap.moveCamera(center);
			//显示标注信息			
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(mapZoom);
			// The animation starts from mapZoom, initially 16. zoomMap lowers it from there.
			mMap.animateCamera(zoom);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
			mMap.addMarker(new MarkerOptions()
            .position(new LatLng(latitude,longitude))
            .title(strTitle)
            .icon(bitmap));
			
			//显示自己当前位置
			LatLng latLng = new LatLng(DataMgr.getInstance().sCurCard.hereLan,DataMgr.getInstance().sCurCard.hereLog);
			BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
			mMap.addMarker(new MarkerOptions()
	        .position(latLng)
	        .title("MyPosition")
	        .icon(bitmap1));
			//拉远地图
			zoomMap();  
		}
	}
	
	/**
	 * Projects the screen's top-left corner and the point (screenWidth, screenHeight-200) to
	 * coordinates, then compares the visible span with the span between the two positions. Each
	 * lower zoom level roughly doubles the visible span. For example, if 0.05° of latitude is
	 * visible at 16 and the points are 0.15° apart, then 16 steps to 15 (0.1°), 15 steps to 14
	 * (0.2°), and the next tick cancels the timer.
	 */
	private void zoomMap() {
		
		Projection proj = mMap.getProjection();
		// A null projection skips this tick, and the next tick tries again.
		if(proj!=null) {
			LatLng leftUp = proj.fromScreenLocation(MakePoint(0, 0));
			//判断屏幕高度按减去200像素算
			LatLng rightDown = proj.fromScreenLocation(MakePoint(screenWidth, screenHeight-200));
			double latDelta = Math.abs(rightDown.latitude-leftUp.latitude);
			double logDelta = Math.abs(rightDown.longitude-leftUp.longitude);
			// The timer stops only when both the latitude and the longitude spans exceed the gap
			// between the points.
			if(latDelta>Math.abs(maxLan-minLan) && logDelta>Math.abs(maxLog-minLog)) {
				if(timer!=null) {
					timer.cancel();
					// Nulled so that onDestroy finds no timer left to cancel.
					timer = null;
				}
			} else {
				mapZoom--;
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(mapZoom);
				mMap.animateCamera(zoom);
			}
		}

	}	

	@Override
	protected void onResume() {
		super.onResume();
		// The Google MapView must receive resume and pause to manage its rendering and resources.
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
		// Stops the timer thread if zoomMap has not already cancelled it.
		if(timer!=null)
			timer.cancel();
	}	
}
