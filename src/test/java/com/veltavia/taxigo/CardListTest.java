/*
 * Robolectric tests that drive the launcher, guide, card list, search, deletion, settings overlay,
 * settings screens and about screen through their views. They then check the intents started, the
 * database rows, the dialogs and the search suggestions that remain. Each test starts from
 * Support.resetApp with a UTC default time zone. The helpers build list rows through the adapter,
 * click them, press dialog buttons while draining the main looper, and count and close cursors.
 * Cards are saved with Support.saveCard under numeric ids, and the list shows the larger id first.
 */
package com.veltavia.taxigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavia.taxigo.db.DBHelper;
import com.veltavia.taxigo.utils.DataMgr;
import com.veltavia.taxigo.utils.FileMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.TimeZone;

/** Jobs 1 to 9 and 24: start, guide, card list, its search, delete and settings, about, suggestions. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {
	/**
	 * Content URI of the app's search suggestions provider; suggestions() queries it with the
	 * newest date first.
	 */
	private static final Uri SUGGESTIONS = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions");

	@Before
	public void setUp() {
		Support.resetApp();
		// A fixed zone makes the formatted creation time in each list row the same on every
		// machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a laid-out child, so it works even
	 * before the list has had a layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// Going through performItemClick runs the list's own item-click listener, as a tap would.
		list.performItemClick(row(list, position), position, 0);
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// A dialog button's handler may post work to the main looper; idling runs that work before
		// the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int count(Cursor c) {
		// The cursor is closed after counting, so repeated polling inside waitFor does not leave
		// cursors open.
		int n = c.getCount();
		c.close();
		return n;
	}

	private static Cursor suggestions() {
		return RuntimeEnvironment.getApplication().getContentResolver().query(SUGGESTIONS, null, null, null, "date DESC");
	}

	private static ActivityController<MyCardsActivity> twoCards() {
		// Two cards whose ids are an hour apart and whose English and Chinese addresses differ, so
		// a city word or a district in Chinese matches exactly one of them.
		Support.saveCard(1400000000, "Tiananmen Square", "East Chang'an Avenue, Beijing", "北京市东城区东长安街");
		Support.saveCard(1400003600, "The Bund", "Zhongshan East 1st Road, Shanghai", "上海市黄浦区中山东一路");
		return Robolectric.buildActivity(MyCardsActivity.class).setup();
	}

	@Test
	public void startOpensTheGuideOnTheFirstRunAndTheCardListLater() {
		// The first build sees a first run and goes to the guide, and the second build in the same
		// test no longer does.
		Activity first = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(HowToUseActivity.class.getName(), Support.next(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
		Activity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MyCardsActivity.class.getName(), Support.next(later).getComponent().getClassName());
	}

	@Test
	public void guideShowsTheEnglishImageAndFinishGoesOnOnlyFromTheStart() {
		Activity guide = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
		ImageView iv = guide.findViewById(R.id.howtouse_iv);
		assertEquals(R.drawable.android_guide_e, shadowOf(iv.getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.howtouser_btn_finish).performClick();
		assertEquals(MyCardsActivity.class.getName(), Support.next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// Clearing the flag stands for opening the guide from settings; finish then only closes
		// the guide and starts nothing.
		DataMgr.sFromStartActivity = false;
		Activity fromSettings = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
		fromSettings.findViewById(R.id.howtouser_btn_finish).performClick();
		assertNull(Support.next(fromSettings));
		assertTrue(fromSettings.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void guideKeepsTheChineseImageInChina() {
		Activity guide = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
		ImageView iv = guide.findViewById(R.id.howtouse_iv);
		assertEquals(R.drawable.android_guide_c, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listShowsSavedCardsNewestFirstAndTheEmptyPrompt() throws Exception {
		Support.saveCard(1400000000, "Tiananmen Square", "East Chang'an Avenue", "北京市东城区东长安街");
		// A 40x40 PNG at the current photo path before saveTaxicard gives the older card a real
		// photo, while the newer card falls back to the default drawable.
		Support.writePng(FileMgr.getCurDstPhotoPathName(), 40, 40);
		DataMgr.getInstance().saveTaxicard(RuntimeEnvironment.getApplication());
		Support.saveCard(1400003600, "The Bund", "Zhongshan East 1st Road", "上海市黄浦区中山东一路");
		MyCardsActivity a = Robolectric.buildActivity(MyCardsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mycard_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is id 1400003600, the larger id, because the list puts the newest card first.
		View newest = row(list, 0);
		assertEquals("The Bund", ((TextView) newest.findViewById(R.id.ap_mycard_listitem_tv_title)).getText().toString());
		assertEquals("Create at 13/05/2014 17:53",
				((TextView) newest.findViewById(R.id.ap_mycard_listitem_tv_createtime)).getText().toString());
		ImageView noPhoto = newest.findViewById(R.id.ap_mycard_listitem_iv);
		assertEquals(R.drawable.mycardlist_default, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());
		ImageView photo = row(list, 1).findViewById(R.id.ap_mycard_listitem_iv);
		assertEquals(40, photo.getDrawable().getIntrinsicWidth());
		// With cards present, the empty-list text stays invisible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mycard_tv_nocard).getVisibility());

		// After the reset and the deletion of both ids, a newly built list finds no cards and
		// shows both the empty image and the empty text.
		Support.resetApp();
		new DBHelper(a).del(1400000000);
		new DBHelper(a).del(1400003600);
		MyCardsActivity empty = Robolectric.buildActivity(MyCardsActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.mycard_iv_nocard).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.mycard_tv_nocard).getVisibility());
	}

	@Test
	public void searchNarrowsTheListAndIsSavedAsASuggestion() throws Exception {
		ActivityController<MyCardsActivity> c = twoCards();
		ListView list = c.get().findViewById(R.id.mycard_lv);
		c.get().findViewById(R.id.mycard_btn_search).performClick();
		// A search result arrives as an ACTION_SEARCH intent through newIntent, as the platform
		// delivers it to a running screen.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Shanghai"));
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		// Tapping a row in the filtered list selects the card behind that row, so position 0 maps
		// to the matching card and not to the first card overall.
		assertEquals(1400003600, DataMgr.getInstance().sCurCard.Id);
		// The suggestion is stored asynchronously, so the test polls until the first query
		// appears.
		Support.waitFor(() -> count(suggestions()) == 1);
		// Advancing the clock one second gives the next suggestion a later date, so the DESC order
		// puts it first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "东城区"));
		assertEquals("Tiananmen Square", ((TextView) row(list, 0).findViewById(R.id.ap_mycard_listitem_tv_title)).getText());
		// An empty query leaves the current filter as it is, still one card, and is not stored,
		// since only two suggestions exist afterwards.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", ""));
		assertEquals(1, list.getAdapter().getCount());

		Support.waitFor(() -> count(suggestions()) == 2);
		Cursor s = suggestions();
		s.moveToFirst();
		assertEquals("东城区", s.getString(s.getColumnIndex("query")));
		s.close();

		c.get().findViewById(R.id.mycard_btn_add).performClick();
		assertEquals(MainActivity.class.getName(), Support.next(c.get()).getComponent().getClassName());
		// Coming back from the add screen through pause and resume reloads the full list of both
		// cards.
		c.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void tapOpensTheCardOnTheChosenMap() {
		ListView list = twoCards().get().findViewById(R.id.mycard_lv);
		// Position 1 is the older card; with forGoogleMap unset the tap opens the Baidu-map card
		// screen, and setting the flag switches the target to the Google-map screen.
		click(list, 1);
		assertEquals(1400000000, DataMgr.getInstance().sCurCard.Id);
		assertEquals(TaxiCardActivityBaidu.class.getName(), Support.next((Activity) list.getContext()).getComponent().getClassName());
		DataMgr.forGoogleMap = true;
		click(list, 0);
		assertEquals(TaxiCardActivityGoogle.class.getName(), Support.next((Activity) list.getContext()).getComponent().getClassName());
	}

	@Test
	public void longPressDeletesAfterOkAndTheLastShowsTheEmptyPrompt() {
		Support.saveCard(1400000000, "Tiananmen Square", "East Chang'an Avenue", "北京市东城区东长安街");
		MyCardsActivity a = Robolectric.buildActivity(MyCardsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mycard_lv);
		// Calling the long-click listener directly opens the delete confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(a.getString(R.string.DeleteCardHint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Cancelling leaves the row in the database.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, count(new DBHelper(a).query()));

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		// Confirming deletes the row, empties the adapter and shows the empty prompt.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, count(new DBHelper(a).query()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mycard_tv_nocard).getVisibility());
	}

	@Test
	public void clearingHistoryEmptiesTheSuggestionsAndTheHistoryTable() throws Exception {
		// The same clear-history option exists on the card list's settings overlay and on three
		// settings screens, and each pass seeds the history again so every screen starts with one
		// suggestion.
		Class<?>[] screens = {MyCardsActivity.class, SettingActivity.class, SettingActivity360.class, SettingActivityYyb.class};
		for (Class<?> screen : screens) {
			ActivityController<MyCardsActivity> cards = Robolectric.buildActivity(MyCardsActivity.class).setup();
			// Seeds the history both through a search and through insertSearchItem with the same
			// word.
			cards.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Beijing"));
			DataMgr.getInstance().insertSearchItem(cards.get(), "Beijing");
			Support.waitFor(() -> count(suggestions()) == 1);

			Activity a = screen == MyCardsActivity.class ? cards.get()
					: Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			// Only the card list needs its settings overlay opened before the list of options can
			// be used.
			if (a == cards.get()) {
				a.findViewById(R.id.mycard_btn_setting).performClick();
				assertEquals(View.VISIBLE, a.findViewById(R.id.mycard_rl_settinglist).getVisibility());
			}
			// Item 0 is the clear-history option in both the overlay list and the settings list.
			click(a.findViewById(a == cards.get() ? R.id.mycard_lv_setting : R.id.setting_lv), 0);
			// Clearing empties the suggestions and the DBHelper history table and confirms with
			// the ClearedSuccessfully dialog; the screen name labels any failure.
			Support.waitFor(() -> count(suggestions()) == 0);
			assertEquals(screen.getName(), 0, count(suggestions()));
			assertEquals(0, count(new DBHelper(a).querySearchHistory()));
			assertEquals(a.getString(R.string.ClearedSuccessfully),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void historyHelperDeletesTwiceAndClosesWhatItOpened() {
		new DBHelper(RuntimeEnvironment.getApplication()).query().close();
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// After closeDb on a fresh helper, deleting a query that is absent and then one that is
		// present must both work and leave the history empty.
		helper.closeDb();
		DataMgr.getInstance().insertSearchItem(RuntimeEnvironment.getApplication(), "Beijing");
		helper.delSearchHistory("Shanghai");
		helper.delSearchHistory("Beijing");
		assertEquals(0, count(helper.querySearchHistory()));

		// The database behind a cursor from query() belongs to the helper, so the helper's close()
		// must also close it.
		SQLiteDatabase db = ((SQLiteCursor) helper.query()).getDatabase();
		helper.close();
		assertFalse(db.isOpen());
	}

	@Test
	public void cardListOverlayAndBackAskBeforeLeaving() {
		MyCardsActivity a = Robolectric.buildActivity(MyCardsActivity.class).setup().get();
		a.findViewById(R.id.mycard_btn_setting).performClick();
		// Item 1 of the overlay opens the about screen and hides the overlay.
		click(a.findViewById(R.id.mycard_lv_setting), 1);
		assertEquals(AboutActivity.class.getName(), Support.next(a).getComponent().getClassName());
		assertEquals(View.GONE, a.findViewById(R.id.mycard_rl_settinglist).getVisibility());
		a.findViewById(R.id.mycard_btn_setting).performClick();
		// While the overlay is open, back only hides it.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.mycard_rl_settinglist).getVisibility());

		// With the overlay closed, back asks with ExitAppHint; the negative button keeps the
		// screen and the positive one finishes it.
		a.onBackPressed();
		assertEquals(a.getString(R.string.ExitAppHint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingScreensOpenTheGuideAboutAndTheDownloadLink() {
		// All three settings variants put the guide at item 1 and about at item 2; the 360 and Yyb
		// variants add a download link at item 3.
		Class<?>[] screens = {SettingActivity.class, SettingActivity360.class, SettingActivityYyb.class};
		for (Class<?> screen : screens) {
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			ListView list = a.findViewById(R.id.setting_lv);
			click(list, 1);
			// Opening the guide from settings clears sFromStartActivity, so the guide's finish
			// button does not start the card list.
			assertFalse(DataMgr.sFromStartActivity);
			assertEquals(HowToUseActivity.class.getName(), Support.next(a).getComponent().getClassName());
			click(list, 2);
			assertEquals(AboutActivity.class.getName(), Support.next(a).getComponent().getClassName());
			if (screen != SettingActivity.class) {
				click(list, 3);
				Intent link = Support.next(a);
				assertEquals(Intent.ACTION_VIEW, link.getAction());
				// Only the scheme of the download link is checked.
				assertTrue(link.getData().toString().startsWith("http://"));
			}
		}
		Activity yyb = Robolectric.buildActivity(SettingActivityYyb.class).setup().get();
		ListView list = yyb.findViewById(R.id.setting_lv);
		// On the Yyb variant the item icon shows on row 3 and is hidden on row 0.
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.setting360_listitem_iv).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.setting360_listitem_iv).getVisibility());
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.about1_tv_ver)).getText().toString());
	}
}
