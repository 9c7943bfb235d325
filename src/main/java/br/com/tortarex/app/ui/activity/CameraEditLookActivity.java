package br.com.tortarex.app.ui.activity;

import android.os.Bundle;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.fragment.CameraEditLookFragment;

public class CameraEditLookActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, new CameraEditLookFragment()).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setupMain(getString(R.string.my_photos), false);
	}
}
