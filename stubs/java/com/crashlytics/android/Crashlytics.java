/*
 * Stand-in for the Crashlytics crash-reporting kit, which no package registry serves (see README, "Stand-ins").
 * Messages go to the device log instead of a crash-reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
