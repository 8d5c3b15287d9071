package com.jalnetro.jalnetro.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Settings;

/**
 * Keeps the GCM registration ID in Settings together with the app version code it was obtained
 * under.
 */
public class GCMHelper {

    private static final String TAG = "GCMHelper";

    private final Context mContext;
    private final Settings mSettings;

    public GCMHelper(final Context context) {
        mContext = context;
        mSettings = new Settings(mContext);
    }

    /**
     * Checks device's GCM registration status and starts registration if needed.
     */
    public void checkGCMRegistration() {
        // This is null when no ID is stored or when the stored ID belongs to another app version.
        final String registrationId = getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            // Cleared so the ID that registration stores next counts as not yet sent.
            mSettings.setGCMRegistrationIDSended(false);
            // Start IntentService to register this application with GCM
            mContext.startService(new Intent(mContext, RegistrationIntentService.class));
        }
    }

    private String getRegistrationId() {
        String registrationId = mSettings.getGCMRegistrationID();
        if (TextUtils.isEmpty(registrationId)) {
            IWLogs.i(TAG, "Registration not found.");
            registrationId = null;
        } else {
            // check if app was updated, if so the registration ID is discarded
            int registeredVersion = mSettings.getGCMRegistrationAppVersion();
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
                IWLogs.i(TAG, "App version changed.");
                registrationId = null;
            }
        }
        return registrationId;
    }

    private int getAppVersion() {
        // Stays 0 if package info cannot be read, so a stored version of 0 would then match.
        int verCode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Must run off the main thread, because InstanceID.getToken blocks on the network. On failure
     * nothing is stored, so the next checkGCMRegistration starts it again.
     */
    void register() {
        try {
            final InstanceID instanceID = InstanceID.getInstance(mContext);
            final String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);
            // Persist the regID - no need to register again.
            mSettings.setGCMRegistrationID(token);
            mSettings.setGCMRegistrationIDSended(false);
            // app version is stored so the registration is renewed when the app gets updated
            mSettings.setGCMRegistrationAppVerion(getAppVersion());
            IWLogs.i(TAG, "Device registered in GCM, registration ID=" + token);
        } catch (Exception ex) {
            // If there is an error, don't just keep trying to register.
            IWLogs.e(TAG, "Could register GCM: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
