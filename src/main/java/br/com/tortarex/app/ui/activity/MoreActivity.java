package br.com.tortarex.app.ui.activity;

import android.os.Bundle;

import br.com.tortarex.app.R;
import br.com.tortarex.app.ui.fragment.MoreFragmentOld;

public class MoreActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame, new MoreFragmentOld()).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setupMain("MAIS", false);
	}
}
