/*
 * Shows one taxi card held in DataMgr's sCurCard: its destination address in two forms with a
 * toggle between them, an embedded Google map with a marker at the destination, a photo chosen
 * from the gallery, a voice memo panel, and a two-row overflow list for sharing or nearby places.
 * onCreate binds the views first, then builds the map, the card screen and the overflow list, and
 * last reads a last known location. The voice memo panel is shown by hiding mainScrollView, and
 * onBackPressed uses that visibility to decide what Back closes. A java.util.Timer thread drives
 * memo progress and a ten-tick limit by posting messages to mHandler, which runs them on the main
 * thread.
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
import android.location.Criteria;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.Common;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.imofan.android.basic.Mofang;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields hold the views bound once in getAllViews, plus the media and timer state shared by the
 * audio button listeners, the handler and the lifecycle methods.
 */
public class TaxiCardActivityGoogle extends Activity {
    
    private ScrollView mainScrollView;
    /**
     * Request code for the gallery pick; onActivityResult only acts when the returned request code
     * equals it.
     */
    private static int RESULT_LOAD_IMAGE = 10003;
    Button addImgBtn;
    Button changeImgBtn;
    ImageView addImageIv;
    TextView addImgTv;
    TextView englishAddrTv;
    TextView englishAddrNameTv;
    TextView chineseAddrTv;
    TextView chineseAddrNameTv;
    Button addrTextBtn;
    private Button englishAddrBtn;
    private Button moreBtn;
    RelativeLayout moreListRootRl;
    ListView moreList;
    Button hideMoreListBtn;
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private Button curLanguageBtn;
    private Button translatedLanguageBtn;
    
    /**
     * Path of this card's memo file, recomputed from the card Id by initAudioBtnsUI each time the
     * panel opens; the recorder writes to it and the player reads from it.
     */
    private String audioFilePathName = null;
    
    /**
     * Non-null only while playback or recording is active; the toggle listeners and the tenth
     * timer tick use null to tell which mode is running.
     */
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    private Button audioBackBtn;
    private Button audioRecordBtn;
    private Button audioPlayBtn;
    private Button audioDeleteBtn;
    private ImageView audioPlayBg; // 底图
    /**
     * Progress fill drawn over the track; its width grows with timerCount.
     */
    private ImageView audioPlayBg1;
    /**
     * Thumb marker, moved right by one step per tick through its left margin.
     */
    private ImageView audioPlayThumb;
    /**
     * Created by startTimer, then cancelled and cleared by both stop methods; timerCount counts
     * one-second ticks since the last startTimer.
     */
    private Timer timer = null;
    private int timerCount = 0;
    
    /**
     * Message codes for mHandler; the timer thread and the player's completion callback send these
     * instead of touching views directly.
     */
    public final int MSG_STOP_AUDIORECORDER = 10001;
    public final int MSG_STOP_AUDIOPLAYER = 10002;
    public final int MSG_UPDATE_UI = 10004;
    
