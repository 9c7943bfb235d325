package br.com.tortarex.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.util.TortaRexPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Gets a GCM token, stores it with the app version and sends the followed blogs for it.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String token = GoogleCloudMessaging.getInstance(this)
					.register(getString(R.string.gcm_defaultSenderId));
			TortaRexPreferences.storeRegistrationId(this, token);
			FashionAlert.syncFashionAlerts(this);
		} catch (Exception e) {
			Log.d(TAG, "GCM registration failed", e);
		}
	}
}
