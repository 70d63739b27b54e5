/*
 * Keeps the app's taxi cards and its search history in two tables of one local SQLite database,
 * created the first time the file is opened. Query methods return a cursor sorted by id, highest
 * first, and leave the database open so the caller can read it. Insert, update and delete methods
 * each take a writable handle, run one statement and close it. Read a returned cursor before
 * calling a write method, because the handle a write closes can be the one the cursor reads from.
 */
package com.veltavia.taxigo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "taxigo.db";
	/**
	 * onCreate runs only when the database file is new; on an existing file a higher VERSION calls
	 * onUpgrade instead, so the table SQL below is not run again.
	 */
	private static final int VERSION = 2;
	
	private static final String TBL_NAME = "myTaxiCard"; // tables name
	private static final String TBL_HISTORY = "searchHistory";
	
	// Create my taxi card table SQL
	private static final String mCreateSqlForMyTaxiCard =
				"create table if not exists " + TBL_NAME + "(" + 
				"id integer primary key asc autoincrement," + 
				"creater text," + 
				"creater_icon_name text," + 
				"create_time integer," + 				
				"ch_addr text," + 
				"en_addr text," + 
				"audio_file_path text," + 
				"map_file_path text," + 
				"photo_file_path," + 
				"dest_log real," + 
				"dest_lan real," + 				
				"here_log real," + 
				"here_lan real," + 
				"note text," + 
				"note_image_names text,"  + 
				"dst_name text)";

	// Create search history table SQL
	private static final String mCreateSqlForSearchHistory =
				"create table if not exists " + TBL_HISTORY + "(" + 
				"id integer primary key asc autoincrement," + 
				"search_text text" + ")"; 

	private SQLiteDatabase db;
	
	private static final String CREATE_TBL = " create table  CollTbl(_id integer primary key autoincrement,name text,url text, desc text) ";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the database passed to onCreate. The delete methods and close() reuse this field
		// while it is open, instead of opening their own handle.
		this.db = db;
		
		// Create my taxi card table
		db.execSQL(mCreateSqlForMyTaxiCard);
		
		// Create search history table
		db.execSQL(mCreateSqlForSearchHistory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	//////////////////////operation for search history table///////////////////////
	/**
	 * 获取搜索历史记录
	 */
	public Cursor querySearchHistory(){
		SQLiteDatabase db = getWritableDatabase();
		// Null columns and selection return every column of every row; ids autoincrement, so id
		// desc lists the newest search first.
		Cursor c = db.query(TBL_HISTORY,
							null,
							null,
							null, 
							null, 
							null, 
							"id desc");
		return c;
	}
	
	/**
	 * 增加一条搜索历史记录
	 */	
	public void insertSearchHistory(ContentValues values){
		Log.v("", "111:insertSearchHistory()");
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TBL_HISTORY, null, values);
		db.close();
	}
	
	/**
	 * 删除一条搜索历史记录
	 * 
	 */
	public void delSearchHistory(String searchtext){
		// The field is null until onCreate runs in this instance and is closed after each delete,
		// so a call after an earlier delete or close() reopens it here.
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		// Removes every row whose search_text equals the argument, so repeated entries of the same
		// text all go at once.
		db.delete(TBL_HISTORY, "search_text=?", new String[]{searchtext});
		db.close();
	}
	
	/**
	 * 删除所有搜索历史记录
	 */
	public void delAllSearchHistory(){
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_HISTORY, null, null);
		db.close();
	}
	//////////////////////end of search history//////////////////////
	
	///////////////////////////search keyword//////////////////////

	public Cursor queryKeyWords(String key){
		SQLiteDatabase db = getWritableDatabase();
		// The key is bound as the whole LIKE pattern, so the caller adds any wildcards: "%road%"
		// matches any en_addr containing road, while "road" matches only that text, ignoring ASCII
		// case.
		Cursor c = db.rawQuery("select * from myTaxiCard where en_addr like ?", new String[]{key});
		return c;
	}
	
	/**
	 * 存入一条我的的士卡
	 * 
	 * @param values
	 * @return 所插入行的id，失败时为-1
	 */
	public int insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the cast keeps
		// -1 and ids within int range.
		int ret = (int) db.insert(TBL_NAME, null, values);
		db.close();
		return ret;
	}

	/**
	 * 获取所有我的的士卡
	 */
	public Cursor query() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TBL_NAME,
							null,
							null,
							null, 
							null, 
							null, 
							"id desc");
		return c;
	}

	public void closeDb() {
		if (db != null)
			db.close();
	}

	/**
	 * 删除指定id我的的士卡
	 * 
	 * @param id
	 */
	public void del(int id) {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_NAME, "id=?", new String[]{String.valueOf(id)});
		db.close();
	}
	
	/**
	 * 删除指定id我的的士卡
	 * 
	 * @param id
	 */
	public void del(String id) {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TBL_NAME, "id=?", new String[]{id});
		db.close();
	}

	/**
	 * 更新我的的士卡信息
	 * 
	 * @param values
	 * @return 更新的行数
	 */
	public int update(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// The row is picked by the id inside values; if values has no id, idStr becomes "null", no
		// row matches and 0 is returned.
		String idStr = "" + values.get("id");
		int ret = db.update(TBL_NAME, values, "id=?", new String[]{idStr});
		db.close();
		return ret;
	}

	@Override
	public void close() {
		if (db != null)
			db.close();
		super.close();
	}
}
