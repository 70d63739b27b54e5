/*
 * Shows a Baidu map with the device position taken from two separate sources. The platform
 * LocationManager is asked for GPS updates, and its last known GPS fix is kept in myLocation,
 * which the button and the map-loaded callback use to center the map. The Baidu LocationClient is
 * set to scan every 1000 ms and passes its fixes to MyLocationListenner. That listener updates the
 * map's location layer and centers the map on the first fix only. The radio group switches the
 * location marker between the default and a custom icon, and onDestroy stops both sources before
 * destroying the map view.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class LocationDemo extends Activity {
    // 定位相关
    LocationClient mLocClient;
    /**
     * Last known GPS fix, read once in getMyPostion. It is null when the device has none, and the
     * callbacks of ll only log without changing it.
     */
    public Location myLocation;
    
    
    /**
     * Set to NORMAL in onCreate and passed into each location-layer configuration that the radio
     * group applies.
     */
    private LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    MapView mMapView;
    BaiduMap mBaiduMap;
    

    // UI相关
    RadioGroup.OnCheckedChangeListener radioButtonListener;
    Button requestLocButton;
    /**
     * Cleared by the first fix that MyLocationListenner receives, so only that fix moves the map.
     */
    boolean isFirstLoc = true; // 是否首次定位

    
    /**
     * Registers ll for GPS updates spaced at least 2000 ms and 2 m apart, then reads the last
     * known GPS fix. The platform throws SecurityException if location permission is missing.
     */
    private void getMyPostion() {
    	String serviceName = Context.LOCATION_SERVICE;
    	LocationManager locationManager = (LocationManager)getSystemService(serviceName);
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 2, ll);
    	myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
  	}
    
    /**
     * Registered in getMyPostion and removed in onDestroy; each callback only writes a log line.
     */
    private LocationListener ll = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Log.v("", "123:onLocationChanged()");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("Location", "123:onProviderDisabled");  
			System.out.print("wwwww");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("Location", "123:onProviderEnabled");  
			System.out.print("eeeee");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Location", "123:onStatusChanged");  
			System.out.print("rrrr");
		}
    	
    };
   
    /**
     * Set on the map in onCreate; it only logs the start, progress and end of map status changes.
     */
    BaiduMap.OnMapStatusChangeListener mapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		
		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {
			Log.v("", "123:onMapStatusChangeStart");
		}
		
		@Override
		public void onMapStatusChange(MapStatus arg0) {
			Log.v("", "123:onMapStatusChange");
		}
		
		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
			Log.v("", "123:onMapStatusChangeFinish");
		}
	};
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        
        // button init
        requestLocButton = (Button) findViewById(R.id.button1);
        mCurrentMode = LocationMode.NORMAL;
        requestLocButton.setText("普通");
        
	   // Runs before the map is set up, so myLocation is already read when the map-loaded callback
	   // or a button tap needs it.
	   getMyPostion();
        // Button event.
        OnClickListener btnClickListener = new OnClickListener() {
            public void onClick(View v) {
            	Log.v("123", "123:normalBtnPress");
            	// no last known GPS position yet
            	if (myLocation == null) {
            		return;
            	}
            	Log.v("", "123:myLocation=" +
                       myLocation.getLatitude() +
                       "," + myLocation.getLongitude());
            	// Zooms to level 15, then issues a second animated update that pans to the GPS
            	// fix.
            	LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .zoomTo(15.0f);
                mBaiduMap.animateMapStatus(u);
                u = MapStatusUpdateFactory.newLatLng(latLng);
    		    mBaiduMap.animateMapStatus(u);
            }
        };
        requestLocButton.setOnClickListener(btnClickListener);
        
        RadioGroup group = (RadioGroup) this.findViewById(R.id.radioGroup);
        radioButtonListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each id is checked on its own; any other checked id leaves the marker unchanged.
				if (checkedId == R.id.defaulticon) {
					// 传入null则，恢复默认图标
					mCurrentMarker = null;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfigeration(
									mCurrentMode, true, null));
				}
				if (checkedId == R.id.customicon) {
					// 修改为自定义marker
					mCurrentMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.icon_geo);
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfigeration(
									mCurrentMode, true, mCurrentMarker));
				}

			}
		};
		group.setOnCheckedChangeListener(radioButtonListener);

        
        // 地图初始化
        mMapView = (MapView)findViewById(R.id.bmapView);
        
        mBaiduMap =mMapView.getMap();
        
        mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				Log.v("", "123:Maploaded");
				// The map can finish loading before any GPS fix exists; in that case it stays at
				// its default center.
				if (myLocation != null) {
					LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		    	    mBaiduMap.animateMapStatus(u);
				}
			}
		});
        
        mBaiduMap.setOnMapStatusChangeListener(mapStatusChangeListener);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListenner());
        // The client options turn GPS on, request bd09ll coordinates and set a scan every 1000 ms,
        // then start() begins delivering fixes.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    @Override
    protected void onPause() {
        // Passes the activity's pause and resume on to the MapView, which the Baidu SDK expects
        // alongside the activity's own lifecycle.
        mMapView.onPause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(ll);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Setting mMapView to null after destroying it makes MyLocationListenner ignore any fix
        // that arrives later.
        mMapView = null;
        super.onDestroy();
    }
    
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each fix updates the location layer, using its radius as accuracy and a fixed direction
         * of 100. Only the first fix also pans the map.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
        	Log.v("", "123:onReceiveLocation");
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        /**
         * POI results are only logged.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        	Log.v("", "123:onReceivePoi");
        }
    }
}
