package com.jalnetro.jalnetro.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IwaiterInstanceIdListenerService extends InstanceIDListenerService {

    private static final String TAG = "IwaiterInstanceIdListenerService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Run registration again to fetch the updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The new token overwrites the stored ID and resets its sent flag.
        startService(intent);
    }
}
