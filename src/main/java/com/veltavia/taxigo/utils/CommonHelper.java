/*
 * Keeps at most one progress dialog app-wide in a static field: showing a new one first dismisses
 * the previous one, and closing dismisses and clears it, so a second close does nothing.
 */
package com.veltavia.taxigo.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time for the screens that wait on the server.
 */
public class CommonHelper {
	private static ProgressDialog sProgress = null;

	/**
	 * Replaces any progress dialog that is showing.
	 */
	public static void showProgress(Context c, String msg) {
		closeProgress();
		sProgress = ProgressDialog.show(c, null, msg);
	}

	public static void closeProgress() {
		if (sProgress != null) {
			sProgress.dismiss();
			sProgress = null;
		}
	}
}
