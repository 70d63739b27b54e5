/*
 * Draws the driving route from the current card's current position to its destination on a Baidu
 * map. onCreate first builds the map with a destination marker and wires the buttons. It then
 * starts an asynchronous RoutePlanSearch driving search with this activity as listener.
 * onGetDrivingRouteResult later draws the first returned route through MyDrivingRouteOverlay and
 * fits the camera to it. mMap must therefore exist before the result arrives, and mSearch is
 * released in onDestroy.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class TaxiCardShowRouteMapActivity extends Activity implements OnGetRoutePlanResultListener{
	//declare the variables
	private MapView mMapView = null;
	private BaiduMap mMap = null;
		
	//Message values 
	public final int MSG_ZOOM_MAP = 10001;
	
	/**
	 * Hold the route line and overlay from the most recent successful driving result.
	 */
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	
						
	RoutePlanSearch mSearch = null;    // 搜索模块

	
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
		Log.v("", "234:TaxiCardShowRouteMapActivity:onCreate()");
		//取消标题
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taxicard_show_map);	
		
		// Must come before the search so that mMap exists when the result callback draws on it.
		initMap();
		initMapBtn();
		initBackBtn();
		
		// 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        
		CardItem mCard = DataMgr.getInstance().sCurCard;
        // Both nodes are plain coordinates from the card, with no city or place-name lookup.
        PlanNode stNode = PlanNode.withLocation(new LatLng(mCard.hereLan, mCard.hereLog));
        PlanNode enNode = PlanNode.withLocation(new LatLng(mCard.destLan, mCard.destLog));
		// The search is asynchronous, and its answer arrives in onGetDrivingRouteResult.
		mSearch.drivingSearch(new DrivingRoutePlanOption()
				.from(stNode).to(enNode));
	}
	
	@SuppressWarnings("deprecation")
	private void initMap() {
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.taxicardshowmap_rl);
		CardItem mCard = DataMgr.getInstance().sCurCard;
		LatLng p = new LatLng(mCard.destLan,mCard.destLog);

		BaiduMapOptions opt = new BaiduMapOptions();
		opt.mapStatus(new MapStatus.Builder().target(p).build());
		mMapView = new MapView(this,opt);
		mMap = mMapView.getMap();
		mMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			public void onMapLoaded() {
				Log.v("", "123:Maploaded");
			}
		});

		// The destination marker is placed at once, so it shows whether or not a route result
		// arrives.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
		OverlayOptions option1 = new MarkerOptions().position(p).icon(bitmap);
		mMap.addOverlay(option1);
		
		rl.addView(mMapView);
		
		
		// Runs after the view has been created and added, so the MapView's own child views can be
		// scanned.
		hideMapZoomControl();
	}
	
	/**
	 * Checks only the MapView's direct children and makes any ZoomControls invisible. INVISIBLE
	 * keeps the control's layout space, unlike GONE.
	 */
	private void hideMapZoomControl() {
		int count = mMapView.getChildCount();
		for(int i=0; i<count; i++) {
			View child = mMapView.getChildAt(i);
			if(child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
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
		// mSearch is always created in onCreate, so it can be destroyed here without a null check.
		mSearch.destroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null result or any error code shows the toast and returns, so the code below only sees
        // NO_ERROR results.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, getString(R.string.NotFindDriveRoute), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有歧义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first of the returned route lines is drawn.
            route = result.getRouteLines().get(0);
            DrivingRouteOvelray overlay = new MyDrivingRouteOverlay(mMap);
            routeOverlay = overlay;
            // Registering the overlay as the marker click listener routes taps on its markers to
            // it.
            mMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // Moves the camera so that the whole route fits on screen.
            overlay.zoomToSpan();
        }	
	}

	/**
	 * Only driving searches are issued here, so transit and walking results are not handled.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		
	}
	
	/**
	 * Replaces the route overlay's start and end icons with the app's drawables. The end icon
	 * matches the destination marker added in initMap.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOvelray {        
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
        }
    }	
}
