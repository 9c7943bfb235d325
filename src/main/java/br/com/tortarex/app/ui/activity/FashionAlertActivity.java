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
		setupMain("ALERTA FASHION", false);
	}
}
