/*
 * Shows one card's destination on a Baidu map with a marker, along with the card's Chinese
 * address. It also lets the user record, play back or delete a voice clip of about ten seconds,
 * and pick a gallery image that is scaled, saved and previewed. The record and play paths share
 * mRecorder, mPlayer, timer and timerCount. Each second a timer thread sends messages to mHandler,
 * which runs the progress-bar update and the final stop on the main thread. onCreate must find the
 * views before the map and button setup use them. Confirming the back press clears the current
 * card's data before finishing.
 */
package com.veltavia.taxigo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;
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
import java.util.Timer;
import java.util.TimerTask;

public class TaxiCardActivity extends Activity {
    Button addImgBtn;
    Button deleteImgBtn;
    TextView chineseAddrTv;

    ImageView selIv;


    private String audioFilePathName = null;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    private Timer timer = null;
    private int timerCount = 0;

    /**
     * Message codes sent to mHandler by the timer thread and the player's completion listener, so
     * that view and media calls happen on the thread that created the handler.
     */
    public final int MSG_STOP_AUDIORECORDER = 10001;
    public final int MSG_STOP_AUDIOPLAYER = 10002;
    public final int MSG_UPDATE_UI = 10004;
    /**
     * Request code for the gallery pick; onActivityResult ignores any result that carries a
     * different code.
     */
    private static int RESULT_LOAD_IMAGE = 10003;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its cases may touch views and the media objects.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The tenth tick's stop can arrive after the completion or a tap stopped already.
                case MSG_STOP_AUDIOPLAYER:
                    if (mPlayer != null) stopAudioPlayer();
                    break;

                // Guarded because the user's tap on record may already have stopped and nulled the
                // recorder before the tenth tick's message is handled.
                case MSG_STOP_AUDIORECORDER:
                    if (mRecorder != null) stopAudioRecorder();
                    break;

                case MSG_UPDATE_UI: {
                    Log.v("", "234:msg0");
                    // Ticks 1 to 9 grow the fill and slide the thumb by one step each; tick 10
                    // only triggers the stop. For example, a background 270 px wide gives delta
                    // 30, so after tick 3 the fill is 90 px wide and the thumb has moved 90 px.
                    if (timerCount < 10) {
                        int delta = audioPlayBg.getWidth() / 9;
                        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
                        laParams.width = timerCount * delta;
                        audioPlayBg1.setLayoutParams(laParams);
                        laParams = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
                        laParams.leftMargin += delta;
                        audioPlayThumb.setLayoutParams(laParams);
                    }
                    break;
                }

