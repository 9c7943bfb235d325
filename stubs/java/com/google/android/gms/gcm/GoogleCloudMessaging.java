package com.google.android.gms.gcm;

// Stands in for GoogleCloudMessaging of play-services-gcm 8.4.0: message type of a GCM intent and
// an offline registration token.

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The "message_type" extra; an ordinary message carries none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * A token made from the package name and the sender ids; no network is used.
     */
    public String register(String... senderIds) throws IOException {
        return mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
