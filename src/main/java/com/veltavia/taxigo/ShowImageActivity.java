/*
 * Shows one note image of the current card in DataMgr at a time, using the shared static
 * selNoteImgIndex as the position in that card's path list. updateImage redraws the "n/count"
 * title and the bitmap after the index moves, the previous and next methods move it within bounds,
 * and touches go to a GestureDetector. The delete button removes the shown image from the card,
 * saves the card, deletes the file and closes the screen.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.veltavia.taxigo.utils.MyGestureListener;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

public class ShowImageActivity extends Activity {
	
	private TextView tv;
	private GestureDetector mGestureDetector = null;
	
	private void updateImage() {
		int count = DataMgr.getInstance().sCurCard.noteImgPathList.size();
		// The index is zero-based, so with index 0 and three images the title reads "1/3".
		String titleStr = (DataMgr.selNoteImgIndex + 1) + "/" + count;
		tv.setText(titleStr);
		String picturePath = DataMgr.getInstance().sCurCard.noteImgPathList.get(DataMgr.selNoteImgIndex);
    	ImageView iv = (ImageView) findViewById(R.id.showimage_iv);
    	iv.setImageBitmap(BitmapFactory.decodeFile(picturePath));
	}
	
	/** 前一页 */
	public void showPreviousPhoto() {
		if (DataMgr.selNoteImgIndex > 0) {
			DataMgr.selNoteImgIndex--;
			updateImage();
		}
	}

	/** 后一页 */
	public void showNextPhoto() {
		// For a list of 3 paths the last valid index is 2, so from index 2 nothing happens.
		if (DataMgr.selNoteImgIndex < DataMgr.getInstance().sCurCard.noteImgPathList.size() - 1) {
			DataMgr.selNoteImgIndex++;
			updateImage();
		}
	}
	
	//MF 应用统计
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
	public boolean onTouchEvent(MotionEvent event) {
		
		return mGestureDetector.onTouchEvent( event );
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_showimage);
		initView();
		
		mGestureDetector = new GestureDetector( this, new MyGestureListener(this));		
	}

	//加载数据到控件上
	private void initView() {
		tv = (TextView)findViewById(R.id.showimage_tv_title);
		int count = DataMgr.getInstance().sCurCard.noteImgPathList.size();
		String titleStr = (DataMgr.selNoteImgIndex + 1) + "/" + count;
		tv.setText(titleStr);
		
		Button delBtn = (Button)findViewById(R.id.showimage_btn_delete);
		delBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The path is read before removeNoteImage so it still names the shown image, and
				// the file is deleted only after insertOrUpdateCardItem has saved the card.
				String dst = DataMgr.getInstance().sCurCard.noteImgPathList.get(DataMgr.selNoteImgIndex);
				DataMgr.getInstance().sCurCard.removeNoteImage(dst);
				DataMgr.getInstance().insertOrUpdateCardItem(getApplicationContext());
				FileMgr.deleteFile(dst);
				ShowImageActivity.this.finish();
			}
		});
		
		// selNoteImgIndex must be a valid index into the list before this screen starts, or get
		// throws IndexOutOfBoundsException; BitmapFactory.decodeFile returns null for an
		// unreadable file, leaving the view without an image.
		String picturePath = DataMgr.getInstance().sCurCard.noteImgPathList.get(DataMgr.selNoteImgIndex);
    	ImageView iv = (ImageView) findViewById(R.id.showimage_iv);
    	iv.setImageBitmap(BitmapFactory.decodeFile(picturePath));
	}
}
