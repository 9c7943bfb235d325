package com.google.android.gms.gcm;

// Stands in for GcmReceiver of play-services-gcm 8.4.0: hands a received message to the app's
// service that handles com.google.android.c2dm.intent.RECEIVE.

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info == null) {
            return;
        }
        service.setClassName(context.getPackageName(), info.serviceInfo.name);
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        // This stub calls plain startService, unlike GcmReceiver, which holds a wake lock for the
        // service.
        context.startService(service);
    }
}
