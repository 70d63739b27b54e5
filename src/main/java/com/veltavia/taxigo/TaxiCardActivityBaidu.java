/*
 * Shows the current card held by DataMgr: its destination address in two languages, a small map
 * with a marker at the destination, an optional photo and a short voice recording. onCreate binds
 * the views, builds the map, wires the buttons and the more list, then may start a one-shot
 * location fix. Recording and playback share one Timer, whose ticks are handed to mHandler on the
 * main thread to move a progress bar and to stop after ten ticks. When the main scroll view is
 * hidden, the audio panel is showing; onBackPressed and the audio back button leave that mode
 * after saving the card. Leaving the screen through back or close clears the current card.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one card's screen state, all of it read from and written back to
 * DataMgr.getInstance().sCurCard.
 */
public class TaxiCardActivityBaidu extends Activity {

	Button addImgBtn;
	Button changeImgBtn;
	ImageView addImageIv;
	private ImageView audioPlayBg;
	private ImageView audioPlayBg1;
	private ImageView audioPlayThumb;
	TextView addImgTv;
	TextView chineseAddrTv;
	TextView chineseAddrNameTv;
	TextView englishAddrTv;
	TextView englishAddrNameTv;
	private ScrollView mainScrollView;
	private Button moreBtn;
	private Button translatedLanguageBtn;
	private Button curLanguageBtn;
	Button addrTextBtn;
	private Button englishAddrBtn;
	private Button audioRecordBtn;
	private Button audioPlayBtn;
	private Button audioDeleteBtn;
	/**
	 * Destination file for the recording, set by initAudioBtnsUI each time the audio panel opens
	 * and then used by the record, play and delete buttons.
	 */
	private String audioFilePathName = null;
	private Button audioBackBtn;
	private MediaPlayer mPlayer = null;  
    private MediaRecorder mRecorder = null;
    
    /**
     * Shared by recording and playback; only one runs at a time because each disables the other's
     * button while active, and the stop methods cancel and null it.
     */
    private Timer timer = null;
    /**
     * Ticks since startTimer, raised on the timer thread and read in mHandler to size the progress
     * bar and to stop at ten.
     */
    private int timerCount = 0;
    
    /**
     * Message codes for mHandler; the timer thread and the player's completion callback post these
     * so the stop and UI work runs on the main thread.
     */
    public final int MSG_STOP_AUDIORECORDER = 10001;
    public final int MSG_STOP_AUDIOPLAYER = 10002;
    public final int MSG_UPDATE_UI = 10004;
    
    /**
     * Request code for the gallery pick; onActivityResult acts only when it comes back with this
     * value.
     */
    private static int RESULT_LOAD_IMAGE = 10003;
	
	@Override
	public void onBackPressed(){
		// A hidden main scroll view means the audio panel is showing, so both media objects are
		// stopped and the card is saved before the main view returns.
		if (mainScrollView.getVisibility() != View.VISIBLE) {
			this.stopAudioPlayer();
			this.stopAudioRecorder();
			DataMgr.getInstance().saveTaxicard(getApplicationContext());
			this.updateAddSoundFileTextView();
			mainScrollView.setVisibility(View.VISIBLE);
		} else {
			if (moreListRootRl.getVisibility() == View.VISIBLE) {
				moreListRootRl.setVisibility(View.GONE);
			} else {
				// The card is cleared before the default back finishes the activity, the same as
				// the close button.
				DataMgr.getInstance().sCurCard.clearData();
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Stops and frees any player, restores the idle play icon, re-enables delete and cancels the
	 * timer; with no player or timer it only does the UI part, so it can be called when nothing is
	 * playing.
	 */
	private void stopAudioPlayer() {
		this.audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// never prepared; release alone frees it
			}
			mPlayer.release();
			mPlayer = null;
		}
		this.audioDeleteBtn.setEnabled(true);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Ends a recording and leaves the buttons in the has-recording state: play and delete on,
	 * record off, with the normal icons. It runs these UI changes even when no recorder exists;
	 * initAudioBtnsUI restores the state from the file the next time the panel opens.
	 */
	private void stopAudioRecorder() {
		if (mRecorder != null) {
        	mRecorder.stop();
        	mRecorder.release();
        	mRecorder = null;
        }
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		audioPlayBtn.setEnabled(true);
		audioDeleteBtn.setEnabled(true);
		audioRecordBtn.setEnabled(false);
		audioRecordBtn.setBackgroundResource(R.drawable.taxicard09);
		audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
    	audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10);
	}
	
	/**
	 * Resets the progress bar before scheduling ticks: the fill goes to zero width and the thumb
	 * is pulled back to the bar's left edge if it had moved right of it.
	 */
	private void startTimer() {
		timer = new Timer();
		
		timerCount = 0;
		RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
    	laParams.width = 0;
		audioPlayBg1.setLayoutParams(laParams);
		
    	laParams = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
    	if (laParams.leftMargin > audioPlayBg.getLeft()) {
    		laParams.leftMargin = audioPlayBg.getLeft();
    	}
    	audioPlayThumb.setLayoutParams(laParams);
		
		// Ticks once a second; after 10 ticks the recording or playback is stopped
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timerCount++;
				
				Message msg = new Message();
				msg.what = MSG_UPDATE_UI;
				mHandler.sendMessage(msg);
				
				if (timerCount == 10) {
					msg = new Message();
					// Play is disabled while recording, so a live player here means playback is
					// running and otherwise the recorder is.
					if (mPlayer != null) {
						msg.what = MSG_STOP_AUDIOPLAYER;
					} else {
						msg.what = MSG_STOP_AUDIORECORDER;
					}
					mHandler.sendMessage(msg);
				}
			}
		};
		
