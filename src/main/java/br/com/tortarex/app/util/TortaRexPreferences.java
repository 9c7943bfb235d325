package br.com.tortarex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The GCM registration id and the app version it was obtained with, kept in the app's
 * SharedPreferences.
 */
public class TortaRexPreferences {

	private static final String PREFERENCES = "br.com.tortarex.app";
	private static final String GCM_REGISTRATION_ID = "gcm_registration_id";
	private static final String GCM_REGISTERED_VERSION = "gcm_registered_version";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The stored id, or "" when the app has not registered.
	 */
	public static String getGcmRegistrationId(Context context) {
		return preferences(context).getString(GCM_REGISTRATION_ID, "");
	}

	/**
	 * The app version the stored id was obtained with, or Integer.MIN_VALUE when none is stored.
	 */
	public static int getGcmRegisteredVersion(Context context) {
		return preferences(context).getInt(GCM_REGISTERED_VERSION, Integer.MIN_VALUE);
	}

	/**
	 * Stores the id together with the current app version.
	 */
	public static void storeRegistrationId(Context context, String regId) {
		preferences(context).edit()
				.putString(GCM_REGISTRATION_ID, regId)
				.putInt(GCM_REGISTERED_VERSION, Installation.getAppVersion(context))
				.commit();
	}
}
