/*
 * Starts MainActivity against the stub backend and checks that the looks feed is the first screen,
 * that its grid fills from page 1 of the looks endpoint, and that the toolbar reads LOOKS.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.fragment.LooksFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends BackendTest {

	@Test
	public void mainActivityShowsTheFirstPageOfLooks() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
		assertTrue(fragment instanceof LooksFragment);
		final GridView grid = (GridView) activity.findViewById(R.id.inspiration_gridview);
		// The feed is filled from an HTTP answer delivered on the main looper, so the looper is
		// run until the grid holds at least ten items.
		await(() -> grid.getAdapter().getCount() >= 10);
		assertEquals("LOOKS", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		assertTrue(backend.lastRequest("looks/?page=1") != null);
	}
}
