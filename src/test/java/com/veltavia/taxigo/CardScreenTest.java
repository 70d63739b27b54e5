/*
 * Robolectric tests for the card screens. The Baidu-map and Google-map versions share
 * useCardScreen, which walks their addresses, language switch, photo picking, sound recording,
 * note, more list and back handling. Separate tests check each map's marker and camera, the
 * position taken from the location client, the release of the recorder and the player, and the
 * older TaxiCardActivity, which works on FileMgr's temporary photo and recording files. Each test
 * starts from a reset app with one saved card, whose id gives FileMgr its photo and audio paths.
 * Private fields such as mPlayer, mRecorder and timer are read by reflection to prove that they
 * were released.
 */
package com.veltavia.taxigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Jobs 12 and 13: the card screens on the Baidu and the Google map, and the older card screen. */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest {
	/**
	 * The card saved in setUp; a change made here to noteText shows on the screen after a resume.
	 */
	private CardItem card;

	@Before
	public void setUp() {
		Support.resetApp();
		card = Support.saveCard(1400000000, "Sunshine 100", "2 Guanghua Road, Beijing", "北京市朝阳区光华路2号");
	}

	/** The overlay button that the screen lays over its map. */
	private static View mapOverlay(Activity a) {
		// The overlay is found as the last child of the map's upper layout, so it must stay the
		// last view added there.
		ViewGroup rl = a.findViewById(R.id.taxicard_rl_map_uplevel);
		return rl.getChildAt(rl.getChildCount() - 1);
	}

	/** What both new card screens share: addresses, language buttons, photo, sound panel, more list. */
	private void useCardScreen(ActivityController<? extends Activity> c) throws Exception {
		Activity a = c.get();
		assertEquals("北京市朝阳区光华路2号", Support.text(a, R.id.taxicard_tv_chinese_addr));
		// The local name line is the English name followed by " (local)".
		assertEquals("Sunshine 100 (local)", Support.text(a, R.id.taxicard_tv_chinese_addr_name));
		assertEquals("2 Guanghua Road, Beijing", Support.text(a, R.id.taxicard_tv_english_addr));
		assertEquals("Sunshine 100", Support.text(a, R.id.taxicard_tv_english_name));

		Button dest = a.findViewById(R.id.taxicard_btn_dest_language);
		Button cur = a.findViewById(R.id.taxicard_btn_cur_language);
		// The current-language button hides the Chinese address and shows the English name. The
		// active button is underlined and white, 0xFFFFFFFF, and it turns grey, 0xFFC8C8C8, once
		// the other button is chosen.
		cur.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.taxicard_tv_chinese_addr).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.taxicard_tv_english_name).getVisibility());
		assertTrue(cur.getPaint().isUnderlineText());
		assertFalse(dest.getPaint().isUnderlineText());
		assertEquals(0xFFFFFFFF, cur.getCurrentTextColor());
		dest.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.taxicard_tv_chinese_addr_name).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.taxicard_tv_english_addr).getVisibility());
		assertEquals(0xFFC8C8C8, cur.getCurrentTextColor());

		// photo: picked from the gallery, scaled, saved as the card's photo
		a.findViewById(R.id.taxicard_btn_add_image).performClick();
		// A picked 1080x1440 image is stored at the card's photo path at half width, 540, once the
		// resume that handles the pick has run.
		Support.pickImage(a, Support.writePng(new File(a.getCacheDir(), "big.png").getPath(), 1080, 1440));
		c.pause().resume();
		String photo = FileMgr.getDstPhotoPathName(card.Id);
		// Support.saved(8) must hold the photo path after the pick.
		assertEquals(photo, Support.saved(8));
		assertEquals(540, BitmapFactory.decodeFile(photo).getWidth());
		// Once a photo exists the add button reads ShowImage and opens the viewer, while the
		// change button starts ACTION_PICK for a result.
		assertEquals(a.getString(R.string.ShowImage), Support.text(a, R.id.taxicard_tv_add_image));
		a.findViewById(R.id.taxicard_btn_add_image).performClick();
		assertEquals(TaxiCardShowImgActivity.class.getName(), Support.next(a).getComponent().getClassName());
		a.findViewById(R.id.taxicard_btn_change_image).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

		// sound: record, stop, play, delete; back saves the card
		String audio = FileMgr.getDstAudioPathName(card.Id);
		a.findViewById(R.id.taxicard_btn_addsoundfile).performClick();
		// The sound panel takes the place of the main scroll view.
		assertEquals(View.GONE, a.findViewById(R.id.taxicard_sv_main).getVisibility());
		Button record = a.findViewById(R.id.taxicard_audio_record);
		Button play = a.findViewById(R.id.taxicard_audio_play);
		Button delete = a.findViewById(R.id.taxicard_audio_delete);
		// While recording, play is disabled; the second tap stops recording and leaves play and
		// delete enabled and record disabled.
		record.performClick();
		assertFalse(play.isEnabled());
		Support.recorded(audio);
		record.performClick();
		assertTrue(play.isEnabled() && delete.isEnabled() && !record.isEnabled());
		// Play starts a MediaPlayer held in mPlayer, and a second tap stops it and clears the
		// field.
		play.performClick();
		MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
		assertTrue(player.isPlaying());
		play.performClick();
		assertNull(ReflectionHelpers.getField(a, "mPlayer"));
		// Back from the sound panel returns to the main view, stores the audio path in
		// Support.saved(6) and relabels the sound button PlayAudioFile.
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.taxicard_sv_main).getVisibility());
		assertEquals(audio, Support.saved(6));
		assertEquals(a.getString(R.string.PlayAudioFile), Support.text(a, R.id.taxicard_tv_addsoundfile));
		a.findViewById(R.id.taxicard_btn_addsoundfile).performClick();
		// Delete removes the file and enables recording again; leaving through the panel's own
		// back button then clears the stored audio path.
		delete.performClick();
		assertFalse(new File(audio).exists());
		assertTrue(record.isEnabled() && !play.isEnabled());
		a.findViewById(R.id.taxicard_btn_sound_back).performClick();
		assertNull(Support.saved(6));

		// note
		a.findViewById(R.id.taxicard_btn_addnote).performClick();
		// The note button opens MemoryActivity, and the note text shows after a resume.
		assertEquals(MemoryActivity.class.getName(), Support.next(a).getComponent().getClassName());
		card.noteText = "Gate 2";
		c.pause().resume();
		assertEquals("Gate 2", Support.text(a, R.id.taxicard_tv_addnote));

		// more list: share, nearby; back closes it first
		a.findViewById(R.id.taxicard_btn_setting).performClick();
		ListView more = a.findViewById(R.id.taxicard_lv_more);
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		// Share, item 0, wraps an ACTION_SEND in the started intent; its text starts with the
		// Chinese address, then the English one, each on its own line, and choosing it closes the
		// more list.
		Intent send = Support.next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("北京市朝阳区光华路2号\n2 Guanghua Road, Beijing\n"));
		assertEquals(View.GONE, a.findViewById(R.id.taxicard_rl_morelist).getVisibility());
		a.findViewById(R.id.taxicard_btn_setting).performClick();
		// Item 1 opens the nearby web screen.
		more.performItemClick(more.getAdapter().getView(1, null, more), 1, 0);
		assertEquals(NearByWebActivity.class.getName(), Support.next(a).getComponent().getClassName());
		a.findViewById(R.id.taxicard_btn_text).performClick();
		assertEquals(TaxiCardShowTextActivity.class.getName(), Support.next(a).getComponent().getClassName());
		a.findViewById(R.id.taxicard_btn_setting).performClick();
		// The first back only closes the more list; the second finishes the screen and resets the
		// current card's id to 0.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(0, DataMgr.getInstance().sCurCard.Id);
	}

	@Test
	public void baiduCardScreen() throws Exception {
		ActivityController<TaxiCardActivityBaidu> c = Robolectric.buildActivity(TaxiCardActivityBaidu.class).setup();
		TaxiCardActivityBaidu a = c.get();
		BaiduMap map = ReflectionHelpers.getField(a, "mBaiduMap");
		// The map's first overlay is the destination marker, and the camera centres on latitude
		// 39.9 at zoom 15.
		MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(R.drawable.icon_maps, marker.getIcon().getResourceId());
		assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(15, map.getMapStatus().zoom, 0);
		mapOverlay(a).performClick();
		assertEquals(TaxiCardShowRouteMapActivity.class.getName(), Support.next(a).getComponent().getClassName());
		a.findViewById(R.id.taxicard_btn_map).performClick();
		// The navigation button builds a geo URI from latitude and longitude, with the
		// percent-encoded local name as the query.
		assertEquals("geo:39.9,116.4?q=Sunshine%20100%20(local)", Support.next(a).getData().toString());
		useCardScreen(c);
	}

	/** Leaving mid-recording releases the recorder; a recording that can't be opened stops its player. */
	@Test
	public void cardScreensReleaseTheRecorderAndAFailedPlayer() throws Exception {
		String audio = FileMgr.getDstAudioPathName(card.Id);
		Class<?>[] screens = {TaxiCardActivityBaidu.class, TaxiCardActivityGoogle.class};
		for (Class<?> screen : screens) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
			c.get().findViewById(R.id.taxicard_btn_addsoundfile).performClick();
			c.get().findViewById(R.id.taxicard_audio_record).performClick();
			// Destroying the screen in the middle of a recording must null both mRecorder and
			// timer, on both map screens.
			assertNotNull(ReflectionHelpers.getField(c.get(), "mRecorder"));
			c.pause().stop().destroy();
			assertNull(screen.getName(), ReflectionHelpers.getField(c.get(), "mRecorder"));
			assertNull(ReflectionHelpers.getField(c.get(), "timer"));

			Support.recorded(audio);
			// Makes the player throw IOException for this file, so play fails and the screen must
			// leave mPlayer and timer null.
			ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("unreadable"));
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			a.findViewById(R.id.taxicard_btn_addsoundfile).performClick();
			a.findViewById(R.id.taxicard_audio_play).performClick();
			assertNull(ReflectionHelpers.getField(a, "mPlayer"));
			assertNull(ReflectionHelpers.getField(a, "timer"));
			// Removes the recording so that the next screen in the loop starts without one.
			new File(audio).delete();
		}
	}

	@Test
	public void baiduCardScreenTakesTheHerePositionFromTheLocationClient() {
		// A fix simulated after the only Baidu screen is destroyed leaves hasCurPosition false; a
		// newly built screen then picks it up and writes 39.95 into the card's hereLan.
		Robolectric.buildActivity(TaxiCardActivityBaidu.class).setup().pause().stop().destroy();
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(39.95);
		fix.setLongitude(116.35);
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(DataMgr.hasCurPosition);
		Robolectric.buildActivity(TaxiCardActivityBaidu.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DataMgr.hasCurPosition);
		assertEquals(39.95, card.hereLan, 1e-9);
	}

	@Test
	public void googleCardScreen() throws Exception {
		ActivityController<TaxiCardActivityGoogle> c = Robolectric.buildActivity(TaxiCardActivityGoogle.class).setup();
		GoogleMap map = ReflectionHelpers.getField(c.get(), "mGoogleMap");
		// The Google marker carries the English name, and the camera centres on longitude 116.4.
		assertEquals("Sunshine 100", map.getMarkers().get(0).getTitle());
		assertEquals(116.4, map.getCameraPosition().target.longitude, 1e-9);
		mapOverlay(c.get()).performClick();
		assertEquals(TaxiCardShowMapActivityGoogle.class.getName(), Support.next(c.get()).getComponent().getClassName());
		useCardScreen(c);
	}

	@Test
	public void olderCardScreenUsesTheTemporaryPhotoAndRecording() throws Exception {
		TaxiCardActivity a = Robolectric.buildActivity(TaxiCardActivity.class).setup().get();
		assertEquals("北京市朝阳区光华路2号", Support.text(a, R.id.taxicard_tv_chinese_addr));
		BaiduMap map = ReflectionHelpers.getField(a, "mBaiduMap");
		// The older screen marks the destination with icon_gcoding instead of icon_maps.
		assertEquals(R.drawable.icon_gcoding, ((MarkerOptions) map.getOverlays().get(0)).getIcon().getResourceId());

		// The older screen stores a pick in FileMgr's single temporary photo file and shows it
		// inline; delete removes the file and brings the add button back.
		a.findViewById(R.id.taxicard_btn_add_image).performClick();
		Support.pickImage(a, Support.writePng(new File(a.getCacheDir(), "p.png").getPath(), 60, 40));
		assertTrue(FileMgr.isPhotoFileExist());
		assertEquals(View.VISIBLE, a.findViewById(R.id.taxicard_iv_selected_img).getVisibility());
		a.findViewById(R.id.taxicard_btn_delete_image).performClick();
		assertFalse(FileMgr.isPhotoFileExist());
		assertEquals(View.VISIBLE, a.findViewById(R.id.taxicard_btn_add_image).getVisibility());

		Button record = a.findViewById(R.id.taxicard_audio_record);
		Button play = a.findViewById(R.id.taxicard_audio_play);
		// The older screen records to FileMgr.getAudioFilePathName instead of a per-card path.
		record.performClick();
		Support.recorded(FileMgr.getAudioFilePathName());
		record.performClick();
		play.performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "mPlayer")).isPlaying());
		play.performClick();
		// the tenth tick's stop arriving after the tap
		Handler handler = ReflectionHelpers.getField(a, "mHandler");
		// Both stop messages arrive after the player and recorder are already stopped, and the
		// handler must cope when the looper runs them.
		handler.sendEmptyMessage(a.MSG_STOP_AUDIOPLAYER);
		handler.sendEmptyMessage(a.MSG_STOP_AUDIORECORDER);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.taxicard_audio_delete).performClick();
		assertFalse(FileMgr.isAudioFileExist());

		// Back asks for confirmation: negative keeps the screen, and positive finishes it and
		// leaves the current card's destName null.
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertNull(DataMgr.getInstance().sCurCard.destName);
	}
}
