/*
 * Lets the user edit the note text and attach photos for the card held in
 * DataMgr.getInstance().sCurCard. Ten image buttons are matched by position to the card's
 * noteImgPathList, and onResume calls updateBtns to paint the stored images and place an add
 * button in the first free slot. Tapping the add button reveals the camera and gallery buttons.
 * Their results arrive in onActivityResult, which writes the image into the card's folder, appends
 * its path and persists the card. Leaving with Back copies the note text into the card and saves
 * it.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MemoryActivity extends Activity {
	private EditText noteEt;
	private Button takePhotoBtn;
	private Button selectPhotoBtn;
	/**
	 * Buttons are kept in layout order: index n shows noteImgPathList entry n, and the slot whose
	 * index equals the image count serves as the add button.
	 */
	private List<Button> btnList; 
	private static int RESULT_LOAD_IMAGE = 1;//选择照片
	private static final int CAMERA_WITH_DATA = 2;//照相机

	/**
	 * updateBtns sets this listener on the add slot; it only reveals the camera and gallery
	 * buttons, and tapping either of those hides both again.
	 */
	private View.OnClickListener selectImgListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
				takePhotoBtn.setVisibility(View.VISIBLE);
				selectPhotoBtn.setVisibility(View.VISIBLE);
			}
	};

	private View.OnClickListener showImgListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Button btn = (Button)view;
			// The button's position in btnList equals its image's index in noteImgPathList, and it
			// is published through the shared static before ShowImageActivity starts.
			DataMgr.selNoteImgIndex = btnList.indexOf(btn);
			MemoryActivity.this.startActivity(new Intent(MemoryActivity.this, ShowImageActivity.class));
		}
	};

	@Override
	public void onBackPressed() {
		//获取笔记
		String str = noteEt.getText().toString();
		// An empty note clears the stored text; the card is saved either way.
		if(str.length() > 0){
			DataMgr.getInstance().sCurCard.noteText = str;
		} else {
			DataMgr.getInstance().sCurCard.noteText = null;
		}
				
		// Runs before super.onBackPressed so the card is written before the activity finishes.
		DataMgr.getInstance().saveTaxicard(getApplicationContext());
		super.onBackPressed();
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
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_memory);
		CardItem card = DataMgr.getInstance().sCurCard;
		card.printfSelf();
		
		// Must exist before initView, which fills it.
		btnList = new ArrayList<Button>();
		initView();
	}

	private void initView() {
		noteEt = (EditText) findViewById(R.id.memory_et);
		noteEt.setText(DataMgr.getInstance().sCurCard.noteText);
		noteEt.setGravity(Gravity.TOP);
		
		// Places the cursor after any loaded note so typing continues at its end.
		CharSequence text = noteEt.getText();  
        if (text instanceof Spannable) {  
            Spannable spanText = (Spannable)text;  
            Selection.setSelection(spanText, text.length()); 
        }
		noteEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The order matters, because list position is the slot index used by updateBtns and
		// onActivityResult.
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage1));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage2));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage3));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage4));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage5));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage6));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage7));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage8));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage9));
		btnList.add((Button) this.findViewById(R.id.memory_btn_addimage10));
		
		this.takePhotoBtn = (Button) this.findViewById(R.id.memory_btn_takephoto);
		this.selectPhotoBtn = (Button) this.findViewById(R.id.memory_btn_selectphoto);
		// Both stay hidden until the add slot is tapped.
		this.takePhotoBtn.setVisibility(View.INVISIBLE);
		this.selectPhotoBtn.setVisibility(View.INVISIBLE);
		this.takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// No output URI is given, so the camera app returns only a small bitmap in the
				// result's "data" extra, which onActivityResult reads.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//用户点击了从照相机获取
				MemoryActivity.this.startActivityForResult(intent, CAMERA_WITH_DATA);
				MemoryActivity.this.takePhotoBtn.setVisibility(View.INVISIBLE);
				MemoryActivity.this.selectPhotoBtn.setVisibility(View.INVISIBLE);
			}
		});
		this.selectPhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//用户点击了从相册获取
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
					MemoryActivity.this.startActivityForResult(i, RESULT_LOAD_IMAGE); 
					MemoryActivity.this.takePhotoBtn.setVisibility(View.INVISIBLE);
					MemoryActivity.this.selectPhotoBtn.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("", "33:requestCode="+requestCode +",resultCode=" + resultCode);
		if(null != data){
			Log.v("","33: null !=data");
		} else {
			Log.v("","33: null == data");
		}

		if (requestCode == RESULT_LOAD_IMAGE 
				&& resultCode == RESULT_OK) {
			if (null != data) // 防止未选择任何图片
	        {
				Uri selectedImage = data.getData();
				// 通过内容接来寻找文件路径
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column, reading the first row.
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				Log.v("","33:picturePath="+picturePath);

				// 缩放后保存到卡片目录
				CardItem card = DataMgr.getInstance().sCurCard;
				FileMgr.createFileDir(card.Id);//判断当前类型需要的路径访问，否则自己创建一个(已经创建的不会重复创建)
				Log.v("","33:item.audioPathName="+card.audioFilePath);
				
				// The name is chosen before decoding; for example, with two images listed it
				// starts by trying photo3.
				String dst = getPhotoDstPathName();
				Bitmap bm = BitmapFactory.decodeFile(picturePath);
				if (bm == null) // no path, or not an image
					return;
				// Gallery images are scaled before saving, while camera thumbnails below are saved
				// as returned.
				bm = DataMgr.getScaledBitmap(bm);
				DataMgr.saveBitmap(bm, dst);
				
				// The button is looked up before addNoteImage, so the size is the index of the
				// current add slot, which now shows the new image. The platform calls
				// onActivityResult before onResume, and the updateBtns call there moves the add
				// button one slot on.
				Button imgBtn = btnList.get(card.noteImgPathList.size());
				imgBtn.setBackground(new BitmapDrawable(Common.getRectBitmap(dst)));

				card.addNoteImage(dst);
				DataMgr.getInstance().insertOrUpdateCardItem(getApplicationContext());
			}
		}
		
		// Unlike the gallery branch, only the null checks on data and its extra decide whether a
		// photo was taken.
		if (requestCode == CAMERA_WITH_DATA ) {
				// 取消拍照时 data 为空
				Bitmap photo = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
			    
				if(photo != null)
				{
					CardItem card = DataMgr.getInstance().sCurCard;
					
					String dst = getPhotoDstPathName();
					DataMgr.saveBitmap(photo, dst);
					
					// Same slot rule as the gallery branch: the current image count picks the add
					// slot that now receives the photo.
					Button imgBtn = btnList.get(card.noteImgPathList.size());
					Bitmap bitmap = Common.getRectBitmap(dst);
					BitmapDrawable bitDraw = new BitmapDrawable(bitmap);
					imgBtn.setBackground(bitDraw);
		
					card.addNoteImage(dst);
					DataMgr.getInstance().insertOrUpdateCardItem(getApplicationContext());
				} else {
					Log.e("", "photo == null");
				}
				
			}
		}
	
	/**
	 * Paints image i on button i, then makes buttons 0 to size visible with the viewer listener.
	 * When fewer than nine images exist, button size becomes the add button and the rest are
	 * hidden. For size 3, buttons 0 to 2 show images, button 3 is the add button, and buttons 4 to
	 * 9 are invisible. For size 9, button 9 is hidden and no add button remains.
	 */
	private void updateBtns() {
		CardItem card = DataMgr.getInstance().sCurCard;
		//将图片都显示出来
		int i = 0;
		for (String str : card.noteImgPathList) {
			Button imgBtn = btnList.get(i++);
			Bitmap bitmap = Common.getRectBitmap(str);
			BitmapDrawable bitDraw = new BitmapDrawable(bitmap);
			imgBtn.setBackground(bitDraw);
		}
		int size = card.noteImgPathList.size();
		for (i = 0; i < size + 1; i++) {
			Button btn = btnList.get(i);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(showImgListener);
		}
		
		//设计添加按钮的显示和位置
		if(size < 9){
			Button btnSel = btnList.get(size);
			btnSel.setVisibility(View.VISIBLE);
			// Replaces the viewer listener that the loop above set on this slot.
			btnSel.setOnClickListener(selectImgListener);
			btnSel.setBackgroundResource(R.drawable.taxigo08);
			
			for(i = size + 1; i < btnList.size(); i++){
				Button btn = btnList.get(i);
				btn.setVisibility(View.INVISIBLE);
			}
		} else {
			Button btnSel = btnList.get(size);
			btnSel.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Starts at photo(count+1) in the current card folder and counts up past any existing file, so
	 * an existing name is not reused. With photo1 to photo3 on disk but two paths listed, photo3
	 * exists, so it returns photo4.
	 */
	private String getPhotoDstPathName(){
		CardItem card = DataMgr.getInstance().sCurCard;
		int i = card.noteImgPathList.size();
		String path = FileMgr.getCurCardPath() + "photo" + (1+i);
		while (FileMgr.isFileExist(path)) {
			i++;
			path = FileMgr.getCurCardPath() + "photo" + (1+i);
		}
		return path;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Mofang.onResume(this);
		MobclickAgent.onResume(this);
		
		Log.v("", "bglv:MemoryActivity.onResume()");
		// Rebuilds the slots each time the activity comes back, including after a camera or
		// gallery result.
		updateBtns();
	}
}
