/*
 * Lets the user search for a destination, pick it on a map and save it as a taxi card. A query
 * from the system search UI arrives in onNewIntent and is sent to the server on a worker thread,
 * and the reply fills the address list. Picking an entry copies it into DataMgr's shared current
 * card, then starts a language lookup and a coordinate conversion; the taxi-card button appears
 * once the converted point returns. That button fetches the translated address, saves the card and
 * opens TaxiCardActivityBaidu. Worker threads report only through mHandler, which does all UI and
 * map work on the main thread.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.veltavia.taxigo.net.AdamResponseData;
import com.veltavia.taxigo.net.AddressItem;
import com.veltavia.taxigo.net.HttpHandler;
import com.veltavia.taxigo.net.ResponseDataException;
import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.CommonHelper;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Labels for the list's first adapter; updateList swaps in mAdapter before the list is ever
	 * shown.
	 */
	private static final String[] array = {"Rate this App", "Share", "Remove search history", "About"};
	/**
	 * Message codes that the worker threads send to mHandler, each request having a success and a
	 * failure code.
	 */
	public final int MSG_GET_RIGHT_BAIDUPOS = 10001;
	public final int MSG_GET_RIGHT_BAIDUPOS_FAIL = 10002;	
	public final int MSG_VIEW_LOCATIONLATLNG = 10003;
	public final int MSG_VIEW_LOCATIONLATLNG_FAIL = 10004;
	public final int MSG_GET_DST_ADDR_FAIL = 10005;
	public final int MSG_GET_DST_ADDR_COMPLETE = 10006;
	public final int MSG_GET_RIGHT_DST_BAIDUPOS = 10007;
	public final int MSG_GET_RIGHT_DST_BAIDUPOS_FAIL = 10008;
	/**
	 * Channel id from 1 to 5, set by the dialog choice or parsed back from the stored flag before
	 * sendKnowChannelId reads it.
	 */
	private int mKnowChannelId;
	public ListView addressesListView = null;
	/** The search's reply, which the address list shows; the other requests keep theirs local. */
	public AdamResponseData responseData = null;
	MyAdapter mAdapter = null;
	public Location curLocation = null;
	
	/**
	 * Starts as "CN", but getDstLanguageByReferrence sets it to null before every lookup, so
	 * getDstAddr sees null until a lookup succeeds.
	 */
	public String destLanguage = "CN";
	/** Looks up destLanguage for the picked address, which stays null if that fails. */
	private Thread langThread;
	
	//百度地图
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    public MyLocationListenner myListener = new MyLocationListenner();
    
    public Location myLocation;    
    LocationClient mLocClient;
    /**
     * True until the first location fix arrives; it decides whether to center the map and whether
     * a search sends the current position.
     */
    boolean isFirstLoc = true;
    
    /**
     * Holds the search text from onNewIntent and is then overwritten with the picked entry's
     * reference; the worker threads read it only when they run.
     */
    private String query;
    
	Button taxicardBtn;
	Button searchBtn;
	RelativeLayout searchRl;
	ImageButton layer_Btn;
	
	ImageButton pointwhat_Btn;
	ImageButton loction_Btn;
	
	TextView searchHintTv;

	@Override
	public void onBackPressed() {
		// While the result list is open, Back only closes it, and a second Back leaves the
		// activity.
		if (addressesListView.getVisibility() == View.VISIBLE) {
			/// 如果列表是显示的，则隐藏列表
			addressesListView.setVisibility(View.INVISIBLE);
		} else {
			finish();
		}
	}
	
	/**
	 * Posts the picked destination's stored coordinates to the server's gcj2bd conversion and
	 * replies with MSG_GET_RIGHT_DST_BAIDUPOS, carrying a LatLng in obj. URI, network and parse
	 * errors all send the _FAIL code instead, so the progress dialog shown here is always closed
	 * by mHandler.
	 */
	private void getDstBaiduPos() {
		CommonHelper.showProgress(this, getString(R.string.Loading));
		new Thread(new Runnable() {
    		
            @SuppressWarnings("finally")
			@Override
            public void run() {
                try {
                	// Reads destLan and destLog from the shared card, which the list click has
                	// just filled in.
                	String urlStr = BuildConfig.COORDS + "/gcj2bd.aspx?lat=" + DataMgr.getInstance().sCurCard.destLan 
                			+ "&lng=" + DataMgr.getInstance().sCurCard.destLog;
            		
                    HttpHandler httpHandler = new HttpHandler(new URI(urlStr));
                    try {
                    	
            			String responseStr = httpHandler.executeStringResponse();
            			AdamResponseData responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_BAIDU_POS);
            			
            			Message msg = new Message();
            			msg.what = MSG_GET_RIGHT_DST_BAIDUPOS;
            			msg.obj = new LatLng(responseData.baiduPosLat, responseData.baiduPosLng);
            			mHandler.sendMessage(msg);
            			
                    } catch(ResponseDataException e) {
                    	e.printStackTrace();
                    	Log.e("", "123:ResponseDataException");
                    	Message msg = new Message();
            			msg.what = MSG_GET_RIGHT_DST_BAIDUPOS_FAIL;
            			mHandler.sendMessage(msg);	
                  
                    }
            		
                } catch (URISyntaxException e) {
                	Log.e("", "123:URISyntaxException");
                    e.printStackTrace();
                    Message msg = new Message();
        			msg.what = MSG_GET_RIGHT_DST_BAIDUPOS_FAIL;
        			mHandler.sendMessage(msg);
                }catch (IOException e) {
                	Log.e("", "123:IOException");
                	e.printStackTrace();
                	Message msg = new Message();
        			msg.what = MSG_GET_RIGHT_DST_BAIDUPOS_FAIL;
        			mHandler.sendMessage(msg);
                } 
            }
            
        }).start();
	}
	
	/**
	 * Same round trip as getDstBaiduPos, but it converts myLocation through transgpsbd and answers
	 * with MSG_GET_RIGHT_BAIDUPOS. myLocation must be set before the call, because the worker
	 * thread reads it without a check.
	 */
	private void getRightBaiduPos() {
		CommonHelper.showProgress(this, getString(R.string.Loading));
		new Thread(new Runnable() {
    		
            @SuppressWarnings("finally")
			@Override
            public void run() {
                try {
                	String urlStr = BuildConfig.COORDS + "/transgpsbd.aspx?lat=" + myLocation.getLatitude()  
                			+ "&lng=" + myLocation.getLongitude();
            		
                    HttpHandler httpHandler = new HttpHandler(new URI(urlStr));
                    try {
                    	
            			String responseStr = httpHandler.executeStringResponse();
            			AdamResponseData responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_BAIDU_POS);
            			
            			Message msg = new Message();
            			msg.what = MSG_GET_RIGHT_BAIDUPOS;
            			Log.v("", "123:gcj2bd lat=" + responseData.baiduPosLat + ", Lng=" + responseData.baiduPosLng);
            			msg.obj = new LatLng(responseData.baiduPosLat, responseData.baiduPosLng);
            			mHandler.sendMessage(msg);
                    } catch(ResponseDataException e) {
                    	e.printStackTrace();
                    	Log.e("", "123:ResponseDataException");
                    	Message msg = new Message();
            			msg.what = MSG_GET_RIGHT_BAIDUPOS_FAIL;
            			mHandler.sendMessage(msg);	
                  
                    }
            		
                } catch (URISyntaxException e) {
                	Log.e("", "123:URISyntaxException");
                    e.printStackTrace();
                    Message msg = new Message();
        			msg.what = MSG_GET_RIGHT_BAIDUPOS_FAIL;
        			mHandler.sendMessage(msg);
                }catch (IOException e) {
                	Log.e("", "123:IOException");
                	e.printStackTrace();
                	Message msg = new Message();
        			msg.what = MSG_GET_RIGHT_BAIDUPOS_FAIL;
        			mHandler.sendMessage(msg);
                } 
            }
            
        }).start();
	}
	
    /**
     * Scans only the map view's direct children and hides every ZoomControls among them; nested
     * controls stay as they are.
     */
    private void hideMapZoomControl() {
    	int childCount = mMapView.getChildCount();
    	View zoom = null;
    	for(int i = 0; i < childCount; i++) {
    		View child = mMapView.getChildAt(i);
    		if (child instanceof ZoomControls) {
    		    zoom = child;
    		    zoom.setVisibility(View.INVISIBLE);
    		}
    	}  
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLoc = true;
		Mofang.enableCrashCollector(this);
		MobclickAgent.updateOnlineConfig(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view has to be set before initView, because initView looks up every view by
		// id.
		setContentView(R.layout.activity_main);

		mAdapter = new MyAdapter(this);
		initView();


        // 获取地图控件引用  

		initBaiduMap();
	}
	
    /**
     * Uses the stored flag to decide whether to ask the user. "ok" means the answer was sent or
     * declined, so nothing happens. Any other non-empty value is a channel id whose send never got
     * confirmed, so it is resent without asking. Null or empty shows the dialog.
     */
    private void showChannelAlert() {
		String str = Common.getSendKnowChannelIdFlag(this);
		Log.v("", "123:str="+str+",len="+str.length());
		if(str != null) {
			if( str.equalsIgnoreCase("ok") ) {
				return;
			} else if( str.length() > 0) {
				mKnowChannelId = Integer.parseInt(str);
				sendKnowChannelId();
				return;
			}
		}  
		
		final String[] channels = {getString(R.string.Bar), getString(R.string.Restaurant) 
				, getString(R.string.YoungHotel), getString(R.string.FriendRefer), getString(R.string.Other)};
    	Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.KnowChannelHint))
				.setItems(channels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dialog rows are 0-based and ids are 1-based, so tapping the second row,
						// Restaurant, gives which=1 and sends id 2.
						mKnowChannelId = which+1;
						sendKnowChannelId();
					}
				}).setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel stores "ok", so the dialog is not shown again.
						Common.setSendKnowChannelIdFlag(MainActivity.this, "ok");
					}
				}).create();
    	alertDialog.show();
	}
	
	private void sendKnowChannelId() {
		// The id is stored before the request, so a failed send leaves a number that
		// showChannelAlert retries next time.
		Common.setSendKnowChannelIdFlag(MainActivity.this, ""+mKnowChannelId);
		new Thread(new Runnable() {
    		
            @SuppressWarnings("finally")
			@Override
            public void run() {
                try {
                	
                	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                	String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=addDownloadWay&id="+mKnowChannelId+"&platform=android&device_id="+tm.getDeviceId();
                    HttpHandler httpHandler = new HttpHandler(new URI(urlStr));
                    try {
                    	
                    	String responseStr = httpHandler.executeStringResponse();
                    	Log.v("", "123:"+responseStr);
            			AdamResponseData responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_KNOW_CHANNEL);
            			
            			// The flag becomes "ok" only when the server confirms; a false reply or an
            			// exception leaves the id in place for a retry.
            			if(responseData.getRet() == true) {
            				Common.setSendKnowChannelIdFlag(MainActivity.this, "ok");
            				Log.e("", "123:send ok");
            			} else {
            				Log.e("", "123:send failed");
            			}
            			
                    } catch(ResponseDataException e) {
                    	e.printStackTrace();
                    	Log.e("", "123:ResponseDataException");
                    }
            		
                } catch (URISyntaxException e) {
                	Log.e("", "123:URISyntaxException");
                    e.printStackTrace();
                }catch (IOException e) {
                	Log.e("", "123:IOException");
                	e.printStackTrace();
                } 
            }
            
        }).start();
	}
	
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.main_mapview);
        // 获取地图引用  		
        mBaiduMap = mMapView.getMap();
        hideMapZoomControl();
        // 开启地图的定位图层  
        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化  
        mLocClient = new LocationClient(this);  
        // The listener must be registered before start() so that it receives the first fix.
        mLocClient.registerLocationListener(myListener);  
        LocationClientOption option = new LocationClientOption();  
        option.setOpenGps(true);// 打开gps  
        // Asks for bd09ll coordinates, so the fixes can go straight onto the map; the scan span
        // asks for a fix every 1000 ms.
        option.setCoorType("bd09ll"); // 设置坐标类型  
        option.setScanSpan(1000);  
        mLocClient.setLocOption(option);  
        mLocClient.start(); 
	}
	
	private void getAllViews() {
		searchHintTv = (TextView) findViewById(R.id.main_tv_searchhint);
		searchBtn = (Button) findViewById(R.id.main_btn_search);
		searchRl = (RelativeLayout) findViewById(R.id.main_rl_search);
		taxicardBtn = (Button) findViewById(R.id.main_btn_taxicard);
		
		addressesListView = (ListView) findViewById(R.id.main_listView);
	}

	private void initView() {
		getAllViews();
		
		// 设置透明，方便使用searchRl实现的伪输入框
		searchBtn.setBackgroundColor(Color.TRANSPARENT);
		// Stays hidden until a picked destination has been converted in
		// MSG_GET_RIGHT_DST_BAIDUPOS.
		taxicardBtn.setVisibility(View.INVISIBLE);
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSearchRequested();
			}
		});
		
		taxicardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the overlays and temporary files left by earlier cards, then fetches the
				// translated address. The button is hidden again so that a second tap cannot start
				// another request.
				mBaiduMap.clear();
				FileMgr.clearTmpFiles();
				getDstAddr();
				taxicardBtn.setVisibility(View.INVISIBLE);
			}
		});


		// The list stays hidden until updateList swaps in mAdapter and shows it, so clicks only
		// come in while mAdapter is set and arg2 indexes responseData.addresses.
		addressesListView.setVisibility(View.INVISIBLE);
		addressesListView.setBackgroundColor(Color.WHITE);
		addressesListView.setAdapter(getSimpleAdapter(array));
		addressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				addressesListView.setVisibility(View.INVISIBLE);
				
				AddressItem lAdamDestAddress = responseData.addresses.get(arg2);
				
				// Both address fields start as the search result's address; getDstAddr later
				// replaces chineseDestAddr and destLanguageName with the server's translation.
				DataMgr.getInstance().sCurCard.enDestAddr = lAdamDestAddress.address;
				DataMgr.getInstance().sCurCard.chineseDestAddr = lAdamDestAddress.address;
				DataMgr.getInstance().sCurCard.destLan = lAdamDestAddress.lat;
				DataMgr.getInstance().sCurCard.destLog = lAdamDestAddress.lng;
				DataMgr.getInstance().sCurCard.destName = lAdamDestAddress.name;
				DataMgr.getInstance().sCurCard.destLanguageName = lAdamDestAddress.name;

		        MapStatusUpdate u = MapStatusUpdateFactory
		                .zoomTo(17);
		        mBaiduMap.animateMapStatus(u);
		        
		        // query must hold the reference before the lookup starts, because the lookup
		        // thread reads the field when it runs.
		        query = lAdamDestAddress.reference;
		        getDstLanguageByReferrence();
				
				// The language lookup and the coordinate conversion run at the same time; only the
				// conversion drives the UI, and getDstAddr later waits on the lookup.
				getDstBaiduPos();
			}
		});
	}
	
	private void showMyPositionOnMap() {
		// Centers the map on the current position stored in the card, without adding a marker.
		LatLng ll = new LatLng(DataMgr.getInstance().sCurCard.hereLan, DataMgr.getInstance().sCurCard.hereLog);  
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * Wraps each string in a one-key map under "str", which the adapter binds to
	 * settinglistitem_tv in setting_list_item.
	 */
	private SimpleAdapter getSimpleAdapter(String[] strs) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for( String str : strs ) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("str", str);
			listItem.add(map);
		}
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, // 数据来源
				R.layout.setting_list_item,
				new String[] {"str" }, 
				new int[] { R.id.settinglistitem_tv});
		
		return listItemAdapter;
	}

	private void getDstLanguageByReferrence() {
		// Clearing the value first lets getDstAddr tell a failed or unfinished lookup from a stale
		// result.
		destLanguage = null;
		langThread = new Thread(new Runnable() {

			@SuppressWarnings("finally")
			@Override
			public void run() {
				try {
					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=detail&reference=" + query;
					HttpHandler httpHandler = new HttpHandler(new URI(urlStr));
					try {
						String responseStr = httpHandler.executeStringResponse();

						AdamResponseData responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_DETAIL);
						// Written from the worker thread; getDstAddr's join on langThread is what
						// makes it visible to that thread.
						destLanguage = responseData.getCountryStr();
						Log.v("", "998:destLanguage="+destLanguage);
						
					} catch (ResponseDataException e) {
						e.printStackTrace();
						Log.e("", "123:ResponseDataException");
					}

				} catch (URISyntaxException e) {
					Log.e("", "123:URISyntaxException");
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("", "123:IOException");
					e.printStackTrace();
				}
			}

		});
		langThread.start();
	}
	
	/**
	 * Requests the picked place's details in destLanguage and stores the formatted address and
	 * local name on the current card. It only runs after a destination was picked, since the
	 * taxi-card button is shown only then, so langThread is always set.
	 */
	private void getDstAddr() {
		CommonHelper.showProgress(this, getString(R.string.Loading));
		new Thread(new Runnable() {
			@SuppressWarnings("finally")
			@Override
			public void run() {
				try {
					// The card comes in the destination's language, so wait for its lookup.
					langThread.join();
					if (destLanguage == null) {
						// Raising IOException sends a failed lookup down the shared failure path,
						// which posts MSG_GET_DST_ADDR_FAIL.
						throw new IOException("No destination language");
					}
					String str = "&" + "reference=" + query;
					str += "&" + "code=" + destLanguage;
					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=detail&" + str;
										
					Log.v("", "998:urlStr="+urlStr);
										
					HttpHandler httpHandler = new HttpHandler(new URI(urlStr));
					try {
						String responseStr = httpHandler.executeStringResponse();
						
						AdamResponseData responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_TRANS);
						DataMgr.getInstance().sCurCard.chineseDestAddr = responseData.getFormatedAddr();
						DataMgr.getInstance().sCurCard.destLanguageName = responseData.getDstLanguageName();
						
						Message msg = new Message();
						msg.what = MSG_GET_DST_ADDR_COMPLETE;
						mHandler.sendMessage(msg);

					} catch (ResponseDataException e) {
						e.printStackTrace();
						Log.e("", "123:ResponseDataException");
						Message msg = new Message();
						msg.what = MSG_GET_DST_ADDR_FAIL;
						mHandler.sendMessage(msg);
					}

				} catch (URISyntaxException e) {
					Log.e("", "123:URISyntaxException");
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_GET_DST_ADDR_FAIL;
					mHandler.sendMessage(msg);
				} catch (IOException | InterruptedException e) {
					Log.e("", "123:IOException");
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_GET_DST_ADDR_FAIL;
					mHandler.sendMessage(msg);
				}
			}

		}).start();
	}
	
	/**
	 * Builds a trans request for a coordinate pair in destLanguage. For example, latitude 39.9,
	 * longitude 116.4 and "CN" give "…a=trans&zb=39.9,116.4&sensor=true&code=CN".
	 */
	public String getHttpStrByLoc(double latitude, double longitude) {
		String httpRequestStr = BuildConfig.SERVER + "/taxiCard/index.php?m=Portal&c=port&a=trans&";

		httpRequestStr += "zb=" + latitude + "," + longitude;
		
		httpRequestStr += "&sensor=true&code="+destLanguage;

		Log.v("", "123:httpRequest="+httpRequestStr);
		
		return httpRequestStr;
	}
	
	
	/**
	 * Inserts a fixed entry into the search history and logs the size and every entry, to check
	 * DataMgr's history list.
	 */
	public void testSearchHistory() {
		DataMgr.getInstance().insertSearchItem(getApplicationContext(), "清华");
		Log.v("", "111:size="+DataMgr.getInstance().searchHistoryArray.size());
		for( String str : DataMgr.getInstance().searchHistoryArray) {
			Log.v("", "111:"+str);
		}
	}
	
	/**
	 * Created as a field of the activity, so it belongs to the main thread's looper; the worker
	 * threads never touch views and send these codes instead.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_RIGHT_BAIDUPOS:
				CommonHelper.closeProgress();
				LatLng point = (LatLng) msg.obj;
				// Stores the converted point as the current position and adds a marker without
				// clearing the map, so earlier overlays stay.
				DataMgr.getInstance().sCurCard.hereLan = point.latitude;
				DataMgr.getInstance().sCurCard.hereLog = point.longitude;
				
				LatLng ll = new LatLng(point.latitude, point.longitude);
				// 构建Marker图标  
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
				// 构建MarkerOption，用于在地图上添加Marker  
				OverlayOptions option1 = new MarkerOptions()  
				    .position(ll)  
				    .icon(bitmap);
				mBaiduMap.addOverlay(option1); 
				break;
				
			case MSG_GET_RIGHT_DST_BAIDUPOS:
				CommonHelper.closeProgress();
				Toast.makeText(MainActivity.this, "success!", Toast.LENGTH_SHORT).show();
				Log.v("", "123:get dst bidu pos success!");
				
				// Only a successful conversion shows the taxi-card button, and the converted point
				// replaces the card's destination before it is drawn.
				taxicardBtn.setVisibility(View.VISIBLE);
				point = (LatLng) msg.obj;
				DataMgr.getInstance().sCurCard.destLan = point.latitude;
				DataMgr.getInstance().sCurCard.destLog = point.longitude;
				onLocationChanged(point.latitude, point.longitude, DataMgr.getInstance().sCurCard.destName);
				Log.v("", "123:zoomOUt");
				
				break;
			case MSG_GET_RIGHT_DST_BAIDUPOS_FAIL:
				CommonHelper.closeProgress();
				Toast.makeText(MainActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
				Log.v("", "123:get dst bidu pos failed!");
				// On failure the destination is still drawn at its unconverted coordinates, but
				// the button stays hidden, so no card can be made from this pick.
				onLocationChanged(DataMgr.getInstance().sCurCard.destLan, DataMgr.getInstance().sCurCard.destLog, DataMgr.getInstance().sCurCard.destName);
				
				break;
			case MSG_GET_RIGHT_BAIDUPOS_FAIL:
				CommonHelper.closeProgress();
				
				// Falls back to the stored current position for the marker.
				LatLng ll1 = new LatLng(DataMgr.getInstance().sCurCard.hereLan, DataMgr.getInstance().sCurCard.hereLog);
				
				// 构建Marker图标  
				BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
				// 构建MarkerOption，用于在地图上添加Marker  
				OverlayOptions option11 = new MarkerOptions()  
				    .position(ll1)  
				    .icon(bitmap1);
				mBaiduMap.addOverlay(option11); 
				
				break;
				
			case MSG_VIEW_LOCATIONLATLNG:
				CommonHelper.closeProgress();  
				updateList();
				break;
				
			case MSG_VIEW_LOCATIONLATLNG_FAIL:
				String lMsg = getString(R.string.SearchFailHint);    	
				// The dialog is built before the progress is closed, but both happen on the main
				// thread in the same call.
				new AlertDialog.Builder(MainActivity.this).setTitle(null)
				.setMessage(lMsg)
				.setPositiveButton(getString(R.string.OK), null).show();
				CommonHelper.closeProgress();
				break;
				
			case MSG_GET_DST_ADDR_COMPLETE:
				taxicardBtn.setVisibility(View.INVISIBLE);
				
				DataMgr.getInstance().sCurCard.printfSelf();
				
				searchHintTv.setText(R.string.WhereWillYouGo);
				
				CardItem lCurCard = DataMgr.getInstance().sCurCard;
				// Id and creation time are whole seconds since the epoch; for example, 5,123 ms
				// gives 5.
				lCurCard.Id = (int)(System.currentTimeMillis()/1000);
				lCurCard.createTime = lCurCard.Id;
				
				// The card is saved before the next activity starts, and finish() removes this
				// screen from the back stack.
				DataMgr.getInstance().saveTaxicard(MainActivity.this.getApplicationContext());
				
				startActivity(new Intent(MainActivity.this, TaxiCardActivityBaidu.class));
				CommonHelper.closeProgress();
				finish();
				
				break;
			
			case MSG_GET_DST_ADDR_FAIL:
				// Only closes the progress. The button was hidden when tapped, so the user has to
				// pick the destination again to retry.
				CommonHelper.closeProgress();
				break;
			}
		}
	};
	
	public void onLocationChanged(double latitude, double longitude, String name) {
		// Clears every overlay, including earlier position markers, then centers on the point and
		// draws a single icon_maps marker.
		mBaiduMap.clear(); 
		LatLng ll = new LatLng(latitude, longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
		mBaiduMap.animateMapStatus(u);	 
	
		// 构建Marker图标  
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
		// 构建MarkerOption，用于在地图上添加Marker  
		OverlayOptions option1 = new MarkerOptions()  
		    .position(ll)  
		    .icon(bitmap);
		mBaiduMap.addOverlay(option1); 
	}
	
	/**
	 * Builds the search from the query field, URL-encoded as UTF-8, so "tea house" becomes
	 * "tea+house".
	 */
	private void searchLocationByName(final String addressName) {
		new Thread(new Runnable() {

			@SuppressWarnings("finally")
			@Override
			public void run() {
				try {
					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=search&keyword=";
					String tmpStr;
					
					tmpStr = URLEncoder.encode(query, "UTF-8");
					urlStr += tmpStr;
					
					// The current position is added only after the first fix has cleared
					// isFirstLoc.
					if(isFirstLoc == false) {
						tmpStr = "&location=" +  DataMgr.getInstance().sCurCard.hereLan + ","
								+ DataMgr.getInstance().sCurCard.hereLog;
						urlStr += tmpStr;
					}
					
					
					if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
						urlStr +="&languagecode=zh-CN";
					}
					
					Log.v("", "999:urlStr="+urlStr);					
					Log.v("", "999:urlEncoderStr="+URLEncoder.encode(urlStr, "UTF-8"));  
					
					
					HttpHandler httpHandler = new HttpHandler(new URI(urlStr));
					try {
						String responseStr = httpHandler.executeStringResponse();
						
						// Stored in the field, because updateList and MyAdapter read the search
						// reply from there.
						responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_SEARCH);
						
						Message msg = new Message();
						msg.what = MSG_VIEW_LOCATIONLATLNG;
						mHandler.sendMessage(msg);

					} catch (ResponseDataException e) {
						e.printStackTrace();
						Log.e("", "123:ResponseDataException");
						Message msg = new Message();
						msg.what = MSG_VIEW_LOCATIONLATLNG_FAIL;
						mHandler.sendMessage(msg);
					}

				} catch (URISyntaxException e) {
					Log.e("", "123:URISyntaxException");
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_VIEW_LOCATIONLATLNG_FAIL;
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					Log.e("", "123:IOException");
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_VIEW_LOCATIONLATLNG_FAIL;
					mHandler.sendMessage(msg);
				}
			}

		}).start();
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the system search UI with no initial text and no app data; the query comes back
		// later through onNewIntent.
		startSearch(null, false, null, false);
		return true;
	}

	/**
	 * Shows a progress dialog naming the query; MSG_VIEW_LOCATIONLATLNG or its _FAIL code closes
	 * it.
	 */
	public void startSearch() {
		CommonHelper.showProgress(this,
				getString(R.string.Searching) + ": " + query);
		Log.v("", "正在搜索: " + query);
		searchLocationByName( query);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		addressesListView.setVisibility(View.INVISIBLE);
		
		// The query is saved as a suggestion before the empty check; only a non-empty query
		// updates the hint and starts a search.
		query = intent.getStringExtra(SearchManager.QUERY);
		Log.v("", "123:MainActivity().startSearch() query="+query);
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
		suggestions.saveRecentQuery(query, null);
		
		if(query != null && query.length() > 0) {
			searchHintTv.setText(query);
			startSearch();
		}
	}
	
	private void updateList() {
		// A null reply does nothing here; an empty or missing address list shows the zero-result
		// warning instead of the list.
		if (responseData != null) {
			if (responseData.addresses != null
					&& responseData.addresses.size() > 0) {
				addressesListView.setAdapter(mAdapter);
				addressesListView.setVisibility(View.VISIBLE);
				
			} else {// 没有找到相关地址
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.ZeroResultHint))
						.setPositiveButton(getString(R.string.OK), null).show();
			}
		}
	}
	
	
	/**
	 * Starts an asynchronous reverse geocode within 200 m of the point; the answer arrives in
	 * onRegeocodeSearched on this activity.
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		Log.v("", "getAddress():"+latLonPoint.getLatitude()+","+latLonPoint.getLongitude());
		/// 200表示以点为中心，米为单位的范围
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		Log.v("", "bglv1:onGeocodeSearched()");
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.v("", "onRegeocodeSearched()");
		// Only code 0 with a formatted address stores a result: the address plus "附近" becomes the
		// card's chineseDestAddr. Every other code is only logged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = "" + result.getRegeocodeAddress().getFormatAddress()+ "附近";
				DataMgr.getInstance().sCurCard.chineseDestAddr = addressName;
				Log.v("", "addressName="+addressName);
			} else {
				Log.v("", "no_result");
			}
		} else if (rCode == 27) {
			Log.v("", "onRegeocodeSearched error_network");
		} else if (rCode == 32) {
			Log.v("", "onRegeocodeSearched error_key");
		} else {
			Log.v("", "onRegeocodeSearched error_other+"+rCode);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Shows responseData.addresses as rows of name and address. It is installed only after
	 * updateList has checked that responseData is non-null.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return responseData.addresses != null
					&& responseData.addresses.size() > 0 ? responseData.addresses
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			// No item or id is exposed; the click handler reads responseData.addresses by position
			// itself.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("", "666:getView()");
			Log.v("MyListViewBase", "getView " + position + " " + convertView);
			
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle, and the holder on the
			// row's tag saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.main_list_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.main_listitem_tv_title);
				holder.detailedAddrTv = (TextView) convertView.findViewById(R.id.main_listitem_tv_detailed_addr);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AddressItem item = responseData.addresses.get(position);
			holder.titleTv.setText(item.name);
			holder.detailedAddrTv.setText(item.address);
	
			return convertView;
		}
	}
	
	public final class ViewHolder {
		public TextView titleTv;
		public TextView detailedAddrTv;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the map view and to both analytics agents.
		mMapView.onResume();
		Mofang.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		Mofang.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位  
        mLocClient.stop();  
        // 关闭定位图层  
        mBaiduMap.setMyLocationEnabled(false); 
		// Location is stopped and the layer turned off before the map view is destroyed; setting
		// mMapView to null makes the listener drop any late fix.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	/**
	 * 定位SDK监听函数  
	 */  
	public class MyLocationListenner implements BDLocationListener {  

		@Override  
		public void onReceiveLocation(BDLocation location) {  
			// map view 销毁后不在处理新接收的位置  
			if (location == null || mMapView == null)  
				return;  

			MyLocationData locData = new MyLocationData.Builder()  
				.accuracy(location.getRadius())  
				// 此处设置开发者获取到的方向信息，顺时针0-360  
				.direction(100).latitude(location.getLatitude())  
				.longitude(location.getLongitude()).build();  
			// Every fix updates the my-location layer; the direction is fixed at 100.
			mBaiduMap.setMyLocationData(locData);

			// Only the first fix centers the map, sets DataMgr.hasCurPosition and stores the
			// current position on the card; later fixes only move the location dot.
			if (isFirstLoc) { 
				DataMgr.hasCurPosition = true;
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),  
						location.getLongitude());  
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
				mBaiduMap.animateMapStatus(u);
				
				DataMgr.getInstance().sCurCard.hereLan = location.getLatitude();
				DataMgr.getInstance().sCurCard.hereLog = location.getLongitude();
				
			}  
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {  
		} 
	}  
	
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
		 // Uses isFirstLoc as a one-time gate: the first finished map change clears it and zooms
		 // to level 15, which also lets later searches send the current position.
		 if(isFirstLoc == true) {
			 isFirstLoc = false;
			 MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
		     mBaiduMap.animateMapStatus(u);
		 }
	 }
	};
	
	/**
	 * 实现实位回调监听
	 */
	private LocationListener ll = new LocationListener() {

		// Each callback of this listener only logs, or prints a marker string.
		@Override
		public void onLocationChanged(Location location) {
			Log.v("", "123:onLocationChanged()");
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Provider被disable时触发此函数，比如GPS被关闭  
			Log.d("Location","123:onProviderDisabled");
			System.out.print("wwwww");
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Provider被enable时触发此函数，比如GPS被打开  
			Log.d("Location","123:onProviderEnabled");
			System.out.print("eeeee");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数  
			Log.d("Location","123:onStatusChanged");
			System.out.print("rrrr");
		}
	}; 
} // public class MainActivity extends Activity
