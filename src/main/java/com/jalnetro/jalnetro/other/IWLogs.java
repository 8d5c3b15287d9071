/*
 * Forwards each call to android.util.Log at the same level only when BuildConfig.DEBUG is true, so
 * release builds write nothing. Callers still build the message string before the check runs.
 */
package com.jalnetro.jalnetro.other;

import android.util.Log;

import com.jalnetro.jalnetro.BuildConfig;

/**
 * Wrapper of {@link Log} that logs in debug builds only.
 */
public class IWLogs {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }
}
