/*
 * Hosts the video list screen inside the MainActivity shell. On first creation it adds a
 * VideoFragment to the frame container. Every onCreate titles the action bar and sends one
 * screen-view hit through the application's shared analytics tracker. When the activity restarts,
 * it stores 3 as the selected position and then calls the inherited positionMenu.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.fragment.VideoFragment;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class VideoActivity extends MainActivity {

    private Tracker mTracker;

    private TortaRexApplication mApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only when there is no saved state, because after a rotation the
        // fragment manager restores the existing fragment and adding again would stack a second
        // VideoFragment in the frame.
        if (savedInstanceState == null) {
            initFragment();
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.label_videos));

        analytics();

    }

    private void initFragment() {
        VideoFragment fragment = new VideoFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame,fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The selected position is stored before positionMenu is called, so that call sees 3.
        TortaRexApplication.setPositionSelected(3);
        super.positionMenu();
    }
    /**
     * The screen name comes from a string resource read through the application context. One hit
     * is sent on every onCreate, including recreations after a configuration change.
     */
    private void analytics() {
        // Obtain the shared Tracker instance.
        mApplication = (TortaRexApplication) getApplication();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName(TortaRexApplication.getContext().getResources().getString(R.string.action_grid_make));
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }
}
