package br.com.tortarex.app.ui.activity;

import android.os.Bundle;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.fragment.FashionAlertFragmentOld;

public class FashionAlertActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, new FashionAlertFragmentOld()).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the fragments have started, so the looks feed that MainActivity puts in the
		// frame first cannot show the search bar again.
		setupMain("ALERTA FASHION", false);
	}
}
