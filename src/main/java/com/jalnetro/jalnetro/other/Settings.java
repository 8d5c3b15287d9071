/*
 * Wraps the private "settings" preferences file, which holds a GCM registration ID, the app
 * version it was registered under and whether it has been sent. Each setter applies
 * asynchronously, and clear removes all three values.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	private final SharedPreferences mPrefs;

	private static final String GCM_REGISTRATION_ID = "gcm_registration_id";
	private static final String GCM_REGISTRATION_ID_SENDED = "gcm_registration_id_sended";
	private static final String GCM_REGISTRATION_APP_VERSION = "gcm_registration_app_version";

    public static final String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";

    public Settings(Context context) {
		mPrefs = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	public void setGCMRegistrationID(String registrationID) {
		mPrefs.edit().putString(GCM_REGISTRATION_ID, registrationID).apply();
	}

	/**
	 * Returns an empty string when no ID has been stored.
	 */
	public String getGCMRegistrationID() {
		return mPrefs.getString(GCM_REGISTRATION_ID, "");
	}

	public void setGCMRegistrationAppVerion(int registrationAppVerion) {
		mPrefs.edit().putInt(GCM_REGISTRATION_APP_VERSION, registrationAppVerion).apply();
	}

	/**
	 * Returns -1 when no version has been stored, for example after clear.
	 */
	public int getGCMRegistrationAppVersion() {
		return mPrefs.getInt(GCM_REGISTRATION_APP_VERSION, -1);
	}

	/**
	 * Defaults to false, so a cleared or fresh file counts as not sent.
	 */
	public boolean isGCMRegistrationIDSended() {
		return mPrefs.getBoolean(GCM_REGISTRATION_ID_SENDED, false);
	}

	public void setGCMRegistrationIDSended(boolean isSended) {
		mPrefs.edit().putBoolean(GCM_REGISTRATION_ID_SENDED, isSended).apply();
	}
	
	public void clear(){
		mPrefs.edit().clear().apply();
	}

}
