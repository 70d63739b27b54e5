/*
 * Robolectric tests of the note screen (MemoryActivity) and its image viewer (ShowImageActivity).
 * Each test resets DataMgr's statics and saves one card, then builds the screens, which read that
 * same current card. Results are checked in three places: the views, the card's own fields, and
 * the saved database row read back through Support.saved. In that row, column 13 holds the note
 * text and column 14 holds the image paths joined by ", ". Image files live under
 * FileMgr.getCurCardPath() with the names photo1, photo2 and so on.
 */
package com.veltavia.taxigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.File;

/** Jobs 17 and 18: the notes screen and its image viewer. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * The ten add-image buttons in layout order, so SLOTS[i] shows image i+1. The slot just after
	 * the last image is the one left visible for adding.
	 */
	private static final int[] SLOTS = {R.id.memory_btn_addimage1, R.id.memory_btn_addimage2, R.id.memory_btn_addimage3,
			R.id.memory_btn_addimage4, R.id.memory_btn_addimage5, R.id.memory_btn_addimage6, R.id.memory_btn_addimage7,
			R.id.memory_btn_addimage8, R.id.memory_btn_addimage9, R.id.memory_btn_addimage10};
	/**
	 * This is DataMgr's current card object itself, because saveCard returns sCurCard. Changes
	 * made to it here are what the screens read.
	 */
	private CardItem card;

	@Before
	public void setUp() {
		// The reset must come before saveCard, or a card or flag left by an earlier test would
		// leak into this one.
		Support.resetApp();
		card = Support.saveCard(1400000000, "Sunshine 100", "2 Guanghua Road, Beijing", "北京市朝阳区光华路2号");
	}

	/** Gives the card saved note images photo1..photoN. */
	private void withImages(int n) throws Exception {
		// For example, n = 3 writes photo1 at 10x10, photo2 at 20x10 and photo3 at 30x10, so each
		// file can be told apart by its width.
		for (int i = 1; i <= n; i++) {
			card.addNoteImage(Support.writePng(FileMgr.getCurCardPath() + "photo" + i, 10 * i, 10));
		}
		// The card is saved again so that the database row also lists the new paths.
		DataMgr.getInstance().saveTaxicard(RuntimeEnvironment.getApplication());
	}

	@Test
	public void backSavesTheNoteAndAnEmptiedNoteClearsIt() {
		// The text is set before the screen is built so that onCreate shows it. The check below
		// expects the cursor at the end: 6 is the length of "Gate 2".
		card.noteText = "Gate 2";
		Activity a = Robolectric.buildActivity(MemoryActivity.class).setup().get();
		EditText et = a.findViewById(R.id.memory_et);
		assertEquals("Gate 2", et.getText().toString());
		assertEquals(6, et.getSelectionEnd());
		et.setText("Meet at gate 3");
		a.onBackPressed();
		// Pressing back writes the edited text to column 13 before the screen finishes.
		assertEquals("Meet at gate 3", Support.saved(13));
		assertTrue(a.isFinishing());

		// A second screen picks up the saved text. Clearing it and pressing back leaves a null
		// column, not an empty string.
		a = Robolectric.buildActivity(MemoryActivity.class).setup().get();
		((EditText) a.findViewById(R.id.memory_et)).setText("");
		a.onBackPressed();
		assertNull(Support.saved(13));
	}

	@Test
	public void cameraAndGalleryImagesFillTheNextSlots() throws Exception {
		ActivityController<MemoryActivity> c = Robolectric.buildActivity(MemoryActivity.class).setup();
		Activity a = c.get();
		// With no images, only the first slot is visible.
		assertEquals(View.INVISIBLE, a.findViewById(SLOTS[1]).getVisibility());
		// Tapping an empty slot reveals the take-photo and select-photo choices.
		a.findViewById(SLOTS[0]).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.memory_btn_takephoto).getVisibility());

		a.findViewById(R.id.memory_btn_takephoto).performClick();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A cancelled capture must add nothing to the card.
		shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(0, card.noteImgPathList.size());
		// The camera result carries its bitmap in the "data" extra, here 64x48.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// Pausing and resuming gives the screen its chance to refresh the slots before they are
		// checked.
		c.pause().resume();
		String photo1 = FileMgr.getCurCardPath() + "photo1";
		// The camera bitmap is stored at its own width, 64, without scaling.
		assertEquals(64, BitmapFactory.decodeFile(photo1).getWidth());
		assertEquals(photo1, Support.saved(14));
		assertEquals(View.VISIBLE, a.findViewById(SLOTS[1]).getVisibility());

		a.findViewById(SLOTS[1]).performClick();
		a.findViewById(R.id.memory_btn_selectphoto).performClick();
		// A 1920x1080 gallery image is picked through Support.Gallery; the check below expects it
		// stored 540 wide.
		Support.pickImage(a, Support.writePng(new File(a.getCacheDir(), "big.png").getPath(), 1920, 1080));
		c.pause().resume();
		String photo2 = FileMgr.getCurCardPath() + "photo2";
		assertEquals(540, BitmapFactory.decodeFile(photo2).getWidth());
		// The saved list keeps insertion order, joined with ", ".
		assertEquals(photo1 + ", " + photo2, Support.saved(14));
		assertEquals(View.VISIBLE, a.findViewById(SLOTS[2]).getVisibility());

		// Tapping a filled slot opens the viewer instead of the add choices. selNoteImgIndex is
		// zero-based, so 1 means the second image.
		a.findViewById(SLOTS[1]).performClick();
		assertEquals(1, DataMgr.selNoteImgIndex);
		assertEquals(ShowImageActivity.class.getName(), Support.next(a).getComponent().getClassName());
	}

	@Test
	public void nineImagesHideTheAddSlot() throws Exception {
		// Nine images fill SLOTS[0..8], leaving the tenth slot as the would-be add slot.
		withImages(9);
		Activity a = Robolectric.buildActivity(MemoryActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(SLOTS[8]).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(SLOTS[9]).getVisibility());
	}

	/**
	 * Sends a down, move, up gesture straight to onTouchEvent along y = 100 over 20 ms. When fromX
	 * > toX the swipe goes leftward, which advances to the next image.
	 */
	private static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void viewerFlingsBetweenImagesStopsAtTheEndsAndDeletes() throws Exception {
		withImages(3);
		// Starts on the second image. The title is the one-based position over the count, so
		// "2/3".
		DataMgr.selNoteImgIndex = 1;
		Activity a = Robolectric.buildActivity(ShowImageActivity.class).setup().get();
		TextView title = a.findViewById(R.id.showimage_tv_title);
		assertEquals("2/3", title.getText().toString());
		fling(a, 300, 20);
		assertEquals("3/3", title.getText().toString());
		// A further leftward fling on the last image leaves it at 3/3.
		fling(a, 300, 20);
		assertEquals("3/3", title.getText().toString());
		// Starting from 3/3, two rightward flings reach 1/3 and the third checks that the viewer
		// stays on the first image.
		fling(a, 20, 300);
		fling(a, 20, 300);
		fling(a, 20, 300);
		assertEquals("1/3", title.getText().toString());

		// The path is read before deleting, since the delete removes it from the list.
		String first = card.noteImgPathList.get(0);
		a.findViewById(R.id.showimage_btn_delete).performClick();
		assertFalse(new File(first).exists());
		assertEquals(2, card.noteImgPathList.size());
		// The deletion also reaches the saved row, not just the in-memory list.
		assertFalse(Support.saved(14).contains(first));
		assertTrue(a.isFinishing());
	}
}
