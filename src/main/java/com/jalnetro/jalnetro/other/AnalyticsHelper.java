package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnetro.jalnetro.R;

/**
 * Class used to log stats.
 */
public class AnalyticsHelper {

    private AppEventsLogger appEventsLogger;

    private Tracker tracker;

    /**
     * Must stay volatile so that another thread reading it outside the lock sees a fully
     * constructed instance.
     */
    private volatile static AnalyticsHelper instance;

    /**
     * Constructor created with provided logger
     */
    private AnalyticsHelper(AppEventsLogger logger, Tracker tracker) {
        this.appEventsLogger = logger;
        this.tracker = tracker;
    }

    /**
     * Instantiate analytics helper
     *
     * @param context the app context
     * @return the instantiated analytics helper
     */
    public static AnalyticsHelper getInstance(Context context) {
        // Double-checked locking. The field is read once into a local, then read again under the
        // lock because another thread may have created the instance in between. Only the first
        // call's context is used; later callers get that instance whatever context they pass.
        AnalyticsHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (AnalyticsHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AnalyticsHelper(AppEventsLogger.newLogger(context), GoogleAnalytics.getInstance(context).newTracker(R.xml.default_tracker));
                }
            }
        }
        return localInstance;
    }

    /**
     * Logs event to Facebook and Crashlytics
     *
     * @param eventName the event name
     * @param paramKey  parameter key
     * @param paramVal  parameter value
     */
    public void logEvent(String eventName, String paramKey, String paramVal) {
        Bundle parameters = new Bundle();
        parameters.putString(paramKey, paramVal);

        appEventsLogger.logEvent(eventName, parameters);
        // Each event with a parameter is also written to the Crashlytics log as one tag and
        // message line.
        CrashlyticsHelper.logError(paramKey, paramVal);
    }

    /**
     * Logs event
     *
     * @param eventName the event name
     * @param params    parameters
     */
    public void logEvent(String eventName, Bundle params) {
        if (params != null) {
            // Null params log the event with no parameters.
            appEventsLogger.logEvent(eventName, params);
        } else {
            appEventsLogger.logEvent(eventName);
        }
    }

    /**
     * Sends the screen view to the tracker and logs it to Crashlytics
     *
     * @param screenName the screen name
     */
    public void sendScreenName(String screenName) {
        // The screen name stays set on the tracker, so later hits from it also carry this name.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());

        CrashlyticsHelper.logError("Navigation", screenName);
    }
}
