/*
 * Records a voice clip for the current card and plays it back, with a progress bar driven by a
 * timer that ticks once per second. The record button starts a MediaRecorder writing to the path
 * stored on DataMgr's current card. A second tap or the tenth tick stops it and re-runs
 * initAudioPlayerUI. The play button gets a playback handler only when initAudioPlayerUI finds the
 * audio file. Timer ticks are posted to mHandler, which grows the fill bar and moves the thumb.
 * mPlayer, mRecorder and timer are null while idle, and those null checks decide what each tap
 * does.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordActivity extends Activity{
	/**
	 * Path that the play handler reads from. It is copied from the current card when
	 * initAudioPlayerUI finds the file, so it stays null until then.
	 */
	private String audioFilePathName;	
	private Button audioDeleteBtn;
	private Button audioRecordBtn;
	private Button audioPlayBtn;
	private ImageView audioPlayBg;
	private ImageView audioPlayBg1;
	private ImageView audioPlayThumb;
	private Button saveBtn;
	private Button closeBtn;
	private MediaPlayer mPlayer=null;
	private MediaRecorder mRecorder=null;
	private Timer timer=null;
	/**
	 * Reset to 0 by each startTimer call and incremented on the timer thread, then read on the
	 * main thread when mHandler handles a message.
	 */
	private int timerCount = 0; // the number of timer count. 10 seconds.
	/**
	 * Message codes sent from the timer thread to mHandler; the values only need to differ from
	 * each other.
	 */
	public final int MSG_STOP_AUDIORECORDER = 10001;
	public final int MSG_STOP_AUDIOPLAYER = 10002;
	public final int MSG_UPDATE_UI = 10004;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audio_record);
		
		getAllViews();
		initView();		
	}
	
	private void getAllViews() {
		audioDeleteBtn = (Button)findViewById(R.id.taxicard_audio_delete);
		audioPlayBtn = (Button)findViewById(R.id.taxicard_audio_play);
		audioRecordBtn = (Button)findViewById(R.id.taxicard_audio_record);
		saveBtn = (Button)findViewById(R.id.audiorecord_save);
		closeBtn = (Button)findViewById(R.id.audiorecord_close);
		audioPlayBg = (ImageView)findViewById(R.id.taxicard_iv_audioplaybg);
		audioPlayBg1 = (ImageView)findViewById(R.id.taxicard_iv_audioplaybg1);
		audioPlayThumb = (ImageView)findViewById(R.id.taxicard_iv_audioplaythumb);
		
		// The save button is hidden and gets no listener in this class.
		saveBtn.setVisibility(View.INVISIBLE);
	}
	
	private void initView() {
		/*----------------Title-------------------*/
		closeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AudioRecordActivity.this.finish();
			}
		});
		
		/*-------------Audio Play-----------------*/
		// delete audio button initialization
		audioDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletes the file at the current destination path and resets the buttons so that
				// recording is the only enabled action again.
				FileMgr.deleteFile(FileMgr.getCurDstAudioPathName());
				audioRecordBtn.setBackgroundResource(R.drawable.taxicard09v2);
				audioPlayBtn.setBackgroundResource(R.drawable.taxicard11v2);
				audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10v2);
				audioRecordBtn.setEnabled(true);
				audioPlayBtn.setEnabled(false);
				audioDeleteBtn.setEnabled(false);
			}
		});
		
		// Audio play button initialization
		audioPlayBtn.setOnClickListener(new OnClickListener() {
			// Does nothing; initAudioPlayerUI replaces this listener when the audio file exists.
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		// Audio record button initialization
		audioRecordBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// A null recorder means nothing is recording, so this tap starts a recording;
				// otherwise the tap stops the running one.
				if (mRecorder == null) {
					audioPlayBtn.setEnabled(false);
					audioDeleteBtn.setEnabled(false);
					audioRecordBtn.setBackgroundResource(R.drawable.playv4);
					// The card's recording is where initAudioPlayerUI looks for it afterwards.
					DataMgr.getInstance().sCurCard.audioFilePath = FileMgr.getCurDstAudioPathName();
					// MediaRecorder needs the audio source set before the output format, and the
					// encoder set after the format and before prepare, or it throws
					// IllegalStateException.
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder.setOutputFile(DataMgr.getInstance().sCurCard.audioFilePath);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					try {
						mRecorder.prepare();
					} catch (IOException e) {
						// The recorder is released and set to null so that the next tap can try
						// again. Play is enabled only if a file still exists at the current path.
						Log.e("", "prepare() failed");
						mRecorder.release();
						mRecorder = null;
						audioRecordBtn.setBackgroundResource(R.drawable.taxicard09v2);
						audioPlayBtn.setEnabled(FileMgr.isCurAudioFileExist());
						audioDeleteBtn.setEnabled(true);
						return;
					}
					mRecorder.start();
					startTimer();
				} else {
					stopAudioRecorder();
				}
			}
		});
		
		initAudioPlayerUI();
	}

	/*
	 * If audio file is exist, set OnclickListener. or else, grey.
	 */
	private void initAudioPlayerUI() {
		if (!FileMgr.isCurAudioFileExist()) {
			audioPlayBtn.setEnabled(false);
			audioPlayBtn.setBackgroundResource(R.drawable.taxicard11v2);
		} else {
			audioFilePathName = DataMgr.getInstance().sCurCard.audioFilePath;
			audioPlayBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A null mPlayer means nothing is playing, so this tap starts playback; a tap
					// during playback stops it.
					if (mPlayer == null) {
						audioPlayBtn.setBackgroundResource(R.drawable.audio_pause);
						
						mPlayer = new MediaPlayer();
						// When playback reaches its end, it stops through the same path as a tap,
						// which also cancels the timer.
						mPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								stopAudioPlayer();
							}
						});
						try {
							// If setDataSource or prepare throws, the catch stops the player
							// and the timer again.
							startTimer();
							
							mPlayer.setDataSource(audioFilePathName);
							mPlayer.prepare();
							mPlayer.start();
						} catch (IOException e) {
							Log.e("", "播放失败");
							stopAudioPlayer();
						}
					}else {
						stopAudioPlayer();
					}
				}
			});
		}
	}
	
	/*
	 * start timer to update the image view of audioPlayBg1
	 */
	private void startTimer() {
		// Each call creates a new Timer and resets the progress UI. The fill image is laid out
		// with zero size at its current position, and the thumb's left margin is pulled back to no
		// further right than the bar's left edge.
		timer = new Timer();
		timerCount = 0;
		audioPlayBg1.layout((int)audioPlayBg1.getX(), (int)audioPlayBg1.getY(), 
						    (int)audioPlayBg1.getX(), (int)audioPlayBg1.getY());
		LayoutParams laParams1 = (LayoutParams)audioPlayThumb.getLayoutParams();
		if (laParams1.leftMargin > audioPlayBg.getLeft()) {
			laParams1.leftMargin = audioPlayBg.getLeft();
		}
		audioPlayThumb.setLayoutParams(laParams1);
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on a background thread; posting to mHandler moves any view work
				// to the main thread. The tenth tick stops the playback or the recording.
				timerCount++;
				Message msg = new Message();
				msg.what = MSG_UPDATE_UI;
				mHandler.sendMessage(msg);
				if (timerCount == 10) {
					msg = new Message();
					// Chosen from mPlayer when the tick runs: it is set during playback and null
					// during recording.
					msg.what = (mPlayer != null) ? MSG_STOP_AUDIOPLAYER : MSG_STOP_AUDIORECORDER;
					mHandler.sendMessage(msg);
				}
			}
		};
		// The first tick comes after 1 s and the rest every 1 s. scheduleAtFixedRate runs missed
		// ticks to catch up rather than drifting.
		timer.scheduleAtFixedRate(task, 1000, 1000);
	}
	
	/*
	 * Stop play audio file
	 */
	private void stopAudioPlayer() {
		// Expects mPlayer and timer to be set. Both hold while a playback started by the play
		// handler is live, because startTimer runs before setDataSource.
		audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
		try {
			mPlayer.stop();
		} catch (IllegalStateException e) {
			// never prepared; release alone frees it
		}
		mPlayer.release();
		mPlayer = null;
		// Delete is enabled again once playback ends.
		audioDeleteBtn.setEnabled(true);
		
		timer.cancel();
		timer = null;
	}
	
	
	/*
	 * Stop record audio
	 */
	private void stopAudioRecorder() {
		// Expects a started recorder and a running timer. Afterwards recording is disabled and
		// play and delete are enabled; only delete turns recording back on.
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		timer.cancel();
		timer = null;
		
		audioPlayBtn.setEnabled(true);
		audioDeleteBtn.setEnabled(true);
		audioRecordBtn.setEnabled(false);
		
		audioRecordBtn.setBackgroundResource(R.drawable.taxicard09);
		audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
		audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10);
		// Attaches the play handler now that the recording exists.
		initAudioPlayerUI();
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * main looper and can touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The tenth tick's stop can arrive after a tap or the completion stopped already.
			case MSG_STOP_AUDIORECORDER:
				if (mRecorder != null) stopAudioRecorder();
				break;
				
			case MSG_STOP_AUDIOPLAYER:
				if (mPlayer != null) stopAudioPlayer();
				break;
				
			case MSG_UPDATE_UI: {
				Log.v("", "234:msg0");
				// timerCount is read when the message is handled, so the update for tick 10 is
				// skipped. The bar therefore ends at 9 steps, for example 270 px of a 275 px bar.
				if (timerCount < 10) {
					// Splits the bar into 9 steps with integer division: a 275 px bar gives delta =
					// 30, so timerCount 3 sets the fill to 90 px and each update moves the thumb
					// 30 px right.
					int delta = audioPlayBg.getWidth() / 9;
					LayoutParams laParams = 
							(LayoutParams) audioPlayBg1.getLayoutParams();
					laParams.width = timerCount * delta;
					audioPlayBg1.setLayoutParams(laParams);
					
					LayoutParams laParams1 = 
							(LayoutParams) audioPlayThumb.getLayoutParams();
					laParams1.leftMargin += delta;
					audioPlayThumb.setLayoutParams(laParams1);
				}
				
				break;
			}
			}
		}
	};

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
	protected void onDestroy() {
		// Stops whatever is active, so the player or recorder is released and the timer is
		// cancelled when the screen closes.
		if (mPlayer != null) stopAudioPlayer();
		if (mRecorder != null) stopAudioRecorder();
		super.onDestroy();
	}
}
