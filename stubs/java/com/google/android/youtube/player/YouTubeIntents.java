package com.google.android.youtube.player;

// Stands in for YouTubeIntents of the YouTube Android Player API jar (not on Maven Central).

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    /**
     * True when an installed YouTube app takes "vnd.youtube:" view intents.
     */
    public static boolean canResolvePlayVideoIntent(Context context) {
        return !context.getPackageManager().queryIntentActivities(playVideoIntent(""), 0).isEmpty();
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
        return playVideoIntent(videoId).putExtra("force_fullscreen", fullscreen).putExtra("finish_on_end", finishOnEnd);
    }

    private static Intent playVideoIntent(String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)).setPackage(YOUTUBE_PACKAGE);
    }
}
