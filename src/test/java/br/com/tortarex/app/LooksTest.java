/*
 * Robolectric tests for the look grids: the main feed, LookActivity, and LooksActivity opened for
 * a blog or a search. They cover paging driven by scrolling, pull to refresh, search by the Done
 * key, the magnifier and speech, and the empty and error states. They also check that late or
 * stale answers do not corrupt the grid. Most checks read the stub backend's request log by path
 * and query. Two tests instead run a local HttpServer to shape the answers or hold them back.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.LookActivity;
import br.com.tortarex.app.ui.activity.LooksActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MyLooks2Activity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LooksTest extends BackendTest {

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.inspiration_gridview);
	}

	/** Keeps scrolling the grid to its last item until it holds count looks. */
	private static void scrollUntil(GridView grid, int count) throws Exception {
		await(() -> {
			// Selecting the last item is the scroll that asks for the next page; the max keeps the
			// index at 0 while the adapter is empty.
			grid.setSelection(Math.max(0, grid.getAdapter().getCount() - 1));
			// Only an exact count ends the wait, so an extra page that overshoots count never
			// satisfies it.
			return grid.getAdapter().getCount() == count;
		});
	}

	/** Runs the main looper for a second, so answers still on their way arrive. */
	private static void settle() throws Exception {
		// The condition is wall-clock time, so await keeps running for at least a second before
		// any later "no further request" assertion.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void searchBarShownByTheFeedAndHiddenBySavedLooks() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_search_view).getVisibility());
		MyLooks2Activity saved = Robolectric.setupActivity(MyLooks2Activity.class);
		assertEquals(View.GONE, saved.findViewById(R.id.layout_search_view).getVisibility());
	}

	@Test
	public void feedLoadsPagesNearTheEndAndRefreshesOnPull() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		GridView grid = grid(activity);
		scrollUntil(grid, 25);
		// Returns to the top so the pull below is a refresh from the first item.
		grid.setSelection(0);
		View swipe = activity.findViewById(R.id.swipe_container);
		// a pull while a page is still loading is ignored
		await(() -> {
			// The pull is repeated until one lands after paging has finished and clears the grid.
			pull(swipe);
			return grid.getAdapter().getCount() == 0;
		});
		// The refresh refills the grid from page 1, whose first look is checked next.
		await(() -> grid.getAdapter().getCount() >= 10);
		assertEquals("Look do dia florido", ((Look) grid.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void searchByDoneAndMagnifierCountsSearchPagesFromOne() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		GridView grid = grid(activity);
		scrollUntil(grid, 25);
		EditText field = (EditText) activity.findViewById(R.id.textview_search);
		View magnifier = activity.findViewById(R.id.lupa_imageview);
		// With the field still showing its label, the magnifier only focuses the field and sends
		// no search for the label text.
		assertEquals(activity.getString(R.string.search_label), field.getText().toString());
		magnifier.performClick();
		assertTrue(field.hasFocus());
		shadowOf(activity).setCurrentFocus(field); // Robolectric leaves the window's focus to the test
		assertNull(backend.lastRequest("looks/?page=1&search=Buscar"));

		field.setText("a");
		// Done submits "a" as a new search; scrolling to 25 looks then reaches page 3, so search
		// pages are numbered 1, 2, 3 like the feed.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		scrollUntil(grid, 25);
		assertNotNull(backend.lastRequest("looks/?page=3&search=a"));

		field.setText("look noite");
		// The magnifier with new text restarts at page 1, and the space in the query is sent as
		// %20.
		magnifier.performClick();
		await(() -> grid.getAdapter().getCount() == 1);
		assertNotNull(backend.lastRequest("looks/?page=1&search=look%20noite"));
		assertEquals("Look noite", ((Look) grid.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void looksActivityListsABlogOverASearchAndASearchOnItsOwn() throws Exception {
		// The intent carries both a blog and a search string; the blog's name becomes the title,
		// and its requests use blogslug with no search term.
		Blog blog = new Blog();
		blog.setSlug("carol-moda");
		blog.setName("Carol Moda");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LooksActivity.class)
				.putExtra("br.com.tortarex.app.parameters.BLOG", blog).putExtra(LooksActivity.searchstring, "vestido");
		LooksActivity activity = Robolectric.buildActivity(LooksActivity.class, intent).setup().get();
		assertEquals("Carol Moda", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		GridView grid = grid(activity);
		// The blog's first page holds six looks, all from carol-moda.
		await(() -> grid.getAdapter().getCount() == 6);
		assertNotNull(backend.lastRequest("looks/?page=1&blogslug=carol-moda"));
		assertEquals("carol-moda", ((Look) grid.getAdapter().getItem(5)).getBlogSlug());
		// the empty second page ends the paging, and a pull reloads the blog's first page
		await(() -> backend.lastRequest("looks/?page=2&blogslug=carol-moda") != null);
		// settle gives a third page time to be requested; its absence shows paging stopped at the
		// empty page 2.
		settle();
		assertNull(backend.lastRequest("looks/?page=3&blogslug=carol-moda"));
		pull(activity.findViewById(R.id.swipe_container));
		// The pull clears the grid first, so the wait needs any item, and then the full six of
		// page 1 are checked.
		await(() -> grid.getAdapter().getCount() > 0);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("carol-moda", ((Look) grid.getAdapter().getItem(0)).getBlogSlug());

		intent = new Intent(RuntimeEnvironment.getApplication(), LooksActivity.class).putExtra(LooksActivity.searchstring, "saia");
		activity = Robolectric.buildActivity(LooksActivity.class, intent).setup().get();
		// A search on its own shows the term in upper case as the toolbar title.
		assertEquals("SAIA", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		GridView searchGrid = grid(activity);
		await(() -> searchGrid.getAdapter().getCount() == 2);
		assertNotNull(backend.lastRequest("looks/?page=1&search=saia"));
	}

	@Test
	public void emptyAnswerShowsSemBusca() throws Exception {
		// A search with no results shows android.R.id.empty with the sem_busca drawable.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LooksActivity.class).putExtra(LooksActivity.searchstring, "xyzzy");
		LooksActivity activity = Robolectric.buildActivity(LooksActivity.class, intent).setup().get();
		await(() -> backend.lastRequest("looks/?page=1&search=xyzzy") != null);
		ImageView empty = (ImageView) activity.findViewById(android.R.id.empty);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.sem_busca, shadowOf(empty.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void jsonErrorKeepsTheLooksParsedBeforeIt() throws Exception {
		// The third entry of the page-1 answer lacks an id; parsing stops there with an error
		// toast, keeping looks 1 and 2 and dropping look 4.
		String look = "{\"id\":%d,\"image\":\"i.png\",\"title\":\"T\",\"blogname\":\"B\",\"blogslug\":\"b\"}";
		HttpServer server = serve("page=1", "{\"data\":[" + String.format(look, 1) + "," + String.format(look, 2)
				+ ",{\"title\":\"sem id\"}," + String.format(look, 4) + "]}");
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			await(() -> activity.getString(R.string.label_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(2, grid(activity).getAdapter().getCount());
		} finally {
			// Stops the local server even when an assertion fails, so its port is freed.
			server.stop(0);
		}
	}

	@Test
	public void lookActivityShowsTheFeedAndSearchesBySpeech() throws Exception {
		LookActivity activity = Robolectric.setupActivity(LookActivity.class);
		GridView grid = grid(activity);
		scrollUntil(grid, 25);
		settle();
		// Pages 1 to 3 give the 25 looks; an empty page 4 means page 5 is never asked for.
		assertNull(backend.lastRequest("looks/?page=5")); // the empty fourth page ends the paging
		// The speaker shows a toast and starts the speech recognizer for a result; feeding back
		// "saia plissada" runs that phrase as a page-1 search.
		activity.findViewById(R.id.speaker_imageview).performClick();
		assertEquals(activity.getString(R.string.speaker), ShadowToast.getTextOfLatestToast());
		Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, prompt.getAction());
		Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("saia plissada")));
		shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, spoken);
		await(() -> grid.getAdapter().getCount() == 1);
		assertNotNull(backend.lastRequest("looks/?page=1&search=saia%20plissada"));
	}

	@Test
	public void aSearchDropsTheFeedPageItOvertakes() throws Exception {
		// The same race is checked on both feed screens.
		for (Class<? extends Activity> type : Arrays.asList(MainActivity.class, LookActivity.class)) {
			Activity activity = Robolectric.setupActivity(type);
			GridView grid = grid(activity);
			await(() -> grid.getAdapter().getCount() == 10);
			// Position 9 is the last of the first ten looks, so this selection triggers the page-2
			// request.
			grid.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle(); // the scroll asks for page 2
			EditText field = (EditText) activity.findViewById(R.id.textview_search);
			shadowOf(activity).setCurrentFocus(field);
			field.setText("look noite");
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			settle();
			// After settle the grid holds only the one search result; the feed's page-2 answer,
			// which arrives later, is not appended.
			assertEquals(1, grid.getAdapter().getCount());
			assertEquals("Look noite", ((Look) grid.getAdapter().getItem(0)).getTitle());
		}
	}

	@Test
	public void answersArrivingAfterTheScreenClosesAreDropped() throws Exception {
		CountDownLatch closed = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every answer is held until the latch opens; search requests then get 500 and others 200,
		// both with an empty data list.
		server.createContext("/", exchange -> {
			try {
				closed.await();
			} catch (InterruptedException e) {
				return;
			}
			byte[] answer = "{\"data\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().contains("search") ? 500 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// Points the HTTP client at this server, so both screens' first requests block here.
		TortaRexHttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			ActivityController<LookActivity> feed = Robolectric.buildActivity(LookActivity.class).setup();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), LooksActivity.class).putExtra(LooksActivity.searchstring, "saia");
			ActivityController<LooksActivity> search = Robolectric.buildActivity(LooksActivity.class, intent).setup();
			// Both screens are destroyed while their requests are still pending, and only then are
			// the answers released.
			feed.pause().stop().destroy();
			search.pause().stop().destroy();
			closed.countDown();
			// No assertion follows: the test fails only if handling the late answers on destroyed
			// screens throws while settle runs the looper.
			settle();
		} finally {
			server.stop(0);
		}
	}
}