    /**
     * Wires the overflow overlay: a transparent full-size button that dismisses it, and a list
     * whose row position picks the action; the overlay starts hidden and moreBtn shows it.
     */
    private void initMoreListView() {
        
        moreListRootRl = (RelativeLayout) findViewById(R.id.taxicard_rl_morelist);
        hideMoreListBtn = (Button) findViewById(R.id.taxicard_btn_hide_morelist);
        hideMoreListBtn.setBackgroundColor(Color.TRANSPARENT);
        moreList = (ListView) findViewById(R.id.taxicard_lv_more);
        
        hideMoreListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                moreListRootRl.setVisibility(View.GONE);
            }
        });
        
        // Two rows come from MyTopAdapter; the listener below maps each position to an action.
        moreList.setAdapter(new MyTopAdapter(TaxiCardActivityGoogle.this));
        moreList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Row 0 shares both address forms plus a link as plain text through a chooser;
                // every other row opens NearByWebActivity. This order has to match
                // MyTopAdapter.getView.
                if(position==0) {
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    String str = DataMgr.getInstance().sCurCard.chineseDestAddr + "\n" + DataMgr.getInstance().sCurCard.enDestAddr + "\n"
                            + "This address was translated and created" + " byTaxi,go!"+"\n"
                            + "http://www.taxicard.example/Taxigo/Taxigo.php";
                    intent.putExtra(Intent.EXTRA_TEXT, str);
                    startActivity(Intent.createChooser(intent, getTitle()));
                }
                else {
                    startActivity(new Intent(TaxiCardActivityGoogle.this, NearByWebActivity.class));
                }

                // Either choice also closes the overlay, so a later Back goes to the next layer in
                // onBackPressed.
                moreListRootRl.setVisibility(View.GONE);
            }
        });
        
        moreListRootRl.setVisibility(View.GONE);
    }

    /**
     * Caches the row's title view in the row's tag so recycled rows skip findViewById.
     */
    public final class TopViewHolder {
        public TextView titleTv;
    }
    
    /**
     * Fixed two-row adapter; getItem and getItemId return placeholders because the click listener
     * only uses the position.
     */
    private class MyTopAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyTopAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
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

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v("", "666:getView()");
            Log.v("MyListViewBase", "getView " + position + " " + convertView);

            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            TopViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to re-inflate it. We only inflate a new View when the
            // convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mycard_top_list_item, null);
                // Creates a ViewHolder and store a reference to the child
                // view
                // We want to avoid calling findViewById() on each row.
                holder = new TopViewHolder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.mycard_toplistitem_tv_title);
                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (TopViewHolder) convertView.getTag();
            }

            // Titles depend only on position: 0 is Share, 1 is Nearby.
            if (position == 0) {
                holder.titleTv.setText(getString(R.string.Share));
            } else {
                holder.titleTv.setText(getString(R.string.Nearby));
            }

            return convertView;
        }
    }
    
    /**
     * Wraps each string in a one-key map under "str", which SimpleAdapter binds to
     * settinglistitem_tv; rows keep the array order, and an empty array gives an empty list.
     */
    private SimpleAdapter getSimpleAdapter(String[] strs) {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (String str : strs) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("str", str);
            listItem.add(map);
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
                R.layout.setting_list_item,// ListItem的XML实现
                // 动态数组中对应的键
                new String[] { "str" },
                // ListItem的XML文件里面的TextView ID
                new int[] { R.id.settinglistitem_tv });
        return listItemAdapter;
    }

    /**
     * Binds the view fields from activity_taxicard; it has to run after setContentView and before
     * every other init method, since they all dereference these fields.
     */
    private void getAllViews() {
      
        audioDeleteBtn = (Button) findViewById(R.id.taxicard_audio_delete);
        audioPlayBtn = (Button) findViewById(R.id.taxicard_audio_play);
        audioRecordBtn = (Button) findViewById(R.id.taxicard_audio_record);
        
        addImgBtn = (Button) findViewById(R.id.taxicard_btn_add_image);
        changeImgBtn = (Button) findViewById(R.id.taxicard_btn_change_image);
        moreBtn = (Button) findViewById(R.id.taxicard_btn_setting);

        addImgTv = (TextView) findViewById(R.id.taxicard_tv_add_image);
        
        audioPlayBg = (ImageView) findViewById(R.id.taxicard_iv_audioplaybg);
        audioPlayBg1 = (ImageView) findViewById(R.id.taxicard_iv_audioplaybg1);
        audioPlayThumb = (ImageView) findViewById(R.id.taxicard_iv_audioplaythumb);

        chineseAddrTv = (TextView) findViewById(R.id.taxicard_tv_chinese_addr);
        chineseAddrNameTv = (TextView) findViewById(R.id.taxicard_tv_chinese_addr_name);
        
        audioBackBtn = (Button) findViewById(R.id.taxicard_btn_sound_back);
        
        curLanguageBtn = (Button) findViewById(R.id.taxicard_btn_cur_language);
        translatedLanguageBtn = (Button) findViewById(R.id.taxicard_btn_dest_language);
        // Initial look of the language toggle: the translated button is underlined and white and
        // the current one grey, matching showTranstlatedAddr's starting value of true.
        curLanguageBtn.setBackgroundColor(Color.TRANSPARENT);
        translatedLanguageBtn.setBackgroundColor(Color.TRANSPARENT);
        
        translatedLanguageBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        translatedLanguageBtn.setTextColor(Color.rgb(255, 255, 255));
        curLanguageBtn.setTextColor(Color.rgb(200, 200, 200));
        addrTextBtn = (Button) findViewById(R.id.taxicard_btn_text);
        
        englishAddrBtn = (Button) findViewById(R.id.taxicard_btn_english_addr);
        englishAddrTv = (TextView) findViewById(R.id.taxicard_tv_english_addr);
        englishAddrNameTv=(TextView) findViewById(R.id.taxicard_tv_english_name);
        mainScrollView = (ScrollView) findViewById(R.id.taxicard_sv_main);
        addImageIv = (ImageView)findViewById(R.id.taxicard_iv_add_image);
    }
    
    /**
     * Back closes one layer at a time: first the voice memo panel (open while mainScrollView is
     * not visible), then the overflow overlay, and only then leaves after clearing the current
     * card.
     */
    @Override
    public void onBackPressed() {
        
        if (mainScrollView.getVisibility() != View.VISIBLE) {
            // Playback and recording stop before the card is saved so the recorder has released
            // the file; the sound label is then refreshed from the card's audio path.
            stopAudioPlayer();
            stopAudioRecorder();
            DataMgr.getInstance().saveTaxicard(getApplicationContext());
            this.updateAddSoundFileTextView();
            mainScrollView.setVisibility(View.VISIBLE);
        } else if (moreListRootRl.getVisibility() == View.VISIBLE) {
            moreListRootRl.setVisibility(View.GONE);
        } else {
            DataMgr.getInstance().sCurCard.clearData();
            super.onBackPressed();
        }
    }
    
    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * thread, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_STOP_AUDIORECORDER:
                stopAudioRecorder();
                break;
            case MSG_STOP_AUDIOPLAYER:
                stopAudioPlayer();
                break;
            case MSG_UPDATE_UI: {
                Log.v("", "234:msg0");
                // Progress step: delta is the track width divided by 9, so ticks 1 to 9 fill the
                // track. With a 270 px track, delta is 30; tick 3 sets the fill to 90 px and the
                // thumb has moved 3 × 30 = 90 px. Counts of 10 or more draw nothing, since the
                // stop message follows.
                if (timerCount < 10) {
                    int delta = audioPlayBg.getWidth() / 9;
                    RelativeLayout.LayoutParams paParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
                    paParams.width = timerCount * delta;
                    audioPlayBg1.setLayoutParams(paParams);
                    RelativeLayout.LayoutParams paParams1 = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
                    paParams1.leftMargin = paParams1.leftMargin + delta;
                    audioPlayThumb.setLayoutParams(paParams1);
                }
            }
                break;
            }
        }
    };
    /**
     * Ends playback, resets the play image, re-enables delete and cancels the timer; with no
     * player it only does the resets, so callers such as onDestroy and onBackPressed may invoke it
     * at any time.
     */
    private void stopAudioPlayer() {
        audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // never prepared; release alone frees it
            }
            mPlayer.release();
            mPlayer = null;
        }
        audioDeleteBtn.setEnabled(true);
        
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops and releases an active recorder, cancels the timer and sets the buttons to the state
     * initAudioBtnsUI uses when a memo file exists: play and delete enabled, record disabled. This
     * button state is applied even when no recorder was active.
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
     * Starts the one-second ticker used by both recording and playback: it resets the count and
     * the progress visuals, then schedules the task with a 1000 ms delay and period, so tick 10
     * lands about ten seconds after the start.
     */
    private void startTimer() {
        timer = new Timer();

        timerCount = 0;
        
        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
        laParams.width = 0;
        audioPlayBg1.setLayoutParams(laParams);
        
        RelativeLayout.LayoutParams laParams1 = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
        // Moves the thumb back to the track's left edge if earlier ticks pushed it past that
        // point.
        if(laParams1.leftMargin>audioPlayBg.getLeft()) {
            laParams1.leftMargin = audioPlayBg.getLeft();
        }
        audioPlayThumb.setLayoutParams(laParams1);
        
        // Runs on the Timer's own thread; it only bumps the count and posts messages, leaving all
        // view changes to mHandler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timerCount++;
                Message message = new Message();
                message.what = MSG_UPDATE_UI;
                mHandler.sendMessage(message);
                
                // On the tenth tick, a live player means playback is running, otherwise the
                // recorder is assumed; the handler's stop method cancels the timer, ending further
                // ticks.
                if(timerCount==10) {
                    Message msg = new Message();
                    if (mPlayer != null) {
                        msg.what = MSG_STOP_AUDIOPLAYER;
                    } else {
                        msg.what = MSG_STOP_AUDIORECORDER;
                    }
                    mHandler.sendMessage(msg);
                }
            }
        };
        timer.scheduleAtFixedRate(task, 1000, 1000);// 开始timer
    }
    
    /**
     * Recomputes the memo path from the card Id and sets the three buttons from whether that file
     * exists: if it does, play and delete are enabled and record is disabled; if not, only record
     * is enabled and the alternate drawables are shown.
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
     * Wires the panel's four buttons; record and play are each a toggle keyed on whether their
     * media object is null.
     */
    private void initAudioBtns() {
        audioBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same close sequence as the first branch of onBackPressed.
                stopAudioPlayer();
                stopAudioRecorder();
                DataMgr.getInstance().saveTaxicard(getApplicationContext());
                updateAddSoundFileTextView();
                mainScrollView.setVisibility(View.VISIBLE);
            }
        });
        audioRecordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap starts recording, a second tap stops it. MediaRecorder needs its
                // source, then its output format, then file and encoder set before prepare, and
                // prepare before start; play and delete stay disabled until stopAudioRecorder
                // re-enables them.
                if (mRecorder == null) {
                    audioPlayBtn.setEnabled(false);
                    audioDeleteBtn.setEnabled(false);
                    audioRecordBtn.setBackgroundResource(R.drawable.playv4);

                    mRecorder = new MediaRecorder();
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
                    // Recording runs at most until the tenth tick, which posts
                    // MSG_STOP_AUDIORECORDER.
                    startTimer();
                } else {
                    stopAudioRecorder();
                }
            }
        });
        audioPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap plays the memo, a second tap stops it; delete is disabled during
                // playback and re-enabled by stopAudioPlayer.
                if (mPlayer == null) {
                    audioDeleteBtn.setEnabled(false);
                    audioPlayBtn.setBackgroundResource(R.drawable.play);
                    mPlayer = new MediaPlayer();
                    // Completion arrives through the player's callback, so cleanup is routed
                    // through mHandler, like the timer's stop.
                    mPlayer.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            Message msg = new Message();
                            msg.what = MSG_STOP_AUDIOPLAYER;
                            mHandler.sendMessage(msg);
                        }
                    });
                    try {
                        // The timer starts before loading, so if setDataSource or prepare throws
                        // IOException, stopAudioPlayer releases the player and cancels the timer
                        // together. Playback longer than ten ticks is cut off by
                        // MSG_STOP_AUDIOPLAYER.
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

        // Deletes the memo file, switches the buttons to the no-file state of initAudioBtnsUI, and
        // resets the fill and thumb the same way startTimer does.
        audioDeleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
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
                RelativeLayout.LayoutParams laParams1 = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
                if(laParams1.leftMargin>audioPlayBg.getLeft()) {
                    laParams1.leftMargin=audioPlayBg.getLeft();
                }
                audioPlayThumb.setLayoutParams(laParams1);
            }
        });
    }
    
    /**
     * True shows the Chinese address views with translatedLanguageBtn highlighted; false shows the
     * English views with curLanguageBtn highlighted.
     */
    private boolean showTranstlatedAddr = true;
    
    /**
     * Derives everything from showTranstlatedAddr: the selected button gets an underline and white
     * text, the other loses its underline and turns grey, and exactly one pair of address views is
     * visible.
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
     * Fills the card screen from sCurCard and wires its buttons; it relies on getAllViews having
     * bound every field, including the audio ones used through initAudioBtns.
     */
    private void initView() {
        
        // This label only checks that a photo path is set; updateAddPhotoWidgets, run from
        // onResume, rechecks whether the file exists and resets the label.
        if (DataMgr.getInstance().sCurCard.photoFilePath!=null) {
            addImgTv.setText(R.string.ShowImage);
        } else {
            addImgTv.setText(R.string.SelectImage);
        }
        
        englishAddrBtn.setBackgroundColor(Color.TRANSPARENT);
        englishAddrBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });

        moreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                moreListRootRl.setVisibility(View.VISIBLE);
            }
        });
        
        // Every initView starts in translated mode; the two buttons below switch modes and redraw
        // through updateBtnAndAddrUI.
        showTranstlatedAddr = true;
        translatedLanguageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showTranstlatedAddr = true;
                updateBtnAndAddrUI();
            }
        });

        curLanguageBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showTranstlatedAddr = false;
                updateBtnAndAddrUI();
            }
        });
        
        addrTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TaxiCardActivityGoogle.this, TaxiCardShowTextActivity.class));
            }
        });

        // Leaves like the last branch of onBackPressed: the current card is cleared and the
        // activity finishes.
        Button closeBtn = (Button) findViewById(R.id.taxicard_btn_close);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                DataMgr.getInstance().sCurCard.clearData();
                finish();
            }
        });
        
        Button addSoundFileBtn = (Button) findViewById(R.id.taxicard_btn_addsoundfile);
        addSoundFileBtn.setBackgroundColor(Color.TRANSPARENT);
        addSoundFileBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.print("添加音频文件");
                initAudioBtnsUI(); // Button UI updated first. 
                // Hiding the scroll view opens the memo panel; onBackPressed and audioBackBtn
                // detect this visibility and close the panel.
                mainScrollView.setVisibility(View.GONE);
            }
        });
        
        Button addNotesBtn = (Button) findViewById(R.id.taxicard_btn_addnote);
        addNotesBtn.setBackgroundColor(Color.TRANSPARENT);
        addNotesBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.print("添加备注／笔记");
            }
        });
        
        initAudioBtns();
        
        addImgBtn.setBackgroundColor(Color.TRANSPARENT);
        // With a photo path set, a tap shows the image in TaxiCardShowImgActivity; otherwise it
        // opens the gallery picker, as changeImgBtn always does.
        addImgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DataMgr.getInstance().sCurCard.photoFilePath != null) {
                    startActivity(new Intent(TaxiCardActivityGoogle.this, TaxiCardShowImgActivity.class));
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            }
        });

        changeImgBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        // Same view as addNotesBtn; this later setOnClickListener replaces the earlier listener,
        // so a tap opens MemoryActivity.
        Button btn = (Button) findViewById(R.id.taxicard_btn_addnote);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(TaxiCardActivityGoogle.this, MemoryActivity.class));
            }
        });

        // Chinese views take chineseDestAddr and destLanguageName, English views take enDestAddr
        // and destName; updateBtnAndAddrUI decides which pair is visible.
        chineseAddrTv.setText(DataMgr.getInstance().sCurCard.chineseDestAddr);
        chineseAddrNameTv.setText(DataMgr.getInstance().sCurCard.destLanguageName);
        
        englishAddrTv.setText(DataMgr.getInstance().sCurCard.enDestAddr);
        englishAddrNameTv.setText(DataMgr.getInstance().sCurCard.destName);
        
        this.updateAddSoundFileTextView();
    }

    /**
     * Runs from onResume, which Android calls after onActivityResult, so the view is refreshed
     * after each gallery pick; the label follows whether the card's photo file exists, and an
     * existing file is decoded and shown through Common.toRoundCorner with 2.
     */
    private void updateAddPhotoWidgets() {
        
        TextView lTv = (TextView) findViewById(R.id.taxicard_tv_add_image);
        
        if (!FileMgr.isFileExist(DataMgr.getInstance().sCurCard.photoFilePath)) {
            lTv.setText(R.string.SelectImage);
        } else {
            lTv.setText(R.string.ShowImage);

            Bitmap bitmap = BitmapFactory.decodeFile(DataMgr.getInstance().sCurCard.photoFilePath);
            addImageIv.setImageBitmap(Common.toRoundCorner(bitmap, 2));
        }
    }
    
    /**
     * The label shows the play text when the card's audioFilePath exists and the add text
     * otherwise; it reads the card field, not audioFilePathName.
     */
    private void updateAddSoundFileTextView() {
        TextView lTv = (TextView) findViewById(R.id.taxicard_tv_addsoundfile);
        
        if (!FileMgr.isFileExist(DataMgr.getInstance().sCurCard.audioFilePath)) {
            lTv.setText(R.string.AddSoundRecordFile);
        } else {
            lTv.setText(R.string.PlayAudioFile);
        }
    }
    
    /**
     * Shows the note itself, or the AddNotes placeholder when the note is null or empty.
     */
    private void updateAddNoteTextView() {
        TextView lTv = (TextView) findViewById(R.id.taxicard_tv_addnote);
        String str = DataMgr.getInstance().sCurCard.noteText;
        
        if (str == null || str.length()<=0) {
            lTv.setText(R.string.AddNotes);
        } else {
            lTv.setText(str);
        }
    }
    
    /**
     * requestWindowFeature must come before setContentView, as Android requires; getAllViews then
     * binds the fields that the following calls use.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taxicard);
        
        getAllViews();
        initGoogleMap(icicle);
        initView();
        initMoreListView();
        
        // Location is read last; the static DataMgr.hasCurPosition flag skips the lookup once a
        // location has been found.
        getMyPostion();
    }
    
    /**
     * Returns early once DataMgr.hasCurPosition is set, and sets that flag only when a location
     * was obtained, so a null result is tried again on the next onCreate. A found location is
     * stored in DataMgr.sCurLocation, and its latitude and longitude are copied into the current
     * card's hereLan and hereLog.
     */
    private void getMyPostion() {
        if (DataMgr.hasCurPosition)
            return;

        // get my position
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing true limits the choice to enabled providers; with none enabled it is null.
        String provider = locationManager.getBestProvider(criteria, true);
        
        Log.v("", "123:provider=" + provider);
        try {
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("", "123:You must update Google Maps.");
            finish();
        }
        DataMgr.sCurLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);

        if (DataMgr.sCurLocation != null) {
            DataMgr.hasCurPosition = true;
            
            DataMgr.getInstance().sCurCard.hereLan = DataMgr.sCurLocation .getLatitude();
            DataMgr.getInstance().sCurCard.hereLog = DataMgr.sCurLocation .getLongitude();
        }
    }
    
    /**
     * Builds the MapView in code with a normal map and a starting camera at a fixed target, zoom
     * 14, tilt 0 and bearing 112.5, then moves it to the card's destination through
     * onLocationChanged.
     */
    private void initGoogleMap(Bundle icicle) {
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        options.camera(new CameraPosition(new LatLng(22.545033, 113.924752), 14, 0, 112.5f));

        mMapView = new MapView(this, options);
        // The invisible placeholder image supplies the map's layout params
        ImageView mapParam = (ImageView) findViewById(R.id.taxicard_iv_map_param);
        mapParam.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams mapLayoutParam = (RelativeLayout.LayoutParams) mapParam.getLayoutParams();
        
        // The MapView reuses the placeholder's layout params, so it occupies the placeholder's
        // rectangle; onCreate must be forwarded before the map is used, and the other lifecycle
        // calls follow in onResume, onPause and onDestroy.
        mMapView.setLayoutParams(mapLayoutParam);

        mMapView.onCreate(icicle);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.taxicard_rl_map_uplevel);
        rl.addView(mMapView);

        mGoogleMap = mMapView.getMap();

        UiSettings us = mGoogleMap.getUiSettings();
        us.setZoomControlsEnabled(false);
        us.setZoomGesturesEnabled(true);
        us.setScrollGesturesEnabled(true);
        us.setCompassEnabled(false);
        us.setRotateGesturesEnabled(true);
        us.setTiltGesturesEnabled(true);

        CardItem item = DataMgr.getInstance().sCurCard;
        onLocationChanged(item.destLan, item.destLog, item.destName);


        Button mapBtn = (Button) findViewById(R.id.taxicard_btn_map);
        mapBtn.setBackgroundColor(Color.TRANSPARENT);
        mapBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Builds a geo URI for an external map app. For example, destLan 31.2, destLog
                // 121.5 and the name "A B" give geo:31.2,121.5?q=A%20B, because Uri.encode escapes
                // the name for the query.
                String str = "geo:" + DataMgr.getInstance().sCurCard.destLan + "," + DataMgr.getInstance().sCurCard.destLog + "?q="
                        + Uri.encode(DataMgr.getInstance().sCurCard.destLanguageName);
                Uri mUri = Uri.parse(str);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                startActivity(mIntent);
            }
        });

        // Transparent button over the map that opens the full map screen
        Button mapOverlayBtn = new Button(this);
        mapOverlayBtn.setLayoutParams(mapLayoutParam);
        mapOverlayBtn.setBackgroundColor(Color.TRANSPARENT);
        mapOverlayBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(TaxiCardActivityGoogle.this, TaxiCardShowMapActivityGoogle.class));
            }
        });
        
        // Added after the MapView and with the same layout params, so it lies over the whole map
        // and a click on it opens TaxiCardShowMapActivityGoogle.
        rl.addView(mapOverlayBtn);
    }
    
    /**
     * Centres the map on the given point at once, animates the zoom to level 15, and adds a titled
     * marker with the icon_maps drawable; earlier markers are kept, so each call adds one more.
     */
    public void onLocationChanged(double latitude, double longitude, String name) {
        LatLng latLng = new LatLng(latitude, longitude);

        // Showing the current location in Google Map
        try {
            MapsInitializer.initialize(this);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.d("devlog", "You must update Google Maps.");
            finish();
        }

        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Zoom in the Google Map
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_maps);
        mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(name).icon(bitmap));
    }

    /**
     * Forwards resume to the analytics libraries and the MapView, then refreshes the note and
     * photo labels, which can change while this screen is in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this);
        MobclickAgent.onResume(this);
        mMapView.onResume();

        updateAddNoteTextView();
        updateAddPhotoWidgets();
    }
    
    /**
     * Pauses the MapView and analytics before super.onPause, mirroring onResume.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        Mofang.onPause(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    /**
     * Destroys the MapView and releases any media player or recorder; both stop methods handle the
     * case where nothing is active.
     */
    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        stopAudioPlayer();
        stopAudioRecorder();
        super.onDestroy();
    }

    /**
     * Handles only a successful gallery pick: it resolves the picked URI to a file path through
     * the MediaStore DATA column, decodes the image, scales it with DataMgr.getScaledBitmap,
     * writes it to the per-card photo path derived from the card Id, saves the card and switches
     * the label to ShowImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("", "devlog:requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (data != null) {
            Log.v("", "devlog: null !=data");
        } else {
            Log.v("", "devlog: null == data");
        }

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // moveToFirst positions the cursor on the row for the picked URI before the path
            // column is read.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            
            String dst = FileMgr.getDstPhotoPathName(DataMgr.getInstance().sCurCard.Id);
            
            Bitmap bm = BitmapFactory.decodeFile(picturePath);
            if (bm == null) // no path, or not an image
                return;
            Bitmap scaledBm = DataMgr.getScaledBitmap(bm);
            DataMgr.saveBitmap(scaledBm, dst);

            DataMgr.getInstance().saveTaxicard(getApplicationContext());
            addImgTv.setText(R.string.ShowImage);
        }
    }
}
