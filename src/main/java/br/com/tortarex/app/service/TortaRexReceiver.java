/*
 * Adds a NOTIFICATION extra set to "fragment" to every incoming GCM broadcast before the standard
 * GcmReceiver handling passes it on.
 */
package br.com.tortarex.app.service;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

public class TortaRexReceiver extends GcmReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.putExtra("NOTIFICATION", "fragment");
		super.onReceive(context, intent);
	}

}
