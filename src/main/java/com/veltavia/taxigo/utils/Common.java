/*
 * Shared helpers: a country check on the current locale, square cropping and rounded-corner
 * rendering of bitmaps, and small string flags kept in the private "TaxiGo" SharedPreferences
 * file. The bitmap helpers stand alone. The preference helpers all read and write keys in that one
 * file.
 */
package com.veltavia.taxigo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class Common {
    public final static int BTN_TEXT_COLOR		= Color.argb(255, 236, 104, 0);
    
    public static boolean isChinese(Context c) {
    	Resources res = c.getResources();
    	
    	String lang;
    	
    	Configuration cf = res.getConfiguration();
    	// Checks the country of the configured locale, not its language, so a Chinese-language
    	// locale set for another country returns false.
    	lang = cf.locale.getCountry();
    	if( lang.equalsIgnoreCase("CN") ) {
    		return true;
    	} else {
    		return false;
    	}
	}
    
    /**
     * Crops to the largest centered square; for 800x600, xStart is 100 and the result is 600x600.
     * A path that is missing or not an image returns null.
     */
    public static Bitmap getRectBitmap(String picturePath) {
    	Bitmap diskBitmap = BitmapFactory.decodeFile(picturePath);
    	if (diskBitmap == null)
    		return null;
    	int xStart = 0, yStart = 0, bmWidth = diskBitmap.getWidth();
    	if (bmWidth > diskBitmap.getHeight()) {
    		xStart = (bmWidth - diskBitmap.getHeight()) / 2;
    		bmWidth = diskBitmap.getHeight();
    	} else {
    		yStart = (diskBitmap.getHeight() - bmWidth) / 2;
    	}
    	Bitmap bm = Bitmap.createBitmap(diskBitmap, xStart, yStart, bmWidth,
				bmWidth);
    	return bm;
    }

    /**
     * Crops to the centred square the same way getRectBitmap does, then draws a rounded rectangle
     * and paints the square through it. The corner radius is width/ratio, so a 600-pixel square
     * with ratio 4 gets a radius of 150, and a larger ratio gives smaller corners.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, float ratio) {
    	if (bitmap == null)
    		return null;
    	int xStart = 0, yStart = 0, bmWidth = bitmap.getWidth();
    	if (bmWidth > bitmap.getHeight()) {
    		xStart = (bmWidth - bitmap.getHeight()) / 2;
    		bmWidth = bitmap.getHeight();
    	} else {
    		yStart = (bitmap.getHeight() - bmWidth) / 2;
    	}
    	bitmap = Bitmap.createBitmap(bitmap, xStart, yStart, bmWidth,
				bmWidth);
		
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Starts from fully transparent pixels so the area outside the rounded shape stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth()/ratio, bitmap.getWidth()/ratio, paint);

		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was already drawn,
		// which cuts the corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		System.out.println("pixels+++++++" + String.valueOf(ratio));
		return output;
	}
    
    public static boolean isFirstRun( Context c ) {
    	boolean isFirstRun = false;
    	SharedPreferences sharedPreferences = c.getSharedPreferences( "TaxiGo", Context.MODE_PRIVATE );
    	String values = sharedPreferences.getString("isFirstRun", "");
    	// Any stored value of two or more characters counts as already run. The first call finds
    	// the empty default and writes "no", so only that call returns true.
    	if( values != null && values.length() >= 2 ) {
    		Log.v("", "5678:is not FirstRun,values="+values+",len="+values.length() );
    		return false;
    	} else {
    		Log.v("", "5678:isFirstRun,values="+values+",len="+values.length() );
    		isFirstRun = true;
    		SharedPreferences.Editor sharedata = sharedPreferences.edit();
    		sharedata.putString("isFirstRun", "no");
    		// commit writes synchronously, so the flag is stored before the method returns.
    		sharedata.commit();
    	}
    	
    	return isFirstRun;
    }

    /**
     * Uses the same "TaxiGo" preferences file, in private mode, as isFirstRun.
     */
    public static void setSendKnowChannelIdFlag(Context c, String flag ){
		SharedPreferences sharedPreferences = c.getSharedPreferences("TaxiGo", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sendKnowChannelIdFlag", flag);
		editor.commit();
    }
    
    public static String getSendKnowChannelIdFlag(Context c){
		SharedPreferences sharedPreferences = c.getSharedPreferences("TaxiGo", Context.MODE_PRIVATE);
		// Returns an empty string when the flag has never been set.
		String str = sharedPreferences.getString("sendKnowChannelIdFlag", "");
		return str;
    }
    
}
