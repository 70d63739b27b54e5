/*
 * Shows the same four-row settings menu and tap actions as the other settings screen, but the rows
 * come from a BaseAdapter with a fixed count that builds each row itself. The adapter recycles row
 * views through a ViewHolder stored as the view's tag, sets each label by position and shows a
 * logo only on the last row. Taps are dispatched by position alone, with the last row opening a
 * different fixed web address, and resume and pause are reported to two analytics libraries.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavia.taxigo.utils.DataMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class SettingActivityYyb extends Activity {

	ListView myListView;
	LinearLayout myLinearLayout;

	/**
	 * Both the rows and the click listener depend on position only, so the count from getCount
	 * must match the branches in getView and onItemClick.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			// A null item and an id of 0 are enough here because onItemClick in initView reads
			// only the position argument.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("", "666:getView()");
			ViewHolder holder = null;
			Log.v("MyListViewBase", "666:getView " + position + " " + convertView);
			// On first use a row is inflated and its two child views are cached in a ViewHolder
			// tag; a recycled row fetches that holder instead of searching its views again.
			if (convertView == null) {
				Log.v("", "666:convertView == null");
				convertView = mInflater.inflate(R.layout.setting360_list_item, null);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.setting360_listitem_tv);
				holder.logoIv = (ImageView) convertView.findViewById(R.id.setting360_listitem_iv);
				convertView.setTag(holder);
			}else{
				Log.v("", "666:convertView != null");
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleTv.setText("123");
			// Positions 0 to 2 get fixed labels; any other position, which with a count of 4 can
			// only be 3, gets the download label.
			if (0 == position) {
				holder.titleTv.setText(R.string.ClearSearchHistory);
			}
			else if (1 == position) {
				holder.titleTv.setText(R.string.HowToUse);
			}
			else if (2 == position) {
				holder.titleTv.setText(R.string.About);
			}
			else {
				holder.titleTv.setText(R.string.DownloadYyb);
			}
			// Both branches set visibility because a recycled view may be the one that showed the
			// logo for row 3; without GONE the logo would reappear on another row.
			if (3 == position) {
				holder.logoIv.setImageResource(R.drawable.logo_yingyongbao);
				holder.logoIv.setVisibility(ImageView.VISIBLE);
			}
			else {
				holder.logoIv.setVisibility(ImageView.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's title and logo views so getView can update them without a lookup on each
	 * bind.
	 */
	public final class ViewHolder {
		public TextView titleTv;
		public ImageView logoIv;
	}

	// MF 应用统计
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
		myListView.setAdapter(new MyAdapter(this));
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions here follow the same order as the labels set in getView.
				if (0 == position) {
					DataMgr.getInstance().removeSearchHistory(getApplicationContext());
					// The authority and mode must match the suggestion provider's setup for
					// clearHistory() to remove the saved queries.
					SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SettingActivityYyb.this, 
							SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
					suggestions.clearHistory();
					new AlertDialog.Builder(SettingActivityYyb.this)
					.setTitle(null)
					.setMessage(getString(R.string.ClearedSuccessfully)) //清除成功
					.setPositiveButton(getString(R.string.OK), null)
					.show();
					return;
				}
				else if (1 == position) {
					DataMgr.sFromStartActivity = false;
					startActivity(new Intent(SettingActivityYyb.this, HowToUseActivity.class));
				}
				else if (2 == position) {
					startActivity(new Intent(SettingActivityYyb.this, AboutActivity.class));
				}
				else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://down.myapp.com/myapp/smart_ajax/com.tencent.android.qqdownloader/991306_1");
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
	}

}
