/*
 * Process-wide singleton holding the card being edited (sCurCard), the list of saved cards, a
 * filtered search list and the search history. It moves cards between these lists, card folders on
 * external storage and the database through DBHelper. A save runs in order: make the card's
 * folder, record which audio and photo files exist there, insert or update the row, then reload
 * the whole card list. Selecting a listed card copies its fields into sCurCard rather than sharing
 * the object.
 */
package com.veltavia.taxigo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.util.Log;

import com.veltavia.taxigo.db.DBHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataMgr {

	public static final boolean forYingYongBao = false;
	public static final boolean for360 = false;
	public final static double defaultLat = 39.912162;
	public final static double defaultLng = 116.474916;
	public final static String defaultName = "阳光100";
	public static boolean forGoogleMap = false;
	public static boolean sFromStartActivity = true;

	public static int selNoteImgIndex = 0;

	public static Location sCurLocation = null;
	public static boolean hasCurPosition = false;

	/**
	 * Created eagerly at class load; getInstance always returns this object even though the
	 * constructor is public.
	 */
	private static DataMgr instance = new DataMgr();

	public DataMgr() {
		sCurCard = new CardItem();
		myCardsArray = new ArrayList<CardItem>();
		searchMyCardsArray = new ArrayList<CardItem>();
		searchHistoryArray = new ArrayList<String>();
	}

	public static DataMgr getInstance() {
		return instance;
	}

	public CardItem sCurCard = null;
	public List<CardItem> myCardsArray = null;
	public List<CardItem> searchMyCardsArray = null;
	public List<String> searchHistoryArray = null;

	public void saveTaxicard(Context c) {
		FileMgr.createFileDir(sCurCard.Id);
		String dstAudioPathName = FileMgr.getDstAudioPathName(sCurCard.Id);

		// A path is stored only when its file exists, so a card without a recording or photo saves
		// null.
		if (FileMgr.isFileExist(dstAudioPathName)) {
			sCurCard.audioFilePath = dstAudioPathName;
		} else {
			sCurCard.audioFilePath = null;
			Log.e("", "123:audio File doesn't exist");
		}

		String dstPhotoPathName = FileMgr.getDstPhotoPathName(sCurCard.Id);
		if (FileMgr.isFileExist(dstPhotoPathName)) {
			sCurCard.photoFilePath = dstPhotoPathName;
		} else {
			sCurCard.photoFilePath = null;
		}

		// Call this on the singleton: the file checks above use this instance's sCurCard, but the
		// write and reload go through getInstance.
		DataMgr.getInstance().insertOrUpdateCardItem(c);
		DataMgr.getInstance().updateMyCardsArray(c);
	}

	public static Bitmap getScaledBitmap(Bitmap srcBm) {

		Bitmap dstBm = srcBm;
		final float SCALE_LIMIT_WIDTH = 540;
		final float SCALE_LIMIT_HIGH = 960;
		// Scales only when the width reaches 540 or the height reaches 960, using the smaller
		// ratio to keep the aspect ratio. For 1080x1440, sx is 0.5 and sy about 0.67, so the
		// result is 540x720.
		if (!(srcBm.getWidth() < SCALE_LIMIT_WIDTH && srcBm.getHeight() < SCALE_LIMIT_HIGH)) {
			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();

			float sx = SCALE_LIMIT_WIDTH / srcBm.getWidth();

			float sy = SCALE_LIMIT_HIGH / srcBm.getHeight();

			float scalePercent;

			if (sx < sy)
				scalePercent = sx;
			else
				scalePercent = sy;
			Log.v("", "bglv:scaleWidth=" + sx);

			// 缩放图片动作
			matrix.postScale(scalePercent, scalePercent);

			dstBm = Bitmap.createBitmap(srcBm, 0, 0, srcBm.getWidth(),
					srcBm.getHeight(), matrix, true);
		}
		return dstBm;
	}

	public static void saveBitmap(Bitmap bm, String dstPathName) {
		Log.e("", "保存图片");
		File f = new File(dstPathName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteTaxiCard(Context c, int selIndex) {
		// selIndex indexes myCardsArray, not the search list; an out-of-range index throws before
		// the database is touched.
		CardItem item = myCardsArray.get(selIndex);
		DBHelper mOpenHelper = new DBHelper(c);
		mOpenHelper.del(item.Id);

		myCardsArray.remove(selIndex);
	}

	public void assignListItemToCurCard(int pos, boolean isSearching) {

		CardItem item = null;
		if (isSearching) {
			// Out-of-range positions return quietly and leave sCurCard unchanged.
			if (pos >= searchMyCardsArray.size() || pos < 0)
				return;
			item = searchMyCardsArray.get(pos);
			sCurCard.assignToMe(item);
		} else {
			if (pos >= myCardsArray.size() || pos < 0)
				return;
			item = myCardsArray.get(pos);
			sCurCard.assignToMe(item);
		}
	}

	public void removeSearchHistory(Context c) {
		new DBHelper(c).delAllSearchHistory();
		searchHistoryArray.clear();
	}

	public void queryMyCardsArray(String keyWord) {

		// Rebuilds the search list from scratch on each call, using case-sensitive substring
		// matches on both addresses and the note.
		searchMyCardsArray.removeAll(searchMyCardsArray);

		if( myCardsArray.size()<=0 ) {
			
		} else {
			for (CardItem mI : myCardsArray ) {
				if (mI.enDestAddr.contains(keyWord)
						|| mI.chineseDestAddr.contains(keyWord)
						|| (mI.noteText!=null&&mI.noteText.contains(keyWord)))
					searchMyCardsArray.add(mI);
			}
		}
	}

	public void updateMyCardsArray(Context c) {
		myCardsArray.removeAll(myCardsArray);

		DBHelper helper = new DBHelper(c);
		Cursor cursor = helper.query();
		// Columns are read by index, so these numbers must match the column order of the cursor
		// DBHelper.query returns; indexes 1, 2 and 7 are not read.
		while (cursor.moveToNext()) {
			CardItem item = new CardItem();
			item.Id = cursor.getInt(0);
			item.createTime = cursor.getInt(3);
			item.chineseDestAddr = cursor.getString(4);
			item.enDestAddr = cursor.getString(5);
			item.audioFilePath = cursor.getString(6);
			item.photoFilePath = cursor.getString(8);
			item.destLog = cursor.getDouble(9);
			item.destLan = cursor.getDouble(10);
			item.hereLog = cursor.getDouble(11);
			item.hereLan = cursor.getDouble(12);
			item.noteText = cursor.getString(13);
			item.noteImageNames = cursor.getString(14);

			// stored as "destName---destLanguageName"
			String[] nameStrs = cursor.getString(15).split("---");
			item.destName = nameStrs[0];
			if (nameStrs.length > 1) {
				item.destLanguageName = nameStrs[1];
			} else {
				// A value without the separator uses the destination name for both fields.
				item.destLanguageName = item.destName;
			}

			myCardsArray.add(item);
		}
		cursor.close();
	}

	public void insertOrUpdateCardItem(Context c) {
		ContentValues values = new ContentValues();
		values.put("id", sCurCard.Id);
		values.put("create_time", sCurCard.createTime);
		values.put("ch_addr", sCurCard.chineseDestAddr);
		values.put("en_addr", sCurCard.enDestAddr);
		values.put("audio_file_path", sCurCard.audioFilePath);
		values.put("photo_file_path", sCurCard.photoFilePath);
		values.put("dest_log", sCurCard.destLog);
		values.put("dest_lan", sCurCard.destLan);
		values.put("here_log", sCurCard.hereLog);
		values.put("here_lan", sCurCard.hereLan);
		values.put("note", sCurCard.noteText);
		values.put("note_image_names", sCurCard.noteImageNames);
		values.put("dst_name", sCurCard.destName + "---"
				+ sCurCard.destLanguageName);

		DBHelper helper = new DBHelper(c);
		long lId = helper.insert(values);
		// A -1 from insert is taken to mean the id already exists, so the same values are written
		// as an update instead.
		if (lId == -1) {
			helper.update(values);
		}
	}

	public void insertSearchItem(Context c, String searchText) {
		Log.v("", "111:insertSearchItem(),searchText=" + searchText);

		ContentValues values = new ContentValues();
		// The id is the current time in whole seconds since the epoch, cast to int.
		int createTime = (int) (System.currentTimeMillis() / 1000);
		values.put("id", createTime);
		values.put("search_text", searchText);
		DBHelper helper = new DBHelper(c);
		helper.insertSearchHistory(values);
	}
}
