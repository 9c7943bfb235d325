/*
 * Hosts LookDetailFragment under MainActivity with a "looks" title and an up arrow. Leaving the
 * screen, by Back or by any menu item, first sends a "back" analytics event and then finishes. The
 * tracker is fetched in onCreate, and both exit paths depend on it.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.fragment.LookDetailFragment;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LookDetail2Activity extends MainActivity {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start; after a recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            initFragment();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getSupportActionBar().setTitle(R.string.label_looks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setSupportActionBar(toolbar);

        TortaRexApplication application = (TortaRexApplication) getApplication();
        // Taken once here; analyticsVoltar() uses it, so it must be set before any exit.
        mTracker = application.getDefaultTracker();

    }

    private void initFragment() {
        Fragment mContent = new LookDetailFragment();
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame, mContent);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only Up, sends the event and closes the screen.
        analyticsVoltar();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        analyticsVoltar();
        finish();
    }

    private void analyticsVoltar(){
        // Category, action and label all come from string resources, so the event fields match
        // what those resources hold.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(this.getResources().getString(R.string.category_looks))
                .setAction(this.getResources().getString(R.string.action_gridlook))
                .setLabel(this.getResources().getString(R.string.label_gridlook_back))
                .build());
    }

}