		// First tick comes one second after the start, then one each second, so tick 10 lands
		// about ten seconds in.
		timer.scheduleAtFixedRate(task, 1000, 1000);
	}
	
	/**
	 * Sets the panel from whether the card's audio file exists: with a file only play and delete
	 * work; without one only record works, and the v2 icons are used.
	 */
	private void initAudioBtnsUI() {
		audioFilePathName = FileMgr.getDstAudioPathName(DataMgr.getInstance().sCurCard.Id);
		if (FileMgr.isFileExist(audioFilePathName)) {
        	audioRecordBtn.setBackgroundResource(R.drawable.taxicard09);
        	audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
        	audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10);
        	audioPlayBtn.setEnabled(true);
			audioDeleteBtn.setEnabled(true);
			audioRecordBtn.setEnabled(false);
        } else {
        	audioRecordBtn.setBackgroundResource(R.drawable.taxicard09v2);
        	audioPlayBtn.setBackgroundResource(R.drawable.taxicard11v2);
        	audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10v2);
        	audioPlayBtn.setEnabled(false);
			audioDeleteBtn.setEnabled(false);
			audioRecordBtn.setEnabled(true);
        }
	}
	
	/**
	 * Wires the four audio panel buttons; each toggle creates its media object on the first tap
	 * and stops it on the second.
	 */
	private void initAudioBtns() {
		audioBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both stops run whatever is active, then the card is saved and the add-sound
				// label updated before the main view comes back.
				TaxiCardActivityBaidu.this.stopAudioPlayer();
				TaxiCardActivityBaidu.this.stopAudioRecorder();
				
				DataMgr.getInstance().saveTaxicard(getApplicationContext());
				updateAddSoundFileTextView();
				mainScrollView.setVisibility(View.VISIBLE);
			}
		});
		
		audioRecordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A null recorder means idle, so this tap starts a recording; otherwise it stops
				// the current one.
				if (mRecorder == null) {
					audioPlayBtn.setEnabled(false);
					audioDeleteBtn.setEnabled(false);
					audioRecordBtn.setBackgroundResource(R.drawable.playv4);
					
					mRecorder = new MediaRecorder();
			        // MediaRecorder needs the source, then the output format, then the file and
			        // encoder, all before prepare.
			        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			        mRecorder.setOutputFile(audioFilePathName);
			        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			        try {
			            mRecorder.prepare();
			        } catch (IOException e) {
			            Log.e("", "prepare() failed");
			            mRecorder.release();
			            mRecorder = null;
			            initAudioBtnsUI();
			            return;
			        }
			        mRecorder.start();
			        // The timer caps the recording at ten ticks unless record is tapped again
			        // first.
			        startTimer();
				} else {
					stopAudioRecorder();
				}
			}
		});
		
		audioPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPlayer == null) {
					audioDeleteBtn.setEnabled(false);
					audioPlayBtn.setBackgroundResource(R.drawable.play);
					
					mPlayer = new MediaPlayer();
					// Completion is posted through mHandler so stopAudioPlayer runs on the main
					// thread.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							Message msg = new Message();
					    	msg.what = MSG_STOP_AUDIOPLAYER;
							mHandler.sendMessage(msg);
						}
					});
				try {
					// The timer starts before the source is set; if loading fails, stopAudioPlayer
					// cancels it again.
					startTimer();
		            mPlayer.setDataSource(audioFilePathName);
		            mPlayer.prepare();
		            mPlayer.start();
		        } catch (IOException e) {
		            Log.e("", "播放失败");
		            stopAudioPlayer();
		        }
				} else {
					stopAudioPlayer();
				}
			}
		});
		
		// Deletes the recording and puts the panel into the no-file state, the same as
		// initAudioBtnsUI's else branch, with the progress bar reset the same way as in
		// startTimer.
		this.audioDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FileMgr.deleteFile(audioFilePathName);
				
				audioRecordBtn.setBackgroundResource(R.drawable.taxicard09v2);
		    	audioPlayBtn.setBackgroundResource(R.drawable.taxicard11v2);
		    	audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10v2);
		    	
		    	audioRecordBtn.setEnabled(true);
		    	audioPlayBtn.setEnabled(false);
		    	audioDeleteBtn.setEnabled(false);
		    	
		    	RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
		    	laParams.width = 0;
		    	audioPlayBg1.setLayoutParams(laParams);
		    	
		    	laParams = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
		    	if (laParams.leftMargin > audioPlayBg.getLeft()) {
		    		laParams.leftMargin = audioPlayBg.getLeft();
		    	}
		    	audioPlayThumb.setLayoutParams(laParams);
			}
		});
	}
	
	/**
	 * Must run after setContentView and before initBaiduMap and initView, which use these fields.
	 */
	private void getAllViews() {
		audioDeleteBtn = (Button)findViewById(R.id.taxicard_audio_delete);
		audioPlayBtn = (Button)findViewById(R.id.taxicard_audio_play);
		audioRecordBtn = (Button)findViewById(R.id.taxicard_audio_record);
		addImgBtn = (Button)findViewById(R.id.taxicard_btn_add_image);
		changeImgBtn = (Button)findViewById(R.id.taxicard_btn_change_image);
		moreBtn = (Button)findViewById(R.id.taxicard_btn_setting);
		addImgTv = (TextView)findViewById(R.id.taxicard_tv_add_image);
		audioPlayBg = (ImageView)findViewById(R.id.taxicard_iv_audioplaybg);
		audioPlayBg1 = (ImageView)findViewById(R.id.taxicard_iv_audioplaybg1);
		audioPlayThumb = (ImageView)findViewById(R.id.taxicard_iv_audioplaythumb);
		chineseAddrTv = (TextView)findViewById(R.id.taxicard_tv_chinese_addr);
		chineseAddrNameTv = (TextView)findViewById(R.id.taxicard_tv_chinese_addr_name);
		audioBackBtn = (Button) findViewById(R.id.taxicard_btn_sound_back);
		
		curLanguageBtn = (Button) findViewById(R.id.taxicard_btn_cur_language);
		translatedLanguageBtn = (Button) findViewById(R.id.taxicard_btn_dest_language);
		curLanguageBtn.setBackgroundColor(Color.TRANSPARENT);
		translatedLanguageBtn.setBackgroundColor(Color.TRANSPARENT);
		
		// This starting look, underlined and white on the translated button and grey on the other,
		// matches updateBtnAndAddrUI with showTranstlatedAddr true.
		translatedLanguageBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		translatedLanguageBtn.setTextColor(Color.rgb(255, 255, 255));
		curLanguageBtn.setTextColor(Color.rgb(200, 200, 200));
		
		addrTextBtn = (Button)findViewById(R.id.taxicard_btn_text);
		englishAddrBtn = (Button)findViewById(R.id.taxicard_btn_english_addr);
		englishAddrTv = (TextView)findViewById(R.id.taxicard_tv_english_addr);
		englishAddrNameTv = (TextView)findViewById(R.id.taxicard_tv_english_name);
		mainScrollView = (ScrollView)findViewById(R.id.taxicard_sv_main);
		addImageIv = (ImageView)findViewById(R.id.taxicard_iv_add_image);
	}
	
	RelativeLayout moreListRootRl;
	Button hideMoreListBtn;
	ListView moreList;
	
	/**
	 * True shows the Chinese address views; false shows the English ones.
	 */
	private boolean showTranstlatedAddr = true;
	
	/**
	 * Underlines and whitens the selected language button and greys the other, then shows only the
	 * address pair for that choice: the Chinese name and address when translated is selected, the
	 * English pair otherwise.
	 */
	private void updateBtnAndAddrUI() {
		Button selBtn = showTranstlatedAddr ? translatedLanguageBtn : curLanguageBtn;
		Button otherBtn = showTranstlatedAddr ? curLanguageBtn : translatedLanguageBtn;
		selBtn.getPaint().setUnderlineText(true);
		selBtn.setTextColor(Color.rgb(255, 255, 255));
		otherBtn.getPaint().setUnderlineText(false);
		otherBtn.setTextColor(Color.rgb(200, 200, 200));
		int translated = showTranstlatedAddr ? View.VISIBLE : View.GONE;
		int current = showTranstlatedAddr ? View.GONE : View.VISIBLE;
		chineseAddrNameTv.setVisibility(translated);
		chineseAddrTv.setVisibility(translated);
		englishAddrNameTv.setVisibility(current);
		englishAddrTv.setVisibility(current);
	}
	
	/**
	 * Binds the card's texts and wires every button on the main view; initAudioBtns is called from
	 * here, so the audio panel is wired once per creation.
	 */
	private void initView() {
		englishAddrBtn.setBackgroundColor(Color.TRANSPARENT);
		englishAddrBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		// A non-null photo path only picks the label here; updateAddPhotoWidgets later checks that
		// the file exists.
		if (DataMgr.getInstance().sCurCard.photoFilePath != null) {
			addImgTv.setText(R.string.ShowImage);
		} else {
			addImgTv.setText(R.string.SelectImage);
		}
		
		moreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				moreListRootRl.setVisibility(View.VISIBLE);
			}
		});
		
		// Resets the choice to translated on each creation, matching the initial button look set
		// in getAllViews.
		showTranstlatedAddr = true;
		translatedLanguageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showTranstlatedAddr = true;
				updateBtnAndAddrUI();
			}
		});
		
		curLanguageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showTranstlatedAddr = false;
				updateBtnAndAddrUI();
			}
		});
		
		addrTextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(TaxiCardActivityBaidu.this, TaxiCardShowTextActivity.class);
				startActivity(myIntent);
			}
		});
		
		Button closeBtn = (Button)findViewById(R.id.taxicard_btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataMgr.getInstance().sCurCard.clearData();
				finish();
			}
		});
		
		Button addSoundFileBtn = (Button)findViewById(R.id.taxicard_btn_addsoundfile);
		addSoundFileBtn.setBackgroundColor(Color.TRANSPARENT);
		addSoundFileBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The panel state is rebuilt from the file before the scroll view is hidden, and
				// hiding it is what onBackPressed treats as audio mode.
				initAudioBtnsUI();
				mainScrollView.setVisibility(View.GONE);
			}
		});
		
		Button addNotesBtn = (Button)findViewById(R.id.taxicard_btn_addnote);
		addNotesBtn.setBackgroundColor(Color.TRANSPARENT);
		addNotesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.print("添加备注／笔记");
			}
		});
		
		chineseAddrTv.setText(DataMgr.getInstance().sCurCard.chineseDestAddr);
		chineseAddrNameTv.setText(DataMgr.getInstance().sCurCard.destLanguageName);
		englishAddrTv.setText(DataMgr.getInstance().sCurCard.enDestAddr);
		englishAddrNameTv.setText(DataMgr.getInstance().sCurCard.destName);
		
		this.initAudioBtns();
		
		addImgBtn.setBackgroundColor(Color.TRANSPARENT);
		// With a photo path set, this opens the photo screen; otherwise it opens the gallery
		// picker, whose result returns in onActivityResult.
		addImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (DataMgr.getInstance().sCurCard.photoFilePath != null) {
					Intent myIntent = new Intent(TaxiCardActivityBaidu.this, TaxiCardShowImgActivity.class);
					startActivity(myIntent);
				} else {
					Intent i = new Intent(
				             Intent.ACTION_PICK,
				             android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					
				 startActivityForResult(i, RESULT_LOAD_IMAGE);
				}
			}
		});
		
		// Always opens the gallery picker, even when a photo exists, so the new pick replaces the
		// saved one.
		changeImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(
			             Intent.ACTION_PICK,
			             android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
			 startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		
		// Same view as addNotesBtn above; a view keeps one click listener, so this one replaces
		// the earlier one and a tap opens MemoryActivity.
		Button btn = (Button)findViewById(R.id.taxicard_btn_addnote);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(TaxiCardActivityBaidu.this, MemoryActivity.class);
				startActivity(myIntent);
			}
		});
		
		updateAddSoundFileTextView();
	}
	
	/**
	 * Shows the select label when the photo file is missing; otherwise decodes it and shows it
	 * with rounded corners of radius 2.
	 */
	private void updateAddPhotoWidgets() {
		TextView lTv = (TextView)findViewById(R.id.taxicard_tv_add_image);
		if (!FileMgr.isFileExist(DataMgr.getInstance().sCurCard.photoFilePath)) {
			lTv.setText(R.string.SelectImage);
		} else {
			lTv.setText(R.string.ShowImage);
			Bitmap bitmap = BitmapFactory.decodeFile(DataMgr.getInstance().sCurCard.photoFilePath);
			addImageIv.setImageBitmap(Common.toRoundCorner(bitmap, 2));
		}
	}
	
	/**
	 * Labels the add-sound row by whether the card's audio file exists.
	 */
	private void updateAddSoundFileTextView() {
		TextView lTv = (TextView)findViewById(R.id.taxicard_tv_addsoundfile);
		if (!FileMgr.isFileExist(DataMgr.getInstance().sCurCard.audioFilePath)) {
			lTv.setText(R.string.AddSoundRecordFile);
		} else {
			lTv.setText(R.string.PlayAudioFile);
		}
	}
	
	/**
	 * Shows the note text when it is non-empty; null and "" both fall back to the add-notes label.
	 */
	private void updateAddNoteTextView() {
		TextView lTv = (TextView)findViewById(R.id.taxicard_tv_addnote);
		String str = DataMgr.getInstance().sCurCard.noteText;
		if (str != null && str.length() > 0) {
			lTv.setText(str);
		} else {
			lTv.setText(R.string.AddNotes);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taxicard);
		
		this.getAllViews();
		
		// The map comes first because getMyPostion uses mBaiduMap; initMoreListView sets
		// moreListRootRl, which onBackPressed reads.
		initBaiduMap(savedInstanceState);
		initView();
		initMoreListView();
		
		getMyPostion();
		
	}
	
	/**
	 * Locates the device only while the static DataMgr.hasCurPosition is false, so once a fix is
	 * stored, later cards skip it.
	 */
	private void getMyPostion() {
		if (!DataMgr.hasCurPosition) {
			
			mBaiduMap.setMyLocationEnabled(true);
			
			mLocClient = new LocationClient(this);
			myListener = new MyLocationListenner();
			mLocClient.registerLocationListener(myListener);

			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			// bd09ll asks for coordinates in the map library's own system, and a 1000 ms scan span
			// makes fixes repeat until the listener stops the client.
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	/**
	 * Builds the MapView in code, centred on the card's destination, and places it at the size and
	 * position of a hidden placeholder ImageView from the layout.
	 */
	private void initBaiduMap(Bundle savedInstanceState) {
		CardItem item = DataMgr.getInstance().sCurCard;
		LatLng p = new LatLng(item.destLan, item.destLog);
		mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder()
				.target(p)
				.build()));
		mBaiduMap = mMapView.getMap();
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				Log.v("", "123:Maploaded");
				// Zoom 15 is applied only once the map has loaded.
				MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
				mBaiduMap.animateMapStatus(u);
			}
		});
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		//构建MarkerOption，用于在地图上添加Marker
	    OverlayOptions option = new MarkerOptions()
	        .position(p)
	        .icon(bitmap);
	    //在地图上添加Marker，并显示
	    mBaiduMap.addOverlay(option);
	    
		// The placeholder stays invisible and only lends its layout params to the map and to the
		// overlay button.
		ImageView iv = (ImageView)findViewById(R.id.taxicard_iv_map_param);
		iv.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams mapLayoutParam = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		
		mMapView.setLayoutParams(mapLayoutParam);
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.taxicard_rl_map_uplevel);
		
		rl.addView(mMapView);
		
		// Runs after the MapView is attached so its built-in zoom buttons are hidden.
		hideMapZoomControl();
		
		Button mapBtn = (Button)findViewById(R.id.taxicard_btn_map);
		mapBtn.setBackgroundColor(Color.TRANSPARENT);
		mapBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 显示地图，还有比较飘逸的一箭头标记。
				String uriStr = "geo:" + DataMgr.getInstance().sCurCard.destLan + "," + DataMgr.getInstance().sCurCard.destLog
						+ "?q=" + Uri.encode(DataMgr.getInstance().sCurCard.destLanguageName);
				Uri uri = Uri.parse(uriStr);
		        
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		// Transparent button laid over the map so that a tap opens the route map
		Button mapOverlayBtn = new Button(this);
		// The same params object as the map's, so the button covers the map exactly; it is added
		// after the map, so it sits on top and takes the taps.
		mapOverlayBtn.setLayoutParams(mapLayoutParam);
		mapOverlayBtn.setBackgroundColor(Color.TRANSPARENT);
		mapOverlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 这方法实现路线图
				Log.v("", "789:textBtn onClick()");
				startActivity(new Intent(TaxiCardActivityBaidu.this, TaxiCardShowRouteMapActivity.class));
				
			}
		});
		rl.addView(mapOverlayBtn);

		// Runs last, so the map's overlays are cleared and one marker is placed at the
		// destination.
		onLocationChanged(item.destLan, item.destLog, item.destName);
	}
	
	/**
	 * Scans only the MapView's direct children; INVISIBLE hides the zoom buttons but keeps their
	 * space.
	 */
	private void hideMapZoomControl() {
		int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
	}
	
	/**
	 * Clears all overlays, pans to the point and adds one icon_maps marker there, so calling it
	 * again moves the single marker.
	 */
	public void onLocationChanged(double latitude, double longitude, String name)
	{
		mBaiduMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
       
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
            .position(latLng)
            .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
	}
	
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = null;
	/**
	 * Created when the activity is built on the main thread, so messages posted from the timer
	 * thread are handled on that thread, where views may change.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOP_AUDIORECORDER:
				stopAudioRecorder();
				break;
			case MSG_STOP_AUDIOPLAYER:
				stopAudioPlayer();
				break;
			case MSG_UPDATE_UI:
				Log.v("", "234:msg0");
				
				// At tick 10 only the stop message does anything.
				if (timerCount < 10) {
					// The bar is split into nine steps, and ticks 1 to 9 each add one step, so it
					// is full at tick 9; tick 10 only stops. For example, a bar 270 px wide gives
					// delta = 30, and after tick 3 the fill is 90 px and the thumb has moved 90 px
					// right.
					int delta = audioPlayBg.getWidth()/9;
					
					RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
			    	laParams.width = timerCount * delta;
					audioPlayBg1.setLayoutParams(laParams);
					
			    	laParams = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
			    	laParams.leftMargin += delta;
			    	audioPlayThumb.setLayoutParams(laParams);
				}
				break;

			default:
				break;
			}
		}
     };
    
			
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ignores empty fixes and any that arrive before the map exists.
			if (location == null || mMapView == null)
				return;
			
			// Setting the static flag stops getMyPostion from starting another client for later
			// cards.
			DataMgr.hasCurPosition = true;
			
			DataMgr.getInstance().sCurCard.hereLan = location.getLatitude();
			DataMgr.getInstance().sCurCard.hereLog = location.getLongitude();
			
			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private SimpleAdapter getSimpleAdapter(String[] strs) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (String s : strs) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("str", s);
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.setting_list_item,
				new String[] { "str" }, new int[] {
						R.id.settinglistitem_tv });
		
		return listItemAdapter;
	}
	
	/**
	 * The more list offers share at row 0 and nearby otherwise, matching MyTopAdapter's two rows,
	 * and it starts hidden.
	 */
	private void initMoreListView() {
		moreListRootRl = (RelativeLayout) findViewById(R.id.taxicard_rl_morelist);
		hideMoreListBtn = (Button) findViewById(R.id.taxicard_btn_hide_morelist);
		hideMoreListBtn.setBackgroundColor(Color.TRANSPARENT);
		moreList = (ListView) findViewById(R.id.taxicard_lv_more);

		hideMoreListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreListRootRl.setVisibility(View.GONE);
			}
		});
		
		moreList.setAdapter(new MyTopAdapter(this));

		moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					// The shared text is the Chinese address, the English address and a fixed
					// line, one per line.
					String str = DataMgr.getInstance().sCurCard.chineseDestAddr
							+ "\n" + DataMgr.getInstance().sCurCard.enDestAddr + "\nThis address was translated and created" +
									" byTaxi,go!" + "\nhttp://www.cardshare.example/app.php";
					intent.putExtra(Intent.EXTRA_TEXT, str);
					// The chooser uses the activity title so the user can pick any app that
					// accepts plain text.
					TaxiCardActivityBaidu.this.startActivity(Intent.createChooser(intent, getTitle()));
				} else {
					startActivity(new Intent(TaxiCardActivityBaidu.this, NearByWebActivity.class));
				}
				
				// The list closes after either choice.
				moreListRootRl.setVisibility(View.GONE);
			}
		});
		
		moreListRootRl.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Mofang.onResume(this);
		MobclickAgent.onResume(this);
		
		// Runs after onActivityResult when returning from the picker, so a new photo is drawn
		// here.
		mMapView.onResume();
		
		updateAddNoteTextView();
		updateAddPhotoWidgets();
	}
	@Override
	protected void onPause() {
		mMapView.onPause();
		
		Mofang.onPause(this);
		MobclickAgent.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		stopAudioPlayer();
		stopAudioRecorder();
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("", "bglv:requestCode=" + requestCode + ",resultCode=" + resultCode);
		if (data != null) {
			Log.v("", "bglv: null !=data");
		} else {
			Log.v("", "bglv: null == data");
		}

		// Here we need to check if the activity that was triggers was the Image
		// Gallery.
		// If it is the requestCode will match the RESULT_LOAD_IMAGE value.
		// If the response is OK, in onActivityResult() resultCode will be
		// RESULT_OK
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {

			// Get the Image from data

			Uri selectedImage = data.getData();
			// Reads the picked image's file path from the MediaStore DATA column of its first row.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			// The picked image is decoded, scaled, written to the card's own photo path and the
			// card is saved, so the card keeps its own copy of the picture.
			String dst = FileMgr
					.getDstPhotoPathName(DataMgr.getInstance().sCurCard.Id);
			Bitmap bm = BitmapFactory.decodeFile(picturePath);
			if (bm == null) // no path, or not an image
				return;
			Bitmap scaledBm = DataMgr.getScaledBitmap(bm);
			DataMgr.saveBitmap(scaledBm, dst);
			DataMgr.getInstance().saveTaxicard(getApplicationContext());

			addImgTv.setText(R.string.ShowImage);
		}
	}
	
	/**
	 * Fixed two-row list, share then nearby; items and ids are not used, since the click listener
	 * works from the position.
	 */
	private class MyTopAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyTopAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 2;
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

			TopViewHolder holder;
			// Inflates a row only when none is handed back for reuse, and keeps its text view in a
			// holder tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mycard_top_list_item,
						null);

				holder = new TopViewHolder();
				/** 得到各个控件的对象 */
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.mycard_toplistitem_tv_title);
				/** 为view设置标签 */
				convertView.setTag(holder);
			} else {
				/** 取出holder */
				holder = (TopViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.titleTv.setText(getString(R.string.Share));
			} else {
				holder.titleTv.setText(getString(R.string.Nearby));
			}

			return convertView;
		}

	}

	/**
	 * Holds the row's title view so a reused row can be relabelled without a lookup.
	 */
	public final class TopViewHolder {
		public TextView titleTv;
	}
}
