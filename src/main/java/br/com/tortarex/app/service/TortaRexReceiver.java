package br.com.tortarex.app.service;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

public class TortaRexReceiver extends GcmReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Added only after super.onReceive has already handled this intent.
		intent.putExtra("NOTIFICATION", "fragment");
	}

}
