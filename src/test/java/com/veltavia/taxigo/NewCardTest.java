/*
 * Robolectric tests for making a card by searching a destination on the Baidu-map and Google-map
 * search screens, against a local server that Support starts before each test. A search arrives as
 * an ACTION_SEARCH intent, shows a progress dialog and fills the result list. Picking a result
 * places a marker and reveals the card button, and a tap on that button saves a database row and
 * opens the matching card screen. Search failures show as alert dialogs, which answer() finds by
 * waiting past the progress dialog.
 */
package com.veltavia.taxigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.veltavia.taxigo.db.DBHelper;
import com.veltavia.taxigo.utils.DataMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10 and 11: a new card made by searching a destination, on the Baidu and the Google map. */
@RunWith(RobolectricTestRunner.class)
public class NewCardTest {
	@Before
	public void setUp() throws Exception {
		Support.resetApp();
		Support.startServer();
	}

	private static void search(ActivityController<? extends Activity> c, String query) {
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	private static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static Cursor savedCard() {
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).query();
		// Returns the first card row with the cursor already on it; callers read columns by index
		// and leave it open.
		assertTrue(c.moveToFirst());
		return c;
	}

	private static boolean progressClosed() {
		Dialog d = ShadowDialog.getLatestDialog();
		// True only once a dialog has been shown and then dismissed; it stays false while no
		// dialog has been shown at all.
		return d != null && !d.isShowing();
	}

	@Test
	public void baiduMapFlowSavesTheCardAndOpensIt() throws Exception {
		// A GPS fix simulated before the screen opens becomes the card's here position and the map
		// centre.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9129);
		fix.setLongitude(116.4700);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		Support.waitFor(() -> DataMgr.hasCurPosition);
		assertEquals(39.9129, DataMgr.getInstance().sCurCard.hereLan, 1e-9);
		BaiduMap map = ReflectionHelpers.getField(a, "mBaiduMap");
		assertEquals(116.4700, map.getMapStatus().target.longitude, 1e-9);

		a.findViewById(R.id.main_btn_search).performClick();
		search(c, "beijing");
		ListView list = a.findViewById(R.id.main_listView);
		Support.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The search for "beijing" must list three results, with the progress dialog already
		// dismissed.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(progressClosed());

		pick(list, 0);
		View taxicardBtn = a.findViewById(R.id.main_btn_taxicard);
		Support.waitFor(() -> taxicardBtn.getVisibility() == View.VISIBLE);
		// Picking a result reports success in a short toast and puts a marker at the result's
		// latitude.
		assertEquals("success!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(39.917910, marker.getPosition().latitude, 1e-6);
		assertEquals(R.drawable.icon_maps, marker.getIcon().getResourceId());

		taxicardBtn.performClick();
		Support.waitFor(() -> a.isFinishing());
		assertEquals(TaxiCardActivityBaidu.class.getName(), Support.next(a).getComponent().getClassName());
		Cursor row = savedCard();
		// Column 4 holds the Chinese address, column 5 the English one, and column 15 the English
		// and local names joined by "---"; column 0 must equal column 3.
		assertEquals("北京市朝阳区光华路2号", row.getString(4));
		assertEquals("2 Guanghua Road, Chaoyang District, Beijing", row.getString(5));
		assertEquals("Sunshine 100---阳光100", row.getString(15));
		assertEquals(row.getInt(0), row.getInt(3));
	}

	@Test
	public void googleMapFlowSavesTheCardAndOpensIt() throws Exception {
		DataMgr.forGoogleMap = true;
		ActivityController<MainActivityGoogle> c = Robolectric.buildActivity(MainActivityGoogle.class).setup();
		MainActivityGoogle a = c.get();
		GoogleMap map = ReflectionHelpers.getField(a, "mGoogleMap");
		// Without a simulated fix, the Google screen still starts with a here position and a
		// marker titled with the local name.
		assertEquals("阳光100", map.getMarkers().get(0).getTitle());
		assertEquals(39.912162, DataMgr.getInstance().sCurCard.hereLan, 1e-9);

		search(c, "tokyo");
		ListView list = a.findViewById(R.id.maingoogle_listView);
		Support.waitFor(() -> list.getVisibility() == View.VISIBLE);
		pick(list, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.maingoogle_btn_taxicard).getVisibility());
		// Picking a result shows the card button and moves the camera to the result's latitude.
		assertEquals(35.681236, map.getCameraPosition().target.latitude, 1e-9);

		// tapped before the destination's language is back: the card still comes in it
		a.findViewById(R.id.maingoogle_btn_taxicard).performClick();
		Support.waitFor(() -> a.isFinishing());
		assertEquals(TaxiCardActivityGoogle.class.getName(), Support.next(a).getComponent().getClassName());
		// Column 15 then carries the destination name on both sides of "---".
		assertEquals("Tokyo Station---Tokyo Station", savedCard().getString(15));
	}

	@Test
	public void noResultWarnsAndAFailedServerSaysSo() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		search(c, "atlantis");
		Dialog progress = ShadowDialog.getLatestDialog();
		// No results: a ZeroResultHint dialog, the progress dialog closed, and the list left
		// invisible.
		assertEquals(c.get().getString(R.string.ZeroResultHint), shadowOf(answer()).getMessage().toString());
		assertFalse(progress.isShowing());
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.main_listView).getVisibility());

		// Resetting forgets the earlier alert, so answer() waits for the new one, and stopping the
		// server makes the search fail.
		ShadowAlertDialog.reset();
		Support.stopServer();
		try {
			search(c, "beijing");
			progress = ShadowDialog.getLatestDialog();
			assertEquals(c.get().getString(R.string.SearchFailHint), shadowOf(answer()).getMessage().toString());
		} finally {
			// Restarted in finally, so a failing assertion does not leave the server down for the
			// next test.
			Support.startServer();
		}
		assertFalse(progress.isShowing());
	}

	/** The dialog that answers a search; the progress dialog is an AlertDialog too. */
	private static AlertDialog answer() throws InterruptedException {
		// A ProgressDialog is also an AlertDialog, so the latest alert is skipped while it is
		// still the progress dialog.
		Support.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
