/*
 * Launches MainActivity against the inherited stub backend, waits for the inspiration grid to
 * fill, prints the toolbar title and each Look's title and blog name, then draws the decor view
 * into a PNG. NATIVE graphics mode lets the Canvas produce real pixels for the screenshot.
 */
package br.com.tortarex.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.ui.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: does the host's part (stub backend, Robolectric), launches MainActivity,
 * prints its title and the feed, and writes target/start.png. Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTest {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		final GridView grid = (GridView) activity.findViewById(R.id.inspiration_gridview);
		// The feed loads asynchronously, and reading the grid before it fills would print no
		// looks.
		await(() -> grid.getAdapter().getCount() > 0);
		System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Look look = (Look) grid.getAdapter().getItem(i);
			System.out.println("Look: " + look.getTitle() + " (" + look.getBlogName() + ")");
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap matches the laid-out decor view in size, with 8 bits per channel.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
