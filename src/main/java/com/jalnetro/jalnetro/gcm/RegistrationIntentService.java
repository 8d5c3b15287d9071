package com.jalnetro.jalnetro.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.jalnetro.jalnetro.other.IWLogs;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    /**
     * Represents a request to REGISTER device to GCM.
     *
     * @param intent Incoming intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        IWLogs.d(TAG, "Run GCM registration");
        // This runs on the IntentService worker thread, so the blocking token fetch stays off the
        // main thread. Requests run one at a time.
        new GCMHelper(this).register();
    }
}
