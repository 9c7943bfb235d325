/*
 * Hosts MyVideosFragment in the frame provided by MainActivity, with the action bar titled with
 * the saved-videos string, an up button and the search hidden. The fragment is added only on first
 * creation; after a recreation the fragment manager restores the existing one, and adding again
 * would stack a second copy.
 */
package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.com.tortarex.app.R;
import br.com.tortarex.app.business.BuscaBusiness;
import br.com.tortarex.app.ui.fragment.MyVideosFragment;

public class MyVideos2Activity extends MainActivity {

    /**
     * These key names match the extras that MyPhotosDetailActivityOld reads.
     */
    public static final String MY_PHOTO_EXTRA = "MyPhotoExtra";
    public static final String MY_PHOTO_ID_EXTRA = "MyPhotoIdExtra";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            initFragment();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.saved_videos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setSupportActionBar(toolbar);

        BuscaBusiness buscaBusiness = new BuscaBusiness(this);
        buscaBusiness.hideSearch();
    }

    private void initFragment() {
        MyVideosFragment fragment = new MyVideosFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // add, not replace, which is why the savedInstanceState check above is what prevents
        // duplicates.
        fragmentTransaction.add(R.id.frame, fragment);
        fragmentTransaction.commit();
    }
}
