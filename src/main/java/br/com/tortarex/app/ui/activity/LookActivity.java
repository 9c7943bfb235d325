/*
 * Hosts LookFragment inside BaseActivity with a "looks" title. It sends a screen-view hit only
 * when the process id stored in the application differs from the current one. It then stores the
 * current pid, so later creations in the same process send nothing.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.fragment.LookFragment;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LookActivity extends BaseActivity {

    private Tracker mTracker;
    private TortaRexApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }

        getSupportActionBar().setTitle(R.string.label_looks);

        mApplication = (TortaRexApplication) getApplication();

        // Must run before setmPid below; in the other order the ids would always match and no hit
        // would be sent.
        analytics();

        mApplication.setmPid(android.os.Process.myPid());

    }

    private void initFragment() {
        Fragment mContent = new LookFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame, mContent);
        transaction.commit();

    }

    private void analytics(){
        if(mApplication.getmPid()!=android.os.Process.myPid()){
            mTracker = mApplication.getDefaultTracker();
            mTracker.setScreenName(TortaRexApplication.getContext().getResources().getString(R.string.label_gridlook_home));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks position 2 as selected in the application's shared state whenever this screen
        // comes back to the front.
        TortaRexApplication.setPositionSelected(2);
    }

    @Override
    public void onBackPressed() {
        // Only closes this screen, skipping any back handling done by the base class.
        finish();
    }
}
