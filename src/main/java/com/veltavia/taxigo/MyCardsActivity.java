/*
 * Shows the user's saved taxi cards in a list and lets them search, open, add or delete cards,
 * with a settings overlay for clearing search history or opening About. Card data lives in the
 * DataMgr singleton: the main list reads myCardsArray, and search results read searchMyCardsArray.
 * The isSearching flag decides which of those two lists the adapter, item clicks and long clicks
 * refer to. The activity must be created before a search arrives, because onNewIntent and onResume
 * use views and the adapter built in onCreate.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.DataMgr;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCardsActivity extends Activity {
	/**
	 * Position of the card whose long click opened the delete dialog; it is kept here until the
	 * user confirms.
	 */
	private int delPos = 0;
	private ImageView noCardIv;
	private TextView noCardTv;
	
	private ListView listView = null;
	private ListView settingListView = null;
	MyAdapter mAdapter = null;
	/**
	 * Set true once a non-empty search result arrives and cleared by the add button; while true,
	 * list positions index searchMyCardsArray instead of myCardsArray.
	 */
	private boolean isSearching = false;
	Button settingListViewBtn;
	
	
	RelativeLayout settingListViewRl;
	
	/**
	 * Back first closes the settings overlay if it is open, so the user stays on this screen;
	 * otherwise it asks before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (settingListViewRl.getVisibility() == View.VISIBLE) {
			settingListViewRl.setVisibility(View.GONE);
		} else {
			new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(getString(R.string.ExitAppHint))
			.setNegativeButton(getString(R.string.Cancel),null)
			.setPositiveButton(getString(R.string.Confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
		}
	}
	
	/**
	 * Opens the search UI with no initial query, no selected text and no extra app data, and as a
	 * local rather than global search; returning true marks the request as handled.
	 */
	@Override  
	public boolean onSearchRequested() {  
		startSearch(null, false, null, false);  
		return true;  
	}
	
	
	/**
	 * Uses reflection to follow Activity.mSearchManager to SearchManager.mSearchDialog to
	 * SearchDialog.mAppIcon, then replaces that icon with about_icon; any missing field or null
	 * link along the chain ends in the catch, which prints the stack trace.
	 */
	public void modifySearchBarIcon(){
		try {
			Field activity_mSearchManager = Class.forName("android.app.Activity").getDeclaredField("mSearchManager");  
			activity_mSearchManager.setAccessible(true);  
			Object mSearchManager = activity_mSearchManager.get(this);  

			Field searchManager_mSearchDialog = Class.forName("android.app.SearchManager").getDeclaredField("mSearchDialog");  
			searchManager_mSearchDialog.setAccessible(true);  
			Object mSearchDialog = searchManager_mSearchDialog.get(mSearchManager);  

			Field searchDialog_mAppIcon = Class.forName("android.app.SearchDialog").getDeclaredField("mAppIcon");  
			searchDialog_mAppIcon.setAccessible(true);  
			ImageView mAppIcon = (ImageView)searchDialog_mAppIcon.get(mSearchDialog);  

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_icon); 
			mAppIcon.setImageDrawable(new BitmapDrawable(bitmap)); 
		} catch (Exception e) {  
			e.printStackTrace();  
		}
	}
	
	/**
	 * Search queries come back through this method; each query is first stored as a recent
	 * suggestion so it appears in later searches.
	 */
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String query = intent.getStringExtra(SearchManager.QUERY);
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);
        // An empty query leaves the current list mode untouched; a non-empty one filters the cards
        // into searchMyCardsArray and switches the adapter to that list.
        if(query.length() > 0){
        	DataMgr.getInstance().queryMyCardsArray(query);
        	isSearching = true;
        	mAdapter.notifyDataSetChanged();
        }
    }

	private void initView(){
		noCardIv = (ImageView)findViewById(R.id.mycard_iv_nocard);
		noCardTv = (TextView)findViewById(R.id.mycard_tv_nocard);
		//setting button
		Button settingBtn = (Button)findViewById(R.id.mycard_btn_setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingListViewRl.setVisibility(View.VISIBLE);
			}
		});
		
		//add button
		Button addBtn = (Button)findViewById(R.id.mycard_btn_add);
		addBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Leaving search mode here means the list shows all cards again when the user
				// returns.
				isSearching = false;
				if (DataMgr.forGoogleMap) {
					startActivity(new Intent(MyCardsActivity.this,MainActivityGoogle.class));
				} else {
					startActivity(new Intent(MyCardsActivity.this,MainActivity.class));
				}
				
			}
			
		});
		
		//search button
		Button searchBtn = (Button)findViewById(R.id.mycard_btn_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		
		// Loads the cards before the adapter is created, so the first getCount already sees the
		// stored list.
		DataMgr.getInstance().updateMyCardsArray(getApplicationContext());
		for (CardItem card : DataMgr.getInstance().myCardsArray) {
			card.printfSelf();
		}
		
		
		listView = (ListView) findViewById(R.id.mycard_lv);
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Passing isSearching lets DataMgr resolve the position against whichever list is
				// currently displayed.
				DataMgr.getInstance().assignListItemToCurCard(arg2,isSearching);
				if (DataMgr.forGoogleMap) {
				startActivity(new Intent(MyCardsActivity.this,TaxiCardActivityGoogle.class));
				} else {
					startActivity(new Intent(MyCardsActivity.this,TaxiCardActivityBaidu.class));
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(

		) {
			public boolean onItemLongClick(AdapterView<?> arg0, View view,int position, long id) {
				Log.e("setOnItemLongClickListener", "setOnItemLongClickListener");
				// Deletion is offered only in the full list, because delPos is later used as an
				// index into myCardsArray.
				if (!isSearching) {
					String msg = MyCardsActivity.this.getString(R.string.DeleteCardHint);
					delPos = position;
					
					new AlertDialog.Builder(MyCardsActivity.this)
					.setTitle(null)
					.setMessage(msg)
					.setNegativeButton(MyCardsActivity.this.getString(R.string.No),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
	                    }
					})
					.setPositiveButton(MyCardsActivity.this.getString(R.string.OK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							DataMgr.getInstance().deleteTaxiCard(getApplicationContext(),delPos);
							// Refreshes the list after the card is removed; the empty prompt is
							// shown here, while hiding it is left to onResume.
							mAdapter.notifyDataSetChanged();
							
							// show the empty prompt when no card is left
							if(DataMgr.getInstance().myCardsArray.size()==0){
								noCardIv.setVisibility(View.VISIBLE);
								noCardTv.setVisibility(View.VISIBLE);
							}
    					}
    				}).show();
    			}
    			// Returning true consumes the long press, so the normal item click does not also
    			// fire.
    			return true;
    		}
		});
			
	}
	
	/** Called when the activity is first created. */
	 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The no-title feature has to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_mytaxicard);
			
			// initView's settings-button listener uses settingListViewRl, which is only assigned
			// in initSettingListView; this works because the listener runs on a later click, not
			// during setup.
			initView();
			initSettingListView();
		}
		
	/**
	 * Wraps each string in a map under the key "str", which SimpleAdapter binds to
	 * settinglistitem_tv in setting_list_item.
	 */
	private SimpleAdapter getSimpleAdapter(String[] strs) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (String e : strs) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("str", e);
			listItem.add(map);
		}
		// 创建一个SimpleAdapter
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.setting_list_item, new String[] { "str" },
				new int[] { R.id.settinglistitem_tv });
		return listItemAdapter;
	}

	
	/**
	 * The overlay holds a transparent full-area button that hides it when tapped, and a two-row
	 * list driven by MyTopAdapter.
	 */
	private void initSettingListView() {
		//setting layer
		settingListViewRl = (RelativeLayout)findViewById(R.id.mycard_rl_settinglist);
		settingListViewBtn = (Button)findViewById(R.id.mycard_btn_hide_settinglist);
		settingListViewBtn.setBackgroundColor(Color.TRANSPARENT);
		settingListViewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingListViewRl.setVisibility(View.GONE);
			}
		});
		//setting layer end
		
		settingListView = (ListView) findViewById(R.id.mycard_lv_setting);
		settingListView.setAdapter(new MyTopAdapter(this));
		//setting layer listview
		settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row 0 clears the history both in DataMgr and in the recent-suggestions provider,
				// then confirms; any other row opens About. Either way the overlay closes.
				if(arg2 == 0){
					DataMgr.getInstance().removeSearchHistory(getApplicationContext());
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(MyCardsActivity.this,
			                SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
					suggestions.clearHistory();
					new AlertDialog.Builder(MyCardsActivity.this)
					.setTitle(null)
					.setMessage(getString(R.string.ClearedSuccessfully))
					.setPositiveButton(MyCardsActivity.this.getString(R.string.OK), null)
					.show();
				}else{
					startActivity(new Intent(MyCardsActivity.this,AboutActivity.class));
				}
				settingListViewRl.setVisibility(View.GONE);
			}
		});
		//setting layer listview end
		settingListViewRl.setVisibility(View.GONE);
	}
		

	/**
	 * Joins the latitude and longitude with a comma into the zb parameter; for example, 31.2,
	 * 121.5 and "en" give "...&a=trans&zb=31.2,121.5&sensor=true&code=en" after
	 * BuildConfig.SERVER.
	 */
	public String getHttpStrByLoc(double curLan,double curLog,String languageCode){
		String httpRequest = BuildConfig.SERVER + "/taxiCard/index.php?m=Portal&c=port&a=trans&zb="
							+curLan+","+curLog+"&sensor=true&code="+languageCode;
		Log.v("", "111:httpRequest="+httpRequest);
		return httpRequest;
	}
	
	private void getMyposition() {
		// 获取地理位置管理器
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		// 返回最合适的可用provider
		String provider = locationManager.getBestProvider(criteria, true);
		Log.v("", "123:provider="+provider);
		
		
		// initialize Google Map.
		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("", "123:You must update Google Maps.");
			finish();
		}
		
		DataMgr.sCurLocation = locationManager.getLastKnownLocation(provider);
		if (null != DataMgr.sCurLocation) {
			DataMgr.hasCurPosition = true;
			DataMgr.getInstance().sCurCard.hereLan = DataMgr.sCurLocation.getLatitude();
			DataMgr.getInstance().sCurCard.hereLog = DataMgr.sCurLocation.getLongitude();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		setTitle("点击了长按菜单里面的第" + item.getItemId() + "个项目");
		return super.onContextItemSelected(item);
	}

	
	private View.OnClickListener mStartQQListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent mIntent = new Intent();
			ComponentName comp = new ComponentName("com.android.fzmap",
					"com.android.fzmap.SomeActivity");
			mIntent.setComponent(comp);
			mIntent.setAction(Intent.ACTION_VIEW);
			startActivity(mIntent);
			finish();
		}
	};


	/**
	 * Refreshes the list on every return, so cards added or deleted in other activities show up,
	 * and then toggles the empty prompt. INVISIBLE keeps the prompt's layout space reserved.
	 */
	protected void onResume() {
		super.onResume();
		
		Mofang.onResume(this);
		MobclickAgent.onResume(this);
		mAdapter.notifyDataSetChanged();
		if(DataMgr.getInstance().myCardsArray.size()==0){
			noCardIv.setVisibility(View.VISIBLE);
			noCardTv.setVisibility(View.VISIBLE);
		}else{
			
			noCardIv.setVisibility(View.INVISIBLE);
			noCardTv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each analytics onPause matches the onResume call made when the activity was resumed.
		Mofang.onPause(this);
		MobclickAgent.onPause(this);
	}


	//setting layer top adapter
	private class MyTopAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyTopAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("", "666:getView()");
			Log.v("MyListViewBase", "getView " + position + " " + convertView);
			TopViewHolder holder = null;
			// A recycled row already carries its TopViewHolder in the tag, so the TextView is
			// looked up only when a new row is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mycard_top_list_item, null);
				holder = new TopViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.mycard_toplistitem_tv_title);
				convertView.setTag(holder);
			} else {
				holder = (TopViewHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.titleTv.setText(MyCardsActivity.this.getString(R.string.ClearSearchHistory));
			} else {
				holder.titleTv.setText(MyCardsActivity.this.getString(R.string.About));
			}
			return convertView;
		}

	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * getCount and getView both pick their list from isSearching, so a position always refers
		 * to the same list that is on screen.
		 */
		public int getCount() {
			return !isSearching ? DataMgr.getInstance().myCardsArray.size() : DataMgr.getInstance().searchMyCardsArray.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("", "666:getView()");
			Log.v("MyListViewBase", "getView " + position + " " + convertView);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ap_mycard_list_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.ap_mycard_listitem_tv_title);
				holder.noteTv = (TextView) convertView
						.findViewById(R.id.ap_mycard_listitem_tv_note);
				holder.createTimeTv = (TextView) convertView
						.findViewById(R.id.ap_mycard_listitem_tv_createtime);
				holder.listIv = (ImageView) convertView
						.findViewById(R.id.ap_mycard_listitem_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CardItem card;
			if(isSearching){
				card = DataMgr.getInstance().searchMyCardsArray.get(position);
			}else{
				card = DataMgr.getInstance().myCardsArray.get(position);
			}
			//convert time represent
			SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm");
			// createTime is treated as seconds and scaled to milliseconds; the 1000L literal makes
			// the multiplication happen in long. For example, 1700000000 becomes 1700000000000 ms,
			// which is then formatted as dd/MM/yyyy HH:mm.
			long num = card.createTime*1000L;
			Date curDate = new Date(num);
			String str = formatter.format(curDate);
			holder.createTimeTv.setText(getString(R.string.CreateAt)+ " "+ str);
			holder.titleTv.setText(card.destName);
			// Cards without a photo path get the default image; otherwise the file is decoded and
			// given rounded corners with radius 2.0f.
			if(card.photoFilePath == null){
				holder.listIv.setImageResource(R.drawable.mycardlist_default);
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile(card.photoFilePath);
		        holder.listIv.setImageBitmap(Common.toRoundCorner(bitmap, 2.0f));
			}
			// The note line is hidden for every card.
			holder.noteTv.setVisibility(View.GONE);
			

			return convertView;
		}

	}

	/**
	 * Caches the row's title view in the row's tag so recycled rows skip findViewById.
	 */
	public final class TopViewHolder {
		public TextView titleTv;
	}
	
	/**
	 * Holds the four views of a card row, set once when the row is inflated and reused after that.
	 */
	public final class ViewHolder {
		public TextView titleTv, noteTv, createTimeTv;
		public ImageView listIv;
	}


	


}
