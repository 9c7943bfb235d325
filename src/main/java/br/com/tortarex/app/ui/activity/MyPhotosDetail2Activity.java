/*
 * Shows a single photo's detail screen inside MainActivity's layout, adding MyPhotoDetailFragment
 * to the shared frame on a fresh start. It reuses the base class's drawer, toolbar and
 * notification handling, and the base onCreate leaves the frame empty for subclasses. The toolbar
 * takes the photos title with a home arrow, which MainActivity handles by finishing, and the
 * search bar is hidden through BuscaBusiness.
 */
package br.com.tortarex.app.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.com.tortarex.app.R;
import br.com.tortarex.app.business.BuscaBusiness;
import br.com.tortarex.app.ui.fragment.MyPhotoDetailFragment;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class MyPhotosDetail2Activity extends MainActivity {
	public static final String MY_PHOTO_EXTRA = "MyPhotoExtra";
	public static final String MY_PHOTO_ID_EXTRA = "MyPhotoIdExtra";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state means the fragment manager already restored the detail fragment, so adding
		// again would stack a duplicate.
		if (savedInstanceState == null) {
			initFragment();
		}

		// Obtém a referencia para a Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Muda o título
		getSupportActionBar().setTitle(
				getResources().getString(R.string.my_photos));
		// Obtém suporte a ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Seta a Toolbar para funcionar como a ActionBar da sua Activity
		setSupportActionBar(toolbar);

		BuscaBusiness buscaBusiness = new BuscaBusiness(this);
		buscaBusiness.hideSearch();
	}

	private void initFragment() {
		MyPhotoDetailFragment myPhotoDetailFragment = new MyPhotoDetailFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.frame, myPhotoDetailFragment);
		fragmentTransaction.commit();
	}
}
