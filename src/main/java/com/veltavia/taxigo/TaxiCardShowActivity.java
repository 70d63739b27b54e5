/*
 * Shows the card currently held in DataMgr's sCurCard: its Chinese and English destination
 * addresses, an attached photo when one exists, and a play button for the card's recorded audio.
 * onCreate binds views through getAllViews, sets up the photo and text buttons, then initView
 * wires audio, sharing, notes and nearby. Playback state is shared between the click listener,
 * stopAudioPlayer and a Timer whose ticks are posted to mHandler, so the progress bar is changed
 * on the UI thread. Leaving by Back or destruction calls clearData on sCurCard.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TaxiCardShowActivity extends Activity {
	private Button flipBtn = null;
	private Button shareBtn = null;
	private Button imgBtn =null;
	private Button nearByBtn = null;
	private Button audioPlayBtn = null;
	private Button textBtn = null;
	private ImageView mapParamIv = null;
	private ImageView audioPlayBg = null;
	private ImageView audioPlayBg1 = null;
	private ImageView audioPlayThumb = null;
	private TextView chineseAddrTv = null;
	private TextView englishAddrTv = null;
	private ImageView selIv = null;
	/**
	 * Copied from sCurCard.audioFilePath only when the audio file exists; otherwise it stays null
	 * and the play listener that reads it is never installed.
	 */
	private String audioFilePathName = null;
	/**
	 * Non-null while a playback is active; the play button uses this to choose between starting
	 * and stopping, and stopAudioPlayer sets it back to null.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Created by startTimer and cancelled and nulled by stopAudioPlayer; it is non-null whenever
	 * mPlayer is, because the click handler starts it before any call that can throw.
	 */
	private Timer timer = null;
	/**
	 * Ticks since the last startTimer; the handler multiplies it by a ninth of the bar width to
	 * size the filled part.
	 */
	private int timerCount = 0;
	
	private BaiduMap mMap;
	private MapView mMapView;
	
	
	@Override
	public void onBackPressed() {
		// The shared card is cleared before the default handling finishes the activity; onDestroy
		// then calls clearData again on this path.
		DataMgr.getInstance().sCurCard.clearData();
		super.onBackPressed();
	}

	/**
	 * Must run after setContentView and before any method that touches these fields, which
	 * otherwise stay null.
	 */
	private void getAllViews() {

		flipBtn = (Button) this.findViewById(R.id.taxicardshow_btn_flip);
		shareBtn = (Button) this.findViewById(R.id.taxicardshow_btn_share);
		imgBtn = (Button) this.findViewById(R.id.taxicardshow_btn_image);
		nearByBtn = (Button) this.findViewById(R.id.taxicardshow_btn_nearby);
		audioPlayBtn = (Button) this.findViewById(R.id.taxicardshow_btn_play);
		textBtn = (Button) this.findViewById(R.id.taxicardshow_btn_text);
		mapParamIv = (ImageView) this.findViewById(R.id.taxicardshow_iv_map_param);
		audioPlayBg = (ImageView) this.findViewById(R.id.taxicardshow_iv_audioplaybg);
		audioPlayBg1 = (ImageView) this.findViewById(R.id.taxicardshow_iv_audioplaybg1);
		audioPlayThumb = (ImageView) this.findViewById(R.id.taxicardshow_iv_audioplaythumb);
		chineseAddrTv = (TextView) this.findViewById(R.id.taxicardshow_tv_chinese_addr);
		englishAddrTv = (TextView) this.findViewById(R.id.taxicardshow_tv_english_addr);
		selIv = (ImageView) this.findViewById(R.id.taxicardshow_iv_select_image);
		
		// The language check only swaps artwork for the nearby, share and notes buttons; the other
		// buttons keep their layout backgrounds.
		if (Common.isChinese(getApplicationContext())) {
			nearByBtn.setBackgroundResource(R.drawable.btn_bg_nearby_c);
			shareBtn.setBackgroundResource(R.drawable.btn_bg_share_c);
			flipBtn.setBackgroundResource(R.drawable.btn_bg_notes_c);
		} else {
			nearByBtn.setBackgroundResource(R.drawable.btn_bg_nearby);
			shareBtn.setBackgroundResource(R.drawable.btn_bg_share);
			flipBtn.setBackgroundResource(R.drawable.btn_bg_notes);
		}
	
	}

	/**
	 * Callers must ensure both mPlayer and timer are non-null, since both are dereferenced
	 * unchecked. The progress bar is left where it stopped and is only reset by the next
	 * startTimer.
	 */
	private void stopAudioPlayer() {
		audioPlayBtn.setBackgroundResource(R.drawable.audio_play);
		try {
			mPlayer.stop();
		} catch (IllegalStateException e) {
			// never prepared; release alone frees it
		}
		mPlayer.release();
		// Nulling the field is what makes the next click create a fresh player instead of stopping
		// again.
		mPlayer = null;
		// Cancelling stops further ticks, though a tick message already queued on mHandler can
		// still be handled once.
		timer.cancel();
		timer = null;
	}
	
     // Advances the playback progress bar and thumb by one step per timer tick
     private Handler mHandler = new Handler(){  
         @Override  
         public void handleMessage(Message msg) {    
             switch (msg.what){    
                 case 0:  
                	 Log.v("", "234:msg0");
                	 timerCount++;
                	 // Integer division: a 450 px background gives 50 px per tick, so after 3
                	 // ticks the filled bar is 150 px wide and the thumb has moved 150 px; a 100
                	 // px background gives 11 px, so nine ticks cover 99 px.
                	 int unitLen = audioPlayBg.getWidth() / 9;
                	 RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
                	 laParams.width = timerCount * unitLen;
                	 audioPlayBg1.setLayoutParams(laParams);
                	 RelativeLayout.LayoutParams laParams1 = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
                	 // Unlike the bar width, the thumb margin is incremented, so its position
                	 // depends on where startTimer left it.
                	 laParams1.leftMargin += unitLen;
                	 audioPlayThumb.setLayoutParams(laParams1);
                     break;  
                 default:  
                     break;  
             }   
         }
     };    
	
	/**
	 * The tick task runs on the Timer's own thread, so it only posts message 0 to mHandler rather
	 * than touching views.
	 */
	private void startTimer() {
		timer = new Timer();
		timerCount = 0;
		// Lays the filled bar out with zero width and height at its current position, so the
		// progress looks reset at once, before the first tick rewrites its layout params.
		audioPlayBg1.layout((int) audioPlayBg1.getX(), (int) audioPlayBg1.getY(), (int) audioPlayBg1.getX(), (int) audioPlayBg1.getY());
		RelativeLayout.LayoutParams laParams1 = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
        // Pulls the thumb back to the background's left edge if an earlier playback pushed it
        // further right; a margin at or left of that edge is kept.
        if (laParams1.leftMargin > audioPlayBg.getLeft()) {
        	laParams1.leftMargin = audioPlayBg.getLeft();
        }
       audioPlayThumb.setLayoutParams(laParams1);
		TimerTask timerTask = new TimerTask() {  
            @Override  
            public void run() {  
                Message message = new Message();   
                message.what = 0;  
                mHandler.sendMessage(message);    
            }  
        };  
  
        // First tick after one second, then one per second at a fixed rate; the tick count is not
        // tied to the clip's duration.
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        
	}

	/**
	 * With no audio file, the button is disabled and given another image. Otherwise its listener
	 * toggles: the first click starts playback, the next click stops it, and completion stops it
	 * too.
	 */
	private void initAudioPlayerUI() {
		if (FileMgr.isCurAudioFileExist() == false) {
			audioPlayBtn.setEnabled(false);
			audioPlayBtn.setBackgroundResource(R.drawable.taxicard11v2);
		} else {
			audioFilePathName = DataMgr.getInstance().sCurCard.audioFilePath;
			Log.v("", "bglv:show412");
			audioPlayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mPlayer == null) {
						audioPlayBtn.setBackgroundResource(R.drawable.audio_pause);
						mPlayer = new MediaPlayer();
						// Completion tears playback down the same way as a manual stop, leaving
						// mPlayer null for the next click.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							private void playOver() {
								 stopAudioPlayer();
							}
							
              				@Override
              				public void onCompletion(MediaPlayer mp) {
              					playOver();
              				}
							
						});
						try {
							// startTimer comes before setDataSource and prepare so that, if either
							// throws IOException, stopAudioPlayer finds a timer to cancel; its
							// catch covers stopping a player that was never prepared.
							startTimer();
							mPlayer.setDataSource(audioFilePathName);
							// prepare is synchronous and blocks the UI thread until the file is
							// ready.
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
		}
	}

	/**
	 * Must run after getAllViews. Along with the audio control and the notes, share and nearby
	 * listeners, it fills both address fields from sCurCard.
	 */
	private void initView() {
		initAudioPlayerUI();
		chineseAddrTv.setText(DataMgr.getInstance().sCurCard.chineseDestAddr);
		englishAddrTv.setText(DataMgr.getInstance().sCurCard.enDestAddr);
		// Adds underline to the paint's flags, keeping anti-aliasing.
		chineseAddrTv.getPaint().setFlags(chineseAddrTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		flipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TaxiCardShowActivity.this, MemoryActivity.class);
				startActivity(intent);
			}
		});
		
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chooser is titled with the activity title and lets the user pick the target
				// app; the body is the Chinese address, a newline, the English address and a fixed
				// credit line with a web address.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				String addInfo = DataMgr.getInstance().sCurCard.chineseDestAddr + 
						         "\n" + DataMgr.getInstance().sCurCard.enDestAddr + 
						         "\nThis address was translated and created" +
						         " byTaxi,go!" +
						         "\nhttp://www.taxicards.example/share.php";
				intent.putExtra(Intent.EXTRA_TEXT, addInfo);
				Intent pickIntent = Intent.createChooser(intent, getTitle());
				startActivity(pickIntent);
			}
		});
		nearByBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TaxiCardShowActivity.this, NearByWebActivity.class);
				startActivity(intent);
				
			}
		});

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The no-title feature has to be requested before setContentView, and views must be bound
		// before anything below reads them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taxicard_show);
		
		
		getAllViews();
		// Both lines assume sCurCard is non-null and only log its contents.
		Log.v("", "123456:sCurCard=" + DataMgr.getInstance().sCurCard.toString());
		DataMgr.getInstance().sCurCard.printfSelf();

		// The photo is decoded from the path FileMgr builds from the card Id; INVISIBLE in the
		// else branch hides the button and preview but keeps their layout space.
		if (FileMgr.isCurPhotoFileExist()) {
			int id = DataMgr.getInstance().sCurCard.Id;
				selIv.setImageBitmap(BitmapFactory.decodeFile(FileMgr.getDstPhotoPathName(id)));
				imgBtn.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(TaxiCardShowActivity.this, TaxiCardShowImgActivity.class);
						startActivity(intent);
						
					}
				});
		} else {
			imgBtn.setVisibility(View.INVISIBLE);
			selIv.setVisibility(View.INVISIBLE);
		}
		textBtn.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View arg0) {
					Log.v("", "bglv:textBtn onClick()");
					Intent intent = new Intent(TaxiCardShowActivity.this,
							TaxiCardShowTextActivity.class);
					startActivity(intent);
				}
		});
		initView();
		initMap(icicle);
	}
	
	private void initMap(Bundle icicle) {
	}

	public void onLocationChanged(double lat, double lon, String desc) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls reach the map view only when one exists.
		if (mMapView != null) {
			mMapView.onResume();
		}
		Mofang.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		Mofang.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// Active playback is stopped so the player and timer go with the screen; a playback that
		// already ended has left mPlayer null and is skipped.
		if (mPlayer != null) {
			stopAudioPlayer();
		}
		DataMgr.getInstance().sCurCard.clearData();
		super.onDestroy();
	}
	

}
