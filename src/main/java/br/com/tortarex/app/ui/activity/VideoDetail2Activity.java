/*
 * Shows one video's details inside the MainActivity shell. On first creation it adds a
 * VideoDetailFragment to the frame, then gives the action bar a title and an up button. Any
 * options item acts as back. playVideo takes a View, the shape of a layout click handler. It reads
 * the Video parcel from the launching intent's VIDEO extra, which VideosActivity supplies, and
 * passes its YouTube id to the YouTube app.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.fragment.VideoDetailFragment;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeIntents;

public class VideoDetail2Activity extends MainActivity {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This guard keeps a recreated activity from adding a second detail fragment on top of the
        // one the fragment manager restores.
        if (savedInstanceState == null) {
            initFragment();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.label_videos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setSupportActionBar(toolbar);

        TortaRexApplication application = (TortaRexApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    private void initFragment() {
        VideoDetailFragment fragment = new VideoDetailFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Every item, including the up arrow, leaves through onBackPressed and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    public void playVideo(View view) {

        // The tap does nothing when no installed YouTube app can resolve the play intent. The
        // Video is read only after this check passes.
        if (YouTubeIntents.canResolvePlayVideoIntent(this)) {
            Video video = getIntent().getParcelableExtra("br.com.tortarex.app.parameters.VIDEO");
            // The two true flags are the fullscreen and finishOnEnd options, so the player opens
            // fullscreen and closes when the video ends.
            Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this,
                    video.getVideoytid(), true, true);
            startActivity(intent);
        }
    }

}
