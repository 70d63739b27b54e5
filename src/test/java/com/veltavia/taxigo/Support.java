/*
 * Shared steps of the tests. It starts the local server, resets DataMgr's statics, saves a known
 * card, reads back the saved database row, writes image and audio files, and stands in for the
 * gallery. Tests call resetApp and then saveCard in setUp; the other helpers assume that card is
 * current. waitFor bridges the app's background threads and the Robolectric main looper.
 */
package com.veltavia.taxigo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.veltavia.taxigo.db.DBHelper;
import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import taxiserver.TaxiServer;

/** Shared steps of the tests: the server stand-in, a saved card, and waiting on the app's threads. */
final class Support {
	/**
	 * Shared by every test of the run, and null until a start succeeds.
	 */
	static HttpServer server = null;

	/** Starts the server stand-in on the port that the taxigo.server setting names. */
	static void startServer() throws IOException {
		// If the port is already bound, server stays null and the server already on that port
		// keeps answering; a later call tries again.
		if (server == null) {
			try {
				server = TaxiServer.start(URI.create(BuildConfig.SERVER).getPort());
			} catch (BindException alreadyRunning) {
				// started by an earlier test class of this run
			}
		}
	}

	/**
	 * Releases the port at once. This needs an earlier start that succeeded.
	 */
	static void stopServer() {
		server.stop(0);
		server = null;
	}

	/** DataMgr keeps its state in statics, which outlive a test. */
	static void resetApp() {
		// clearData is followed by zeroing the here coordinates explicitly.
		DataMgr.getInstance().sCurCard.clearData();
		DataMgr.getInstance().sCurCard.hereLan = 0;
		DataMgr.getInstance().sCurCard.hereLog = 0;
		DataMgr.getInstance().myCardsArray.clear();
		DataMgr.getInstance().searchMyCardsArray.clear();
		DataMgr.forGoogleMap = false;
		DataMgr.sFromStartActivity = true;
		DataMgr.hasCurPosition = false;
		DataMgr.selNoteImgIndex = 0;
	}

	/** Makes the given card current and saves it into taxigo.db, as the search screens do. */
	static CardItem saveCard(int id, String name, String enAddr, String chAddr) {
		// The singleton's current card is changed in place, so the returned object is sCurCard.
		CardItem card = DataMgr.getInstance().sCurCard;
		card.clearData();
		card.Id = id;
		// createTime is given the same value as Id.
		card.createTime = id;
		card.destName = name;
		card.destLanguageName = name + " (local)";
		card.enDestAddr = enAddr;
		card.chineseDestAddr = chAddr;
		// A fixed destination of 39.9,116.4, which the nearby URL and geo URI checks depend on.
		card.destLan = 39.9;
		card.destLog = 116.4;
		DataMgr.getInstance().saveTaxicard(RuntimeEnvironment.getApplication());
		return card;
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A column of the newest saved card's row in taxigo.db. */
	static String saved(int column) {
		// Takes the first row of DBHelper.query(). A null column comes back as null, and an empty
		// table makes getString throw.
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).query();
		c.moveToFirst();
		String value = c.getString(column);
		c.close();
		return value;
	}

	static String writePng(String path, int width, int height) throws IOException {
		// Writes a blank bitmap as PNG and returns the path, so calls can be passed straight on.
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(path);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	/** Runs the main looper until the condition holds, for the app's background threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s. If the condition never holds, this returns without
		// failing, so callers assert afterwards. The final idle runs anything posted after the
		// last check.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call consumes one started intent from the activity's queue.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The gallery app: answers the DATA column of a picked image's URI with the image's path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {uri.getPath()});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers a gallery pick that the activity started with the given image file. */
	static void pickImage(Activity a, String path) {
		// Registers the provider under the authority "gallery" before answering.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Fails the test unless the activity's last request was a gallery pick.
		if (!Intent.ACTION_PICK.equals(pick.getAction())) {
			throw new AssertionError(pick);
		}
		// The path starts with "/", so the URI's path is exactly the file's path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + path)));
	}

	/** What the device's recorder would have written, and a player that can read it. */
	static void recorded(String path) throws IOException {
		// Creates an empty file and registers it with the shadow player as 1000 ms long with no
		// preparation delay, so playback of this path succeeds.
		new java.io.File(path).getParentFile().mkdirs();
		new FileOutputStream(path).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}
}
