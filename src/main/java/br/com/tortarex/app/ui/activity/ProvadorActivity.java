/*
 * Hosts SamplerFragmentOld in MainActivity's frame, titled with the sampler string and with the
 * search hidden. The analytics screen view is sent only when the process id stored in the
 * application differs from the current one, and the current id is stored right after, so later
 * creations in the same process send nothing. onRestart sets the shared selected position to 8
 * before calling positionMenu.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import br.com.tortarex.app.R;
import br.com.tortarex.app.business.BuscaBusiness;
import br.com.tortarex.app.ui.fragment.SamplerFragmentOld;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ProvadorActivity extends MainActivity {

	// Google analytics
    private Tracker mTracker;
    private TortaRexApplication application;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace swaps out whatever fragment is in the frame, so a recreation also ends up with a
		// single, new fragment.
		initFragment();
		getSupportActionBar().setTitle(R.string.sampler);
		
		this.application = (TortaRexApplication)getApplication();
		// Has to come before setmPid; if the order were swapped, the stored id would always equal
		// the current one and no hit would ever be sent.
		analytics();
		application.setmPid(android.os.Process.myPid());

        BuscaBusiness buscaBusiness = new BuscaBusiness(this);
        buscaBusiness.hideSearch();
	}

	private void initFragment() {
		SamplerFragmentOld fragment = new SamplerFragmentOld();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		fragmentTransaction.commit();
	}
	
	// Sends the screen view only once per process
	private void analytics() {
        if (application.getmPid() != android.os.Process.myPid()) {
            mTracker = application.getDefaultTracker();
            // The screen name is read through the static application context rather than this
            // activity.
            mTracker.setScreenName(TortaRexApplication.getContext().getResources().getString(R.string.label_gridlook_home));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
	
	@Override
	protected void onRestart() {
		 super.onRestart();
		 // The position is stored before super.positionMenu is called.
		 TortaRexApplication.setPositionSelected(8); 
	     super.positionMenu();
	}
}
