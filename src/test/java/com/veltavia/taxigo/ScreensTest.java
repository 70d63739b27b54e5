/*
 * Robolectric tests of the screens opened from a saved card: the show-card screens, text and photo
 * views, the nearby web page, the route and destination maps, the location demo, and audio
 * recording. Every test starts from the same saved card, whose destination is 39.9,116.4 (set in
 * Support.saveCard). Private fields such as mPlayer, timer, mMap and mHandler are read through
 * ReflectionHelpers to check the player, timer and map state that the views don't show. Background
 * work is driven by idling the main looper or by Support.waitFor.
 */
package com.veltavia.taxigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/** Jobs 14 to 16 and 19 to 23: show-card, text, photo, nearby, the maps, location demo, recording. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * This is DataMgr's current card. Setting hereLan and hereLog on it before a screen is built
	 * gives that screen a starting point.
	 */
	private CardItem card;

	@Before
	public void setUp() {
		Support.resetApp();
		card = Support.saveCard(1400000000, "Sunshine 100", "2 Guanghua Road, Beijing", "北京市朝阳区光华路2号");
	}

	/**
	 * Support.next takes the next queued started intent, so each call consumes one. Tap one button
	 * per call.
	 */
	private static String started(Activity a, int button) {
		a.findViewById(button).performClick();
		return Support.next(a).getComponent().getClassName();
	}

	/**
	 * Timer.schedule throws IllegalStateException once a timer is cancelled, which is what this
	 * checks. On a live timer the 60 s probe task is scheduled and the timer is then cancelled, so
	 * call this only once the timer is no longer needed.
	 */
	private static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000);
			timer.cancel();
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Pushes a GPS fix through the shadow LocationManager.
	 */
	private static void gpsFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(locationManager()).simulateLocation(fix);
	}

	@Test
	public void appStartInitializesTheMapSdk() {
		// The static flag is cleared first, so the check shows that this onCreate performs the
		// initialization and not an earlier test.
		ReflectionHelpers.setStaticField(SDKInitializer.class, "sInitialized", false);
		((AdamApplication) RuntimeEnvironment.getApplication()).onCreate();
		assertTrue(SDKInitializer.isInitialized());
	}

	@Test
	public void showCardWithPhotoAndRecording() throws Exception {
		// The photo and recording are written at the current card's destination paths before
		// saving, so the show screen finds both.
		Support.writePng(FileMgr.getCurDstPhotoPathName(), 30, 20);
		Support.recorded(FileMgr.getCurDstAudioPathName());
		DataMgr.getInstance().saveTaxicard(RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(TaxiCardShowActivity.class).setup().get();
		assertEquals("北京市朝阳区光华路2号", Support.text(a, R.id.taxicardshow_tv_chinese_addr));
		assertEquals("2 Guanghua Road, Beijing", Support.text(a, R.id.taxicardshow_tv_english_addr));
		int flags = ((android.widget.TextView) a.findViewById(R.id.taxicardshow_tv_chinese_addr)).getPaintFlags();
		// Only these two flags are compared, because the TextView may carry other paint flags.
		assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
		assertEquals(30, ((ImageView) a.findViewById(R.id.taxicardshow_iv_select_image)).getDrawable().getIntrinsicWidth());
		assertEquals(TaxiCardShowImgActivity.class.getName(), started(a, R.id.taxicardshow_btn_image));

		Button play = a.findViewById(R.id.taxicardshow_btn_play);
		play.performClick();
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(a, "mPlayer")).isPlaying());
		View progress = a.findViewById(R.id.taxicardshow_iv_audioplaybg1);
		Support.waitFor(() -> progress.getLayoutParams().width > 0);
		// After the first tick, the progress bar is 1/9 of the background's width.
		assertEquals(a.findViewById(R.id.taxicardshow_iv_audioplaybg).getWidth() / 9, progress.getLayoutParams().width);
		play.performClick();
		// A second tap on play stops playback and releases the player.
		assertNull(ReflectionHelpers.getField(a, "mPlayer"));

		assertEquals(MemoryActivity.class.getName(), started(a, R.id.taxicardshow_btn_flip));
		assertEquals(NearByWebActivity.class.getName(), started(a, R.id.taxicardshow_btn_nearby));
		assertEquals(TaxiCardShowTextActivity.class.getName(), started(a, R.id.taxicardshow_btn_text));
		a.findViewById(R.id.taxicardshow_btn_share).performClick();
		// Share starts a chooser whose EXTRA_INTENT holds the send intent with the English
		// address.
		Intent send = Support.next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("2 Guanghua Road, Beijing"));
		a.onBackPressed();
		// Going back leaves the current card cleared, with Id 0.
		assertEquals(0, DataMgr.getInstance().sCurCard.Id);
	}

	/** Leaving while playing, or a recording that can't be opened, stops the player and the timer. */
	@Test
	public void playbackStopsWhenTheScreenClosesOrTheRecordingCannotBeOpened() throws Exception {
		String audio = FileMgr.getCurDstAudioPathName();
		Support.recorded(audio);
		Class<?>[] screens = {TaxiCardShowActivity.class, TaxiCardShowActivityGoogle.class, AudioRecordActivity.class};
		// The test runs two rounds. In the first, each screen plays the recording and is torn down
		// through its lifecycle. In the second, the player is set to fail on this file, so the tap
		// alone must leave both mPlayer and timer null.
		for (int unreadable = 0; unreadable < 2; unreadable++) {
			for (Class<?> screen : screens) {
				// Each screen gets a freshly saved current card.
				card = Support.saveCard(1400000000, "Sunshine 100", "2 Guanghua Road, Beijing", "北京市朝阳区光华路2号");
				ActivityController<? extends Activity> c = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
				// The recording screen uses its own play button id.
				c.get().findViewById(screen == AudioRecordActivity.class ? R.id.taxicard_audio_play : R.id.taxicardshow_btn_play).performClick();
				if (unreadable == 0) {
					assertTrue(((MediaPlayer) ReflectionHelpers.getField(c.get(), "mPlayer")).isPlaying());
					c.pause().stop().destroy();
				}
				assertNull(screen.getName(), ReflectionHelpers.getField(c.get(), "mPlayer"));
				assertNull(ReflectionHelpers.getField(c.get(), "timer"));
			}
			// From this point on, the shadow player throws an IOException when given this file as
			// a data source.
			ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("unreadable"));
		}
	}

	@Test
	public void googleShowCardWithoutPhotoOrRecording() {
		// No photo or recording was saved, so the image button is hidden and play is disabled.
		Activity a = Robolectric.buildActivity(TaxiCardShowActivityGoogle.class).setup().get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.taxicardshow_btn_image).getVisibility());
		assertFalse(a.findViewById(R.id.taxicardshow_btn_play).isEnabled());
		assertEquals(TaxiCardShowRouteMapActivity.class.getName(), started(a, R.id.taxicardshow_btn_map));
		// The forGoogleMap flag switches which map screen the map button opens.
		DataMgr.forGoogleMap = true;
		assertEquals(TaxiCardShowMapActivityGoogle.class.getName(), started(a, R.id.taxicardshow_btn_map));
	}

	@Test
	public void textAndPhotoScreensShowTheCard() throws Exception {
		Activity text = Robolectric.buildActivity(TaxiCardShowTextActivity.class).setup().get();
		// The title shows destLanguageName, which saveCard sets to the name plus " (local)".
		assertEquals("Sunshine 100 (local)", Support.text(text, R.id.taxicardshowtext_tv));
		assertEquals("北京市朝阳区光华路2号", Support.text(text, R.id.taxicardshowtext_tv_detail));

		Support.writePng(FileMgr.getCurDstPhotoPathName(), 30, 20);
		DataMgr.getInstance().saveTaxicard(RuntimeEnvironment.getApplication());
		Activity photo = Robolectric.buildActivity(TaxiCardShowImgActivity.class).setup().get();
		ImageView iv = photo.findViewById(R.id.taxicardshowimg_iv);
		// A bitmap height of 20 confirms that the file at the photo path was loaded.
		assertEquals(20, ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void nearbyLoadsTheServersPageWithProgress() {
		Activity a = Robolectric.buildActivity(NearByWebActivity.class).setup().get();
		WebView web = a.findViewById(R.id.nearby_webview);
		// The URL is made from BuildConfig.SERVER, the destination "39.9,116.4" and the
		// Uri-encoded English address.
		assertEquals(BuildConfig.SERVER + "/taxiCard/index.php?m=Portal&c=port&a=nearby&latlng=39.9,116.4&name="
				+ Uri.encode("2 Guanghua Road, Beijing"), shadowOf(web).getLastLoadedUrl());
		// BuildConfig.SERVER points at the loopback address, so the page comes from the local test
		// server.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:"));
		// Starting a page shows a progress dialog, and finishing the page dismisses it.
		shadowOf(web).getWebViewClient().onPageStarted(web, "u", null);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, "u");
		assertFalse(progress.isShowing());
	}

	@Test
	public void routeMapDrawsTheDrivingRouteOrSaysThereIsNone() {
		card.hereLan = 39.95;
		card.hereLog = 116.30;
		TaxiCardShowRouteMapActivity a = Robolectric.buildActivity(TaxiCardShowRouteMapActivity.class).setup().get();
		// The main looper is idled so that work posted during setup, such as the route drawing,
		// runs before the overlays are read.
		shadowOf(Looper.getMainLooper()).idle();
		BaiduMap map = ReflectionHelpers.getField(a, "mMap");
		// Overlays 1 and 2 are the start and end markers.
		MarkerOptions start = (MarkerOptions) map.getOverlays().get(1);
		MarkerOptions end = (MarkerOptions) map.getOverlays().get(2);
		assertEquals(R.drawable.ic_start, start.getIcon().getResourceId());
		assertEquals(39.95, start.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.icon_maps, end.getIcon().getResourceId());
		assertEquals(116.4, end.getPosition().longitude, 1e-9);
		// The map centres between the two points: (116.30 + 116.4) / 2 = 116.35.
		assertEquals(116.35, map.getMapStatus().target.longitude, 1e-9);
		assertTrue(map.getMapStatus().zoom >= 10 && map.getMapStatus().zoom <= 13);

		// A null driving result makes the screen show the NotFindDriveRoute toast instead of a
		// route.
		a.onGetDrivingRouteResult(null);
		assertEquals(a.getString(R.string.NotFindDriveRoute), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.taxicardshowmap_btn_guide).performClick();
		// The geo URI uses the destination coordinates and the Uri-encoded local name, with spaces
		// becoming %20.
		assertEquals("geo:39.9,116.4?q=Sunshine%20100%20(local)", Support.next(a).getData().toString());
		a.findViewById(R.id.taxicardshowmap_btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void baiduDestinationMapZoomsOnceLoaded() {
		card.hereLan = 39.95;
		card.hereLog = 116.30;
		ActivityController<TaxiCardShowMapActivity> c = Robolectric.buildActivity(TaxiCardShowMapActivity.class).setup();
		Activity a = c.get();
		BaiduMap map = ReflectionHelpers.getField(a, "mMap");
		assertEquals(R.drawable.icon_gcoding, ((MarkerOptions) map.getOverlays().get(0)).getIcon().getResourceId());
		// The destination map sits at zoom 15, centred on the destination latitude 39.9.
		assertEquals(15, map.getMapStatus().zoom, 0);
		assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
		a.findViewById(R.id.taxicardshowmap_btn_guide).performClick();
		assertEquals(Intent.ACTION_VIEW, Support.next(a).getAction());
		// The timer is read before teardown, because destroy must cancel it.
		Timer timer = ReflectionHelpers.getField(a, "timer");
		c.pause().stop().destroy();
		assertTrue(cancelled(timer));
	}

	@Test
	public void googleDestinationMapZoomsOutUntilBothPointsFit() throws Exception {
		// Without hasCurPosition, only the destination marker is drawn.
		Activity only = Robolectric.buildActivity(TaxiCardShowMapActivityGoogle.class).setup().get();
		assertEquals(1, ((GoogleMap) ReflectionHelpers.getField(only, "mMap")).getMarkers().size());

		DataMgr.hasCurPosition = true;
		card.hereLan = 39.98;
		card.hereLog = 116.30;
		Activity a = Robolectric.buildActivity(TaxiCardShowMapActivityGoogle.class).setup().get();
		GoogleMap map = ReflectionHelpers.getField(a, "mMap");
		assertEquals("MyPosition", map.getMarkers().get(1).getTitle());
		// The camera target is the midpoint: (39.98 + 39.9) / 2 = 39.94.
		assertEquals(39.94, map.getCameraPosition().target.latitude, 1e-9);
		// The screen clears timer once the zooming finishes.
		Support.waitFor(() -> ReflectionHelpers.getField(a, "timer") == null);
		assertNull(ReflectionHelpers.getField(a, "timer"));
		float zoom = map.getCameraPosition().zoom;
		assertTrue(zoom < 16);
		// The top-left corner of the view lies west and north of the here point (39.98, 116.30),
		// so that point is on screen.
		LatLng corner = map.getProjection().fromScreenLocation(new Point(0, 0));
		assertTrue(corner.longitude < 116.30 && corner.latitude > 39.98);

		// This screen is closed while still zooming, to show that destroy cancels the running
		// timer.
		ActivityController<TaxiCardShowMapActivityGoogle> closed = Robolectric.buildActivity(TaxiCardShowMapActivityGoogle.class).setup();
		Timer timer = ReflectionHelpers.getField(closed.get(), "timer");
		closed.pause().stop().destroy();
		assertTrue(cancelled(timer));
	}

	@Test
	public void locationDemoFollowsFixesAndSwitchesMarkers() {
		// The fix is given before the demo starts. The checks expect the map to follow it once the
		// looper is idled.
		gpsFix(39.95, 116.35);
		ActivityController<LocationDemo> c = Robolectric.buildActivity(LocationDemo.class).setup();
		LocationDemo a = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		BaiduMap map = ReflectionHelpers.getField(a, "mBaiduMap");
		assertTrue(map.isMyLocationEnabled());
		assertEquals(39.95, map.getLocationData().latitude, 1e-9);
		assertEquals(116.35, map.getMapStatus().target.longitude, 1e-9);

		a.findViewById(R.id.customicon).performClick();
		// The customicon button uses the icon_geo marker, and defaulticon clears the custom
		// marker.
		assertEquals(R.drawable.icon_geo, map.getLocationConfigeration().customMarker.getResourceId());
		a.findViewById(R.id.defaulticon).performClick();
		assertNull(map.getLocationConfigeration().customMarker);

		// The map is moved away first, so that button1 visibly re-centres it on the last fix at
		// zoom 15.
		map.animateMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(new com.baidu.mapapi.model.LatLng(0, 0)));
		a.findViewById(R.id.button1).performClick();
		assertEquals(15, map.getMapStatus().zoom, 0);
		assertEquals(39.95, map.getMapStatus().target.latitude, 1e-9);
		c.pause().stop().destroy();
		// Destroying the demo must unregister every location listener.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void recordingScreenRecordsUntilTheTenthTickPlaysAndDeletes() throws Exception {
		Activity a = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
		Button record = a.findViewById(R.id.taxicard_audio_record);
		Button play = a.findViewById(R.id.taxicard_audio_play);
		Button delete = a.findViewById(R.id.taxicard_audio_delete);
		assertFalse(play.isEnabled());
		// After record is tapped, Support.recorded creates the file and registers it with the
		// shadow player, so the later playback can open it.
		record.performClick();
		String audio = FileMgr.getCurDstAudioPathName();
		Support.recorded(audio);
		View progress = a.findViewById(R.id.taxicard_iv_audioplaybg1);
		Support.waitFor(() -> progress.getLayoutParams().width > 0);
		// Together with the first tick, this sleep covers the run up to the tenth tick, which ends
		// recording and enables play.
		Thread.sleep(9000);
		Support.waitFor(() -> play.isEnabled());
		assertNull(ReflectionHelpers.getField(a, "mRecorder"));
		assertTrue(delete.isEnabled() && !record.isEnabled());

		play.performClick();
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(a, "mPlayer")).isPlaying());
		// The second tap stops playback by hand.
		play.performClick();
		// the tenth tick's stop arriving after the tap
		Handler handler = ReflectionHelpers.getField(a, "mHandler");
		// Stop messages that arrive after the manual stop must be harmless; both are handled when
		// the looper idles.
		handler.sendEmptyMessage(((AudioRecordActivity) a).MSG_STOP_AUDIOPLAYER);
		handler.sendEmptyMessage(((AudioRecordActivity) a).MSG_STOP_AUDIORECORDER);
		shadowOf(Looper.getMainLooper()).idle();
		// Delete removes the file and restores the buttons to their starting state.
		delete.performClick();
		assertFalse(new File(audio).exists());
		assertTrue(record.isEnabled() && !play.isEnabled() && !delete.isEnabled());
		a.findViewById(R.id.audiorecord_close).performClick();
		assertTrue(a.isFinishing());
	}
}
