/*
 * Shows a three-row settings list: clear search history, how to use, and about. The labels come
 * from string resources and are bound through a SimpleAdapter. A click is handled by its row
 * position, so the order of lArray must match the branches of the click handler.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltavia.taxigo.utils.DataMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends Activity {
	private static final String[] array = {"Remove search history","How to use","About"};
	ListView myListView;
	LinearLayout myLinearLayout;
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_setting);
		initView();
	}
	
	
	private void initView() {
		myListView = (ListView) findViewById(R.id.setting_lv);
		
		// The order here fixes the positions the click handler checks: 0 clears history, 1 opens
		// the guide, and every other position opens About.
		String [] lArray = {SettingActivity.this.getString(R.string.ClearSearchHistory),
				SettingActivity.this.getString(R.string.HowToUse),
				SettingActivity.this.getString(R.string.About)};
		
		
		myListView.setAdapter(getSimpleAdapter(lArray));
		myListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,long id) {
	        }
			public void onNothingSelected(AdapterView<?> arg0) {
	        }
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
            	// Clearing has to reach both stores: DataMgr's own search history and the
            	// recent-suggestions provider behind the search box.
            	if(arg2 == 0){
            		DataMgr.getInstance().removeSearchHistory(getApplicationContext());
            		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingActivity.this,
			                SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
					suggestions.clearHistory();
					new AlertDialog.Builder(SettingActivity.this).setTitle(null).setMessage(getString(R.string.ClearedSuccessfully)).setPositiveButton(SettingActivity.this.getString(R.string.OK), null)
	        				.show();
            	}else if(arg2 == 1){
            		// Clears the flag before opening the guide, so HowToUseActivity can tell it
            		// was opened from settings and not at startup.
            		DataMgr.sFromStartActivity = false;
            		startActivity(new Intent(SettingActivity.this,HowToUseActivity.class));
            	}else{
            		startActivity(new Intent(SettingActivity.this,AboutActivity.class));
            	}
            }
       });
	}
	
	/**
	 * Puts each label into its own map under the key "str"; SimpleAdapter copies that value into
	 * settinglistitem_tv of each setting_list_item row.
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
	
	
}
