/*
 * Writes each event as one info-level line, "event: value", under the Analytics log tag.
 */
package com.LandaFen.Pocket_QURAN.AppsWorlds;

import android.util.Log;

/**
 * Records app events in the device log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}
