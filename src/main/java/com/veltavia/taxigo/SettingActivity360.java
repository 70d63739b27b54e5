/*
 * Shows a settings menu of four text rows and acts on a tap by its position: clearing stored
 * search history, opening the how-to-use or about screen, or viewing a fixed web address. The rows
 * come from string resources and are bound through a SimpleAdapter, so the order of the label
 * array and the position checks in the click listener must stay in step. Resume and pause are
 * reported to two analytics libraries.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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

public class SettingActivity360 extends Activity {

	ListView myListView;
	LinearLayout myLinearLayout;

	private static final String[] array = { "Remove search history", "How to use", "About" };
	
	//MF 应用统计
	@Override
    protected void onResume() {
      // Each analytics call here is paired with one in onPause, so both libraries see when this
      // screen becomes visible and when it leaves.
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
		myListView = (ListView)findViewById(R.id.setting_lv);
		// Array order sets each row's position: 0 is clear history, 1 how to use, 2 about and 3
		// download, and onItemClick tests those same indexes.
		String lArray[] = { getString(R.string.ClearSearchHistory), getString(R.string.HowToUse), getString(R.string.About), getString(R.string.Download360Box) };
		SimpleAdapter listItemAdapter = getSimpleAdapter(lArray);
		myListView.setAdapter(listItemAdapter);
		myListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (0 == position) {
					// History is kept in two stores, the app's own data kept by DataMgr and the
					// platform's recent-suggestion table, so both are cleared before the dialog
					// confirms it.
					DataMgr.getInstance().removeSearchHistory(getApplicationContext());
					// The authority and mode must match the suggestion
					// provider's own setup, or clearHistory() does not reach the stored queries.
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingActivity360.this, 
							SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
					suggestions.clearHistory();
					// With a null listener the OK button only dismisses the dialog.
					new AlertDialog.Builder(SettingActivity360.this)
					.setTitle(null)
					.setMessage(getString(R.string.ClearedSuccessfully)) //清除成功
					.setPositiveButton(getString(R.string.OK), null)
					.show();
					return;
				}
				else if (1 == position) {
					DataMgr.sFromStartActivity = false;
					startActivity(new Intent(SettingActivity360.this, HowToUseActivity.class));
				}
				else if (2 == position) {
					startActivity(new Intent(SettingActivity360.this, AboutActivity.class));
				}
				else {
					// Reached for position 3 or any higher index; the implicit ACTION_VIEW intent
					// lets whatever app handles the address open it, and startActivity throws
					// ActivityNotFoundException if none can.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box");
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Wraps each label in a one-entry map under the key "str", which SimpleAdapter binds to the
	 * settinglistitem_tv text view of each setting_list_item row; an empty array gives an empty
	 * list.
	 */
	private SimpleAdapter getSimpleAdapter(String[] strs)
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (String str : strs)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("str", str);
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
	            R.layout.setting_list_item,// ListItem的XML实现
	            new String[] {"str"},
	            new int[] {R.id.settinglistitem_tv}
	        );
		return listItemAdapter;
	}
}
