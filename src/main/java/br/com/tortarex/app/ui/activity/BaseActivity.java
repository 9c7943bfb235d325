package br.com.tortarex.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import br.com.tortarex.app.R;

/**
 * Gives the screen a toolbar (with the search bar) over R.id.frame; subclasses that set a layout
 * of their own replace it.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}
}
