/*
 * Shows a map centred on the device's last known position, or on a default point, and lets the
 * user search for a place by keyword through the app server, pick one result from a list and turn
 * it into a saved taxi card. Worker threads do every HTTP request and post a message code to
 * mHandler, which updates the UI on the main thread. The threads and the UI share the query field,
 * destLanguage, responseData and DataMgr's current card. The order is fixed: a list pick marks the
 * place, starts the language lookup and reveals the card button. Tapping that button joins the
 * lookup and requests the translated address, and a successful reply saves the card and opens
 * TaxiCardActivityGoogle.
 */
package com.veltavia.taxigo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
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
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the AMap geocode listener only for the reverse lookups that getAddress starts; their
 * answer is written into the current card's chineseDestAddr.
 */
public class MainActivityGoogle extends Activity implements
		GeocodeSearch.OnGeocodeSearchListener {

	// mapview
	private MapView mMapView;
	LocationClient mLocClient;
	ImageButton layer_Btn;
	ImageButton loction_Btn;
	ImageButton pointwhat_Btn;
	
	/**
	 * Obtained from mMapView in initGoogleMap; every marker and camera move goes through it, and
	 * tapping the card button clears it.
	 */
	private GoogleMap mGoogleMap;

	Button searchBtn;
	TextView searchHintTv;
	/**
	 * Holds the keyword from the latest search intent, but a list pick overwrites it with the
	 * picked item's reference, which both detail requests send.
	 */
	private String query;
	/**
	 * The channel id is the dialog position plus one, or the value restored from the stored flag.
	 */
	private int mKnowChannelId; // 用户自己选择的渠道
	RelativeLayout searchRl;
	/**
	 * Hidden at start and again once tapped; only a list pick shows it.
	 */
	Button taxicardBtn; // 底部的提交导航按钮

	public Location myLocation;

	/**
	 * Sent as the code parameter of the translate requests; getDstAddr treats null as having no
	 * language and reports failure.
	 */
	public String destLanguage = "CN"; // 目的地的语言
	/** Looks up destLanguage for the picked address, which stays null if that fails. */
	private Thread langThread;

	private static final String[] array = { "Rate this App", "Share",
			"Remove search history", "About" };

	public GeoPoint locPoint;

	/**
	 * Built once in onCreate; it reads responseData each time it draws, so setting it again in
	 * updateList shows the newest search reply.
	 */
	MyAdapter mAdapter = null;

	/**
	 * Message codes the worker threads post to mHandler: the first two end a search, the last two
	 * end the card request.
	 */
	public final int MSG_VIEW_LOCATIONLATLNG = 10003;
	public final int MSG_VIEW_LOCATIONLATLNG_FAIL =10004;
	public final int MSG_GET_DST_ADDR_FAIL = 10005;
	public final int MSG_GET_DST_ADDR_COMPLETE = 10006;

	/**
	 * Its visibility also serves as the list-open state that onBackPressed checks.
	 */
	public ListView addressesListView=null; // 地点搜索候选列表
	/** The search's reply, which the address list shows; the other requests keep theirs local. */
	public AdamResponseData responseData = null;

	boolean isFirstLoc = true; // 是否首次定位

	@Override
	public void onBackPressed() {
		// Back closes the result list first; only a press while the list is hidden ends the
		// activity.
		if (addressesListView.getVisibility() == View.VISIBLE)
			addressesListView.setVisibility(View.INVISIBLE);
		else
			finish();
	}

	/**
	 * The order matters: the map view gets the saved state before initGoogleMap asks it for the
	 * map, and the views are found before initView wires their listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFirstLoc = true;
		
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main_google);
		
		mMapView = (MapView) findViewById(R.id.maingoogle_mapview);
		// MapView needs the activity's lifecycle calls forwarded to it; onResume, onPause and
		// onDestroy below do that too.
		mMapView.onCreate(savedInstanceState);
				
		mAdapter = new MyAdapter(this);

		getAllViews();

		initView();

		initGoogleMap();

	}

	private void showChannelAlert() {

		// The stored flag decides: "ok" means the channel was sent or declined, and any other
		// non-empty text is a channel id that was saved but not yet sent, so it is resent without
		// showing the dialog.
		String str = Common.getSendKnowChannelIdFlag(this);

		Log.v("", "123:str=" + str + ",len=" + str.length());
		if (str != null) {
			if (str.equalsIgnoreCase("ok"))
				return;
			else if (str.length() > 0) {
				// 如果已经存储了
				mKnowChannelId = Integer.parseInt(str);
				sendKnowChannelId();
				return;
			}
		}

		// Positions map to ids by which + 1, so the first entry sends 1 and the fifth sends 5.
		String[] channels = new String[] {
				getString(R.string.Bar), getString(R.string.Restaurant),
				getString(R.string.YoungHotel),
				getString(R.string.FriendRefer), getString(R.string.Other) };

		Dialog alertDialog = new AlertDialog.Builder(MainActivityGoogle.this)
				.setTitle(getString(R.string.KnowChannelHint))
				.setItems(channels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						mKnowChannelId = which + 1;
						sendKnowChannelId();
					}
				}).setNegativeButton(getString(R.string.Cancel), // 取消按钮
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消

								// 用户点击了取消或者选择了渠道，都不用推送
								Common.setSendKnowChannelIdFlag(
										MainActivityGoogle.this, "ok");

							}
						}).create();

		alertDialog.show();

	}

	/**
	 * 去服务器请求
	 */
	private void sendKnowChannelId() {
		// The id is stored before the request, so a failed send leaves it in place and a later
		// showChannelAlert resends it; only a reply whose getRet is true replaces it with "ok".
		// Network and parse failures are only logged.
		Common.setSendKnowChannelIdFlag(this, "" + mKnowChannelId);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=addDownloadWay";
					urlStr += "&id=" + mKnowChannelId + "&platform=android"
							+ "&device_id=" + tm.getDeviceId();
					HttpHandler handler = new HttpHandler(new URI(urlStr));
					try {
						String responseStr = handler.executeStringResponse();
						Log.v("", "123:" + responseStr);
						AdamResponseData responseData = new AdamResponseData(responseStr, AdamResponseData.ResponseDataType_KNOW_CHANNEL);
						if (responseData.getRet()) {
							Common.setSendKnowChannelIdFlag(
									MainActivityGoogle.this, "ok");
							Log.e("", "123:send ok");
						} else {
							Log.e("", "123:send failed");
						}
					} catch (ResponseDataException e) {
						e.printStackTrace();
						Log.e("", "123:ResponseDataException");
					}

				} catch (URISyntaxException e) {
					Log.e("", "123:URISyntaxException");
					e.printStackTrace();
				} catch (IOException e1) {
					Log.e("", "123:IOException");
					e1.printStackTrace();
				}
			}
		}).start();
	}


	private void initGoogleMap() {
		Log.v("", "bglv:initGoogleMap()");
		
		// The my-location layer is enabled and zoom buttons and compass are hidden, while zoom,
		// scroll, rotate and tilt gestures stay on.
		mGoogleMap = mMapView.getMap();
		mGoogleMap.setMyLocationEnabled(true);
		
		// 设置地图UI界面
		UiSettings us = mGoogleMap.getUiSettings();
		us.setZoomControlsEnabled(false); // 是否显示放大缩小按钮，for v2
		us.setZoomGesturesEnabled(true); // 是否允许放大缩小手势，for v2
		us.setScrollGesturesEnabled(true); // 是否允许滑动手势，for v2
		us.setCompassEnabled(false); // 是否显示指南针，for v2
		us.setRotateGesturesEnabled(true);
		us.setTiltGesturesEnabled(true); // gesture to tilt the map
		
	
		// 获取我的位置
		getMyPostion();
		
	}
	
	
	/**
	 * 初始化时获取自己的位置
	 */
	private void getMyPostion(){		
		// 获得位置管理者
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// An empty Criteria sets no accuracy or power limit, and passing true limits
		// getBestProvider to enabled providers, so provider is null when none is enabled.
		Criteria criteria = new Criteria();

		String provider = locationManager.getBestProvider(criteria, true);
		Log.v("", "123:provider=" + provider);

		// 加载谷歌地图SDK
		try {
		    // The maps SDK must initialize before the camera and marker factories are used; on
		    // failure the activity shows a toast and finishes without touching the camera.
		    MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
		    Toast.makeText(getApplicationContext(),
		            "You must update Google Maps", Toast.LENGTH_LONG).show();
		    Log.e("", "123:You must update Google Maps.");
		    finish();
		    return;
		}
		
		 // With no provider enabled there is no last fix: the default point is shown.
		 DataMgr.sCurLocation = provider == null ? null : locationManager
		 .getLastKnownLocation(provider);
		 
		// A fix moves the camera there and becomes the card's pickup point. Without one, the card
		// gets DataMgr's default coordinates and the map marks and zooms to that point.
		if (DataMgr.sCurLocation != null) {			
			onLocationChanged(DataMgr.sCurLocation);
			DataMgr.hasCurPosition = true;
			DataMgr.getInstance().sCurCard.hereLan = DataMgr.sCurLocation.getLatitude();
			DataMgr.getInstance().sCurCard.hereLog = DataMgr.sCurLocation.getLongitude();
		} else {
			 Log.e("","1231:curLocation==null");
			 DataMgr.getInstance().sCurCard.hereLan = DataMgr.defaultLat;
			 DataMgr.getInstance().sCurCard.hereLog = DataMgr.defaultLng;
			 
			 mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(DataMgr.defaultLat, DataMgr.defaultLng)).
					 				title(DataMgr.defaultName));
			 mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(DataMgr.defaultLat, DataMgr.defaultLng)));	
			 mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
		}
	}

	/**
	 * Called only from getMyPostion. moveCamera jumps without animation, then animateCamera zooms
	 * to level 15 and keeps that centre.
	 */
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// 创建一个LatLng类型的经纬对象
		LatLng latLng = new LatLng(latitude,longitude);
		
		// 地图根据经纬度移动屏幕
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		
		mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));

	}

	
	// 初始化控件
	private void getAllViews() {
		searchHintTv = (TextView) findViewById(R.id.maingoogle_tv_searchhint);
		searchBtn = (Button) findViewById(R.id.maingoogle_btn_search);
		searchRl = (RelativeLayout) findViewById(R.id.maingoogle_rl_search);
		taxicardBtn = (Button) findViewById(R.id.maingoogle_btn_taxicard);

		addressesListView = (ListView) findViewById(R.id.maingoogle_listView);
	}

	private void initView() {

		searchBtn.setBackgroundColor(Color.TRANSPARENT);
		// Tapping the search bar opens the system search dialog; the typed text comes back through
		// onNewIntent.
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onSearchRequested();
			}
		});

		taxicardBtn.setVisibility(View.INVISIBLE);
		taxicardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 先清除地图上的覆盖物
				mGoogleMap.clear();

				FileMgr.clearTmpFiles();

				// getDstAddr relies on the query and langThread set by the last list pick. The
				// button is hidden right away so it cannot start a second request while this one
				// runs.
				getDstAddr();
				taxicardBtn.setVisibility(View.INVISIBLE);
			}
		});

		addressesListView.setVisibility(View.INVISIBLE);
		addressesListView.setBackgroundColor(Color.WHITE);
		addressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes responseData.addresses, the same list MyAdapter draws.
				// onNewIntent hides the list before a new search replaces responseData, which
				// keeps the two in step.
				addressesListView.setVisibility(View.INVISIBLE);
				AddressItem lAdamDestAddress = responseData.addresses
						.get(position);
				// Both address fields and both name fields start as the untranslated search
				// result; a successful getDstAddr reply overwrites chineseDestAddr and
				// destLanguageName with translated text.
				DataMgr.getInstance().sCurCard.enDestAddr = lAdamDestAddress.address;

				DataMgr.getInstance().sCurCard.chineseDestAddr =lAdamDestAddress.address;
				DataMgr.getInstance().sCurCard.destLan = lAdamDestAddress.lat;
				DataMgr.getInstance().sCurCard.destLog = lAdamDestAddress.lng;
				DataMgr.getInstance().sCurCard.destName = lAdamDestAddress.name;
				DataMgr.getInstance().sCurCard.destLanguageName = lAdamDestAddress.name;
				// Marks the picked place with the custom icon and centres on it, keeping the
				// current zoom.
				onLocationChanged(lAdamDestAddress.lat, lAdamDestAddress.lng,lAdamDestAddress.name);
				
				// From here on query carries the place reference, not the keyword, for both detail
				// requests.
				query = lAdamDestAddress.reference;
				

				getDstLanguageByReferrence();

				// The button appears while the language lookup may still be running; getDstAddr
				// joins langThread before it reads destLanguage.
				taxicardBtn.setVisibility(View.VISIBLE);

			}
		});

	}

	private void showMyPositionOnMap() {
		double latitude = DataMgr.getInstance().sCurCard.hereLan;
		double longitude = DataMgr.getInstance().sCurCard.hereLog;
		
		// 创建一个LatLng类型的经纬对象
		LatLng latLng = new LatLng(latitude,longitude);
		
		// 地图根据经纬度移动屏幕
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		
		mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15.0f));
	}

	// 创建一个SimpleAdapter对象返回
	private SimpleAdapter getSimpleAdapter(String[] strs) {

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (String str : strs) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("str", str);
			listItem.add(map);
		}

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.setting_list_item,
				new String[] { "str" },
				new int[] { R.id.settinglistitem_tv });

		return listItemAdapter;

	}

	/**
	 * Clears destLanguage before starting, so a code left from an earlier pick can never reach the
	 * translate request. The thread keeps its handle in langThread for getDstAddr to join.
	 */
	private void getDstLanguageByReferrence() {
		// 先设置目的语言
		destLanguage = null;
		langThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=detail";
					urlStr += "&reference=" + query;

					HttpHandler handler = new HttpHandler(new URI(urlStr));
					try {

						AdamResponseData responseData = new AdamResponseData(
								handler.executeStringResponse(), AdamResponseData.ResponseDataType_DETAIL);
						// Only a parsed reply sets the language; network or parse failures leave
						// it null.
						destLanguage = responseData.getCountryStr();
						Log.v("", "998:destLanguage=" + destLanguage);
						taxicardBtn.setEnabled(true);

					} catch (ResponseDataException e) {
						e.printStackTrace();
						Log.e("", "123:ResponseDataException");
					}

				} catch (URISyntaxException e) {
					Log.e("", "123:URISyntaxException");
					e.printStackTrace();
				} catch (IOException e1) {
					Log.e("", "123:IOException");
					e1.printStackTrace();
				}
			}
		});
		langThread.start();
	}

	private void getDstAddr() {
		// The progress dialog stays up until mHandler gets COMPLETE or FAIL.
		CommonHelper.showProgress(this, getString(R.string.Loading));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The card comes in the destination's language, so wait for its lookup.
					langThread.join();
					if (destLanguage == null) {
						// Thrown so that a missing language goes through the same branch as a
						// network error and ends with FAIL.
						throw new IOException("No destination language");
					}
					String str = "&reference=" + query;
					String str1 = "code=" + destLanguage;
					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=detail&"
							+ str + "&" + str1;
					Log.v("", "998:urlStr=" + urlStr);

					HttpHandler handler = new HttpHandler(new URI(urlStr));
					try {

						// The reply is parsed as a translation. Its formatted address and language
						// name replace the untranslated values that the list pick stored on the
						// card.
						AdamResponseData responseData = new AdamResponseData(handler.executeStringResponse(), AdamResponseData.ResponseDataType_TRANS);
						DataMgr.getInstance().sCurCard.chineseDestAddr = responseData.getFormatedAddr();
						DataMgr.getInstance().sCurCard.destLanguageName =responseData.getDstLanguageName();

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
				} catch (IOException | InterruptedException e1) {
					Log.e("", "123:IOException");
					e1.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_GET_DST_ADDR_FAIL;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Builds the trans request for one coordinate pair. For example, lat 31.2, lng 121.5 and
	 * destLanguage CN give "...a=trans&zb=31.2,121.5&sensor=true&code=CN". The doubles use Java's
	 * default formatting, and a null destLanguage appears as the text "null".
	 */
	public String getHttpStrByLoc(double lat, double lng) {
		String str = BuildConfig.SERVER + "/taxiCard/index.php?m=Portal&c=port&a=trans&zb=";
		String httpRequest;
		httpRequest = str + lat + "," + lng + "&sensor=true" + "&code="
				+ destLanguage;
		Log.v("", "123:httpRequest=" + httpRequest);

		return httpRequest;
	}

	/**
	 * Unlike the Location overload, this one adds a named marker with the icon_maps drawable and
	 * moves the camera without zooming.
	 */
	public void onLocationChanged(double latitude, double longitude, String name) {
		// 创建一个LatLng类型的经纬对象
		LatLng latLng = new LatLng(latitude,longitude);				
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);			
		mGoogleMap.addMarker(new MarkerOptions().position(latLng).
				   title(name).
				   icon(bitmap));
		
		// 地图根据经纬度移动屏幕
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
	}


	private void searchLocationByName(String addressName) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The request is built from the query field, the card's pickup coordinates and
					// the device language.
					String urlStr = BuildConfig.SERVER + "/taxiCard/index.php?m=portal&c=port&a=search";
					 // URLEncoder uses form encoding, so a keyword "Tian An" is sent as "Tian+An"
					 // and non-ASCII characters become UTF-8 percent escapes.
					 urlStr += "&keyword=" +URLEncoder.encode(query,"UTF-8");
					 // The pickup point goes along so the server can favour nearby places. For
					 // example, 31.2 and 121.5 give "&location=31.2,121.5".
					 String tmpStr = "&location=" + DataMgr.getInstance().sCurCard.hereLan+","
							 + DataMgr.getInstance().sCurCard.hereLog;
					 urlStr += tmpStr;

					// Only a Chinese device locale adds a language code; every other locale sends
					// none.
					if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
						tmpStr ="&languagecode=zh-CN";
						urlStr += tmpStr;
					}
					Log.v("", "999:urlStr=" + urlStr);
					Log.v("", "999:urlEncoderStr=" + URLEncoder.encode(urlStr, "UTF-8"));
					
					HttpHandler handler = new HttpHandler(new URI(urlStr));
					
					try {

						// responseData is assigned before the message is posted, so the handler's
						// updateList reads the new reply on the main thread.
						responseData = new AdamResponseData(
								handler.executeStringResponse(), AdamResponseData.ResponseDataType_SEARCH);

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
				} catch (IOException e1) {
					Log.e("", "123:IOException");
					e1.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_VIEW_LOCATIONLATLNG_FAIL;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	
	
	/**
	 * Called when search is requested in this activity.
	 */
	@Override
	public boolean onSearchRequested() {
		// Opens the system search dialog with no preset text and with app-local search rather than
		// global search.
		startSearch(null, /* initialQuery */
		false, /* selectInitialQuery */
		null, /* appSearchData */
		false); /* globalSearch */
		return true;
	}

	public void startSearch() {
		// The progress label shows the keyword; the success or failure message closes it.
		CommonHelper.showProgress(this, getString(R.string.Searching) + ": "
				+ query);		
		Log.v("", "正在搜索: " + query);
		searchLocationByName(query);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Hides the old list before the new search replaces responseData, which that list still
		// indexes.
		addressesListView.setVisibility(View.INVISIBLE);

		query = intent.getStringExtra(SearchManager.QUERY);
		Log.v("", "123:MainActivity().startSearch() query=" + query);

		// 保存搜索关键词，供下次搜索时在下拉框中选择
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
				SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
		// The query is saved to recent suggestions before the empty check; only a non-empty query
		// changes the hint and starts a search.
		suggestions.saveRecentQuery(query, null);

		if (query != null && query.length() > 0) {
			searchHintTv.setText(query);
			startSearch();
		}
	}

	
	private void updateList() {
		// A null reply does nothing. A reply with no addresses shows the zero-result dialog
		// instead of the list.
		if (responseData != null) {
			if (responseData.addresses != null && responseData.addresses.size() > 0) {
				addressesListView.setAdapter(mAdapter);
				addressesListView.setVisibility(View.VISIBLE);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Warning))
						.setMessage(getString(R.string.ZeroResultHint))
						.setPositiveButton(getString(R.string.OK), null).show();
			}
		}
	}

	// 坐标转换为地址
	public void getAddress(LatLonPoint latLonPoint) {
		// Reverse-geocodes the point through AMap with a 200 metre radius in AMap coordinates; the
		// answer comes asynchronously to onRegeocodeSearched.
		Log.v("", "getAddress():" + latLonPoint.getLatitude() + ","
				+ latLonPoint.getLongitude());
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(query);
	}

	// 地址转换为坐标
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// No forward geocoding query is started in this class, so this callback only logs.
		Log.v("", "bglv1:onGeocodeSearched()");
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.v("", "onRegeocodeSearched()");
		// Only code 0 with a formatted address changes state: it stores that address with 附近
		// ("nearby") appended as the card's destination. Codes 27 and 32 get their own log lines,
		// and any other code is logged with its value.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress() + "附近";
				DataMgr.getInstance().sCurCard.chineseDestAddr = addressName;
				Log.v("", "addressName=" + addressName);

			} else {
				Log.v("", "no_result");
			}
		} else if (rCode == 27) {
			Log.v("", "onRegeocodeSearched error_network");
		} else if (rCode == 32) {
			Log.v("", "onRegeocodeSearched error_key");
		} else {
			Log.v("", "onRegeocodeSearched error_other+" + rCode);
		}
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 // Inflate the menu; this adds items to the action bar if it is present.
	 getMenuInflater().inflate(R.menu.main, menu);
	 return true;
	 }

	@Override
	protected void onResume() {
		super.onResume();

		// Forwards resume to the map view and to both analytics agents; onPause mirrors these
		// calls.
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
		// The map view is destroyed and released before super.onDestroy.
		mMapView.onDestroy();
		mMapView = null;

		super.onDestroy();
	}

	/**
	 * Draws responseData.addresses directly rather than a copy, so a new reply shows only when
	 * updateList sets the adapter again. getItem and getItemId return placeholders because the
	 * click handler reads responseData itself.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero rows when the reply has no address list or an empty one.
			return responseData.addresses!=null && responseData.addresses.size()>0 ? responseData.addresses.size():0;
		}

		@Override
		public Object getItem(int position) {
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
			ViewHolder holder;
			// Inflates a row only when the list has none to recycle; recycled rows keep their
			// holder in the tag, which saves the findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.main_list_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.main_listitem_tv_title);
				holder.detailedAddrTv = (TextView) convertView
						.findViewById(R.id.main_listitem_tv_detailed_addr);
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

	/**
	 * Caches a row's title and address views so recycled rows skip the view lookups.
	 */
	public final class ViewHolder {

		public TextView titleTv;
		public TextView detailedAddrTv;

	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it. This field is set
	 * while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case MSG_VIEW_LOCATIONLATLNG:
				CommonHelper.closeProgress();
				updateList();
								
				break;
			case MSG_VIEW_LOCATIONLATLNG_FAIL:
				String lMsg = getString(R.string.SearchFailHint);
				new AlertDialog.Builder(MainActivityGoogle.this).setTitle(null)
						.setMessage(lMsg)
						.setPositiveButton(getString(R.string.OK), null).show();
				CommonHelper.closeProgress();
				
				break;

			// Stamps the card with the current time in seconds. For example, 1234567890123 ms
			// becomes Id 1234567890, and createTime copies it. The card is then saved and opened
			// in the card screen, and this activity finishes.
			case MSG_GET_DST_ADDR_COMPLETE: {
				
				DataMgr.getInstance().sCurCard.printfSelf();
				
				searchHintTv.setText(R.string.WhereWillYouGo);
				// 存储卡片
				CardItem item = DataMgr.getInstance().sCurCard;
				item.Id = (int) (System.currentTimeMillis() / 1000);
				item.createTime = item.Id;
				DataMgr.getInstance().saveTaxicard(getApplicationContext());

				Intent intent = new Intent(MainActivityGoogle.this,
						TaxiCardActivityGoogle.class);
				startActivity(intent);
				CommonHelper.closeProgress();
				finish();
				break;
			}
			// Failure only closes the progress dialog. The card button stays hidden, so another
			// list pick is needed before the next try.
			case MSG_GET_DST_ADDR_FAIL: {
				CommonHelper.closeProgress();

				break;
			}
			default:
				break;
			}
		};
	};

}
