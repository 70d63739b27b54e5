package com.veltavia.taxigo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.veltavia.taxigo.utils.CardItem;
import com.veltavia.taxigo.utils.DataMgr;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import taxiserver.TaxiServer;

/** Shared steps of the tests: the server stand-in, a saved card, and waiting on the app's threads. */
final class Support {
	static HttpServer server = null;

	/** Starts the server stand-in on the port that the taxigo.server setting names. */
	static void startServer() throws IOException {
		if (server == null) {
			try {
				server = TaxiServer.start(URI.create(BuildConfig.SERVER).getPort());
			} catch (BindException alreadyRunning) {
				// started by an earlier test class of this run
			}
		}
	}

	static void stopServer() {
		server.stop(0);
		server = null;
	}

	/** DataMgr keeps its state in statics, which outlive a test. */
	static void resetApp() {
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
		CardItem card = DataMgr.getInstance().sCurCard;
		card.clearData();
		card.Id = id;
		card.createTime = id;
		card.destName = name;
		card.destLanguageName = name + " (local)";
		card.enDestAddr = enAddr;
		card.chineseDestAddr = chAddr;
		card.destLan = 39.9;
		card.destLog = 116.4;
		DataMgr.getInstance().saveTaxicard(RuntimeEnvironment.getApplication());
		return card;
	}

	static String writePng(String path, int width, int height) throws IOException {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(path);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return path;
	}

	/** Runs the main looper until the condition holds, for the app's background threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
