package com.telraria.magicbox.common.util;

import android.util.Log;

/**
 * The app's log: a thin wrapper of android.util.Log under one tag.
 */
public class AppLogs {

	public static String TAG = "MagicBox";

	/** Logs any value (text, numbers) as an error line under TAG. */
	public static void e(Object message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
