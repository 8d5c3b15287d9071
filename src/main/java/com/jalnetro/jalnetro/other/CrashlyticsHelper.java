package com.jalnetro.jalnetro.other;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Class used to log info in {@link Crashlytics}
 */
public class CrashlyticsHelper {

    /**
     * Log string
     *
     * @param msg the message to log as String
     */
    public static void logError(String tag, String msg) {
        // Always written at ERROR priority, whatever the message is.
        Crashlytics.log(Log.ERROR, tag, msg);
    }
}