                default:
                    break;
            }

        }
    };
    private ImageView audioPlayBg;
    private ImageView audioPlayBg1;
    private ImageView audioPlayThumb;

    /**
     * Fetches every view the other methods use and stores it in a field. Play and delete start
     * disabled, because no clip exists until a recording finishes.
     */
    private void getAllViews() {

        audioDeleteBtn = (Button) findViewById(R.id.taxicard_audio_delete);
        audioDeleteBtn.setEnabled(false);
        audioPlayBtn = (Button) findViewById(R.id.taxicard_audio_play);
        audioPlayBtn.setEnabled(false);
        audioRecordBtn = (Button) findViewById(R.id.taxicard_audio_record);

        addImgBtn = (Button) findViewById(R.id.taxicard_btn_add_image);
        deleteImgBtn = (Button) findViewById(R.id.taxicard_btn_delete_image);
        selIv = (ImageView)findViewById(R.id.taxicard_iv_selected_img);

        audioPlayBg = (ImageView) findViewById(R.id.taxicard_iv_audioplaybg);
        audioPlayBg1 = (ImageView) findViewById(R.id.taxicard_iv_audioplaybg1);
        audioPlayThumb = (ImageView) findViewById(R.id.taxicard_iv_audioplaythumb);

        chineseAddrTv = (TextView) findViewById(R.id.taxicard_tv_chinese_addr);
    }


    @Override
    public void onBackPressed() {

        String msg = getString(R.string.DropWarning);
        // No just dismisses the dialog. OK drops the card's data held in DataMgr and closes the
        // activity without saving.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Warning))
                .setMessage(msg)
                .setNegativeButton(getString(R.string.No), null)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DataMgr.getInstance().sCurCard.clearData();
                        TaxiCardActivity.this.finish();
                    }
                }).show();

    }


    /**
     * Expects mPlayer and timer to be non-null. It can be reached from the play button, the
     * completion listener, the tenth timer tick and a failed start.
     */
    private void stopAudioPlayer() {

        audioPlayBtn.setBackgroundResource(R.drawable.taxicard11);
        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            // never prepared; release alone frees it
        }
        mPlayer.release();
        mPlayer = null;
        audioDeleteBtn.setEnabled(true);

        // Cancelling stops further ticks, so no later MSG_STOP message is sent for this run.
        timer.cancel();
        timer = null;
    }

    /**
     * Finalizes the clip, then moves the buttons to the "clip exists" state. Record is disabled,
     * so a second recording needs the delete button first. Like stopAudioPlayer, it expects
     * mRecorder and timer to be non-null.
     */
    private void stopAudioRecorder() {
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
    }

    /**
     * Starts a fresh ten-step progress run shared by recording and playback. It resets the fill to
     * zero width and pulls the thumb back to the background's left edge. The previous run's timer
     * must already be cancelled, because this overwrites the field.
     */
    private void startTimer() {
        timer = new Timer();
        timerCount = 0;

        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) audioPlayBg1.getLayoutParams();
        laParams.width = 0;
        audioPlayBg1.setLayoutParams(laParams);

        laParams = (RelativeLayout.LayoutParams) audioPlayThumb.getLayoutParams();
        if (laParams.leftMargin > audioPlayBg.getLeft())
            laParams.leftMargin = audioPlayBg.getLeft();
        audioPlayThumb.setLayoutParams(laParams);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the UI work is only requested through
                // messages.
                timerCount++;

                Message msg = new Message();
                msg.what = MSG_UPDATE_UI;
                mHandler.sendMessage(msg);

                // The tenth tick, about ten seconds after start, ends whichever activity is
                // running. A live player means playback; otherwise it must be a recording.
                if (timerCount == 10) {
                    msg = new Message();
                    if (null != mPlayer)
                        msg.what = MSG_STOP_AUDIOPLAYER;
                    else
                        msg.what = MSG_STOP_AUDIORECORDER;
                    mHandler.sendMessage(msg);
                }
            }
        };

        // 10 second
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    /**
     * Both media paths read and write the single file path taken here, so recording overwrites the
     * previous clip and playback always plays the last recorded one.
     */
    private void initAudioBtns() {

        audioFilePathName = FileMgr.getAudioFilePathName();
        audioRecordBtn.setBackgroundResource(R.drawable.taxicard09v2);
        audioPlayBtn.setBackgroundResource(R.drawable.taxicard11v2);
        audioDeleteBtn.setBackgroundResource(R.drawable.taxicard10v2);
        audioRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button toggles: with no recorder it starts recording, and with one it stops
                // early through the same path as the tenth tick.
                if (mRecorder == null) {
                    audioPlayBtn.setEnabled(false);
                    audioDeleteBtn.setEnabled(false);
                    audioRecordBtn.setBackgroundResource(R.drawable.playv4);
                    mRecorder = new MediaRecorder();
                    // MediaRecorder needs this order: audio source, then output format, then file
                    // and encoder, then prepare and start.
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
                        audioRecordBtn.setBackgroundResource(R.drawable.taxicard09v2);
                        return;
                    }

                    mRecorder.start();
                    startTimer();

                } else {
                    stopAudioRecorder();
                }
            }
        });

        audioPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null == mPlayer) {
                    audioDeleteBtn.setEnabled(false);
                    audioPlayBtn.setBackgroundResource(R.drawable.play);
                    mPlayer = new MediaPlayer();
                    // Completion posts a message instead of stopping directly, so the handler's
                    // null check skips the stop if a tap or the tenth tick already stopped.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            Message msg = new Message();
                            msg.what = MSG_STOP_AUDIOPLAYER;
                            mHandler.sendMessage(msg);
                        }
                    });

                    try {
                        // The timer starts before the data source is set so that, if setDataSource
                        // or prepare throws, stopAudioPlayer finds a non-null timer to cancel.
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

        audioDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes the clip and returns everything to the "no clip" state: record enabled,
                // play and delete disabled, dim icons, progress reset as in startTimer.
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
                if (laParams.leftMargin > audioPlayBg.getLeft())
                    laParams.leftMargin = audioPlayBg.getLeft();
                audioPlayThumb.setLayoutParams(laParams);
            }
        });

    }

    private Button audioPlayBtn;
    private Button audioRecordBtn;
    private Button audioDeleteBtn;

    private void initImgBtns() {

        // initView later sets new listeners on both buttons, and those replace these.
        addImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

             }
        });

        deleteImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
    }

    /**
     * Fills in the address from the current card and wires both button groups. The image preview
     * and its delete button start hidden until an image is picked.
     */
    private void initView() {

        initImgBtns();

        chineseAddrTv.setText(DataMgr.getInstance().sCurCard.chineseDestAddr);
        initAudioBtns();
        selIv.setVisibility(View.INVISIBLE);
        deleteImgBtn.setVisibility(View.INVISIBLE);

        addImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the system picker over external images; the chosen Uri comes back in
                // onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        deleteImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Removes the saved copy of the picked image and swaps the buttons back, so add
                // shows while preview and delete are hidden.
                FileMgr.delete(FileMgr.getPhotoPathName());
                selIv.setVisibility(View.INVISIBLE);
                deleteImgBtn.setVisibility(View.INVISIBLE);
                addImgBtn.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taxicard);

        // Views must be looked up first, because initBaiduMap and initView read the fields that
        // getAllViews sets.
        getAllViews();
        initBaiduMap(icicle);
        initView();
        selIv.setVisibility(View.INVISIBLE);
    }



    public void onLocationChanged(double latitude, double longitude, String name) {
    }

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * Builds the map in code, centered on the card's destination (destLan, destLog). It marks the
     * destination with an icon and zooms to level 15 once the map has loaded. A hidden ImageView
     * in the layout serves only as a template: its layout params size and place the MapView inside
     * the container.
     */
    private void initBaiduMap(Bundle icicle) {

        CardItem item = DataMgr.getInstance().sCurCard;

        LatLng p = new LatLng(item.destLan, item.destLog);

        BaiduMapOptions options = new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(p).build());
        mMapView = new MapView(this, options);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Log.v("", "123:Maploaded");
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
                mBaiduMap.animateMapStatus(u);

            }
        });
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        OverlayOptions option1 = new MarkerOptions().position(p).icon(bitmap);
        mBaiduMap.addOverlay(option1);

        ImageView iv = (ImageView) findViewById(R.id.showcard_iv_map_param);
        iv.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams mapLayoutParam = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        mMapView.setLayoutParams(mapLayoutParam);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.taxicard_rl_map_uplevel);
        rl.addView(mMapView);

        hideMapZoomControl();
    }

    /**
     * Scans only the MapView's direct children and hides any ZoomControls, so pinch gestures
     * become the only way to zoom.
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

    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();

        Mofang.onResume(this);
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();

        Mofang.onPause(this);
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // The stop methods expect non-null objects, so each is called only while its media object
        // is still active. This releases the player or recorder and cancels the timer when the
        // activity goes away.
        if (mPlayer != null) stopAudioPlayer();
        if (mRecorder != null) stopAudioRecorder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("", "bglv:requestCode="+requestCode+",resultCode="+resultCode);

        if (data != null) Log.v("", "bglv: null !=data");
        else Log.v("", "bglv: null == data");

        // Acts only on a successful return from this activity's own gallery request that carries
        // data.
        if (requestCode == TaxiCardActivity.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            // Asks MediaStore for the DATA column to turn the content Uri into a file path that
            // BitmapFactory can decode.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Log.v("", "bglv:picturePath="+picturePath);

            String dst = FileMgr.getPhotoPathName();

            Bitmap bm = BitmapFactory.decodeFile(picturePath);
            if (bm == null) return; // no path, or not an image
            // The scaled bitmap is what gets saved to the photo path and shown in the preview.
            // After that, add is hidden and delete is shown, the reverse of the delete button's
            // handler.
            bm = DataMgr.getScaledBitmap(bm);
            DataMgr.saveBitmap(bm, dst);
            selIv.setImageBitmap(bm);
            selIv.setVisibility(View.VISIBLE);
            deleteImgBtn.setVisibility(View.VISIBLE);
            addImgBtn.setVisibility(View.INVISIBLE);
        }
    }


}
