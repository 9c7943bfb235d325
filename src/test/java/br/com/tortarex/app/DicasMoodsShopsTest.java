/*
 * UI tests, run with Robolectric against the stub backend, for the tips (Dicas), moods and shops
 * lists inside MainActivity, the saved-tips screen MyDicasActivity, and BrowserActivity. show
 * starts a fresh MainActivity, marks the backend's request count in start, swaps in the fragment
 * and waits for a first page of at least ten rows. sent then counts only requests after that mark,
 * so each asserted count belongs to one screen. Paging is driven by scrollToEnd, search by an
 * editor action on the search field, and refresh by pullReloads; row clicks and popup menus are
 * checked through the intents they start. controller, main and start are replaced on every show
 * call, so the helpers that read them work only after it.
 */
package br.com.tortarex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Shop;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MoreActivity;
import br.com.tortarex.app.ui.activity.MyDicasActivity;
import br.com.tortarex.app.ui.adapter.DicaAdapter;
import br.com.tortarex.app.ui.adapter.ShopAdapter;
import br.com.tortarex.app.ui.fragment.DicasFragment;
import br.com.tortarex.app.ui.fragment.MoodsFragment;
import br.com.tortarex.app.ui.fragment.ShopsFragment;

import com.activeandroid.query.Select;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

public class DicasMoodsShopsTest extends BackendTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private int start;

	private ListView show(Fragment fragment, String name, int listId) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The mark is taken before the fragment is shown, so its first-page request is counted but
		// requests from the activity's own setup are not.
		start = backend.requests().size();
		main.changeScreen(fragment, name);
		// Runs the pending fragment transaction so the list view exists before it is looked up.
		shadowOf(getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(listId);
		await(() -> list.getCount() >= 10);
		return list;
	}

	/**
	 * The uri must match exactly, so parameter order and encoding must be as the app sends them.
	 */
	private long sent(String uri) {
		return backend.requests().stream().skip(start).filter(r -> r.uri.equals(uri)).count();
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last row lets the list's scroll handling ask for the next page; idling
		// runs whatever that posts.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Focus is set on the view and recorded on the shadow activity, then IME_ACTION_DONE is sent
	 * as the keyboard would send it, which starts the search.
	 */
	private void search(String text) {
		EditText field = (EditText) main.findViewById(R.id.textview_search);
		field.requestFocus();
		shadowOf(main).setCurrentFocus(field);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * The list only has children for visible rows, so the child index is the position minus the
	 * first visible position; selecting first brings the row into view. The returned intent is
	 * null when the click started nothing.
	 */
	private static Intent clickRow(Activity activity, ListView list, int position) {
		list.setSelection(position);
		shadowOf(getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertBrowser(Intent intent, String url, String title) {
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals(title, intent.getStringExtra("titleActionbarCustom"));
	}

	/** A long press on the row opens its popup menu; the item is then clicked. */
	private static void clickMenu(View row, int itemId) {
		assertTrue(row.performLongClick());
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
	}

	private static void assertShared(Activity activity, Dica dica) {
		// Sharing goes through a chooser whose wrapped EXTRA_INTENT carries the tip's link as
		// text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(dica.getLink(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	private static int storedDicas(long tortarexId) {
		return new Select().from(Dica.class).where("tortarexId = ?", tortarexId).execute().size();
	}

	@Test
	public void dicasListPagesSearchesAndOpensATip() throws Exception {
		final ListView list = show(new DicasFragment(), "DICAS", R.id.list_dicas);
		assertEquals(1, sent("blogit-list/?page=1&is_app=1"));
		// The first page was asked for once; scrolling to the end asks for page 2, which takes the
		// list from 10 to 15 rows.
		scrollToEnd(list);
		await(() -> list.getCount() == 15);
		assertEquals(1, sent("blogit-list/?page=2&is_app=1"));
		pullReloads(list, "blogit-list/?page=1&is_app=1");

		// The comma separates words: the request carries them joined by +, with ô percent-encoded
		// in UTF-8 as %C3%B4.
		search("tricô,como");
		await(() -> list.getCount() == 1);
		assertEquals(1, sent("blogit-list/?page=1&search=tric%C3%B4+como&is_app=1"));
		Intent tip = clickRow(main, list, 0);
		// A tip from the list opens the stub's base url plus page/ and the tip's slug, with its
		// title passed for the action bar.
		assertBrowser(tip, backend.baseUrl() + "page/dica-305", "Como lavar tricô");
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, tip).setup().get();
		assertEquals("Como lavar tricô", browser.getSupportActionBar().getTitle());
	}

	@Test
	public void searchPagesApartFromTheList() throws Exception {
		final ListView list = show(new DicasFragment(), "DICAS", R.id.list_dicas);
		scrollToEnd(list);
		await(() -> list.getCount() == 15);

		search("dica");
		await(() -> list.getCount() >= 10);
		assertEquals(1, sent("blogit-list/?page=1&search=dica&is_app=1"));
		scrollToEnd(list);
		await(() -> list.getCount() == 15 && sent("blogit-list/?page=2&search=dica&is_app=1") == 1);
		// The search keeps its own paging: page 2 is asked for with the search term, and the plain
		// first page is still counted once, so searching did not request the unfiltered list
		// again.
		assertEquals(1, sent("blogit-list/?page=1&is_app=1"));
	}

	@Test
	public void savingTipsFromTheListAndUsingThemInMyDicas() throws Exception {
		final ListView list = show(new DicasFragment(), "DICAS", R.id.list_dicas);
		DicaAdapter adapter = (DicaAdapter) list.getAdapter();
		Dica first = (Dica) adapter.getItem(0), second = (Dica) adapter.getItem(1);
		// The first row's save button toggles. One click stores a row for the tip and shows the
		// saved label; a second click deletes the row and shows the save label again.
		Button save = (Button) list.getChildAt(0).findViewById(R.id.btn_salvar_dicas);
		assertEquals(main.getString(R.string.save), save.getText().toString());
		save.performClick();
		assertEquals(main.getString(R.string.saved), save.getText().toString());
		assertEquals(1, storedDicas(first.getTortarexId()));
		save.performClick();
		assertEquals(main.getString(R.string.save), save.getText().toString());
		assertEquals(0, storedDicas(first.getTortarexId()));

		// The second row's popup menu saves the tip and then shares it.
		clickMenu(list.getChildAt(1), R.id.save_dica_option);
		clickMenu(list.getChildAt(1), R.id.share_dica_option);
		assertShared(main, second);
		// The second tip's row is counted after the screen has paused.
		controller.pause();
		assertEquals(1, storedDicas(second.getTortarexId()));

		MyDicasActivity saved = Robolectric.setupActivity(MyDicasActivity.class);
		ListView savedList = (ListView) saved.findViewById(R.id.list_dicas);
		// Only the second tip is stored, since the first was saved and then unsaved again.
		assertEquals(1, savedList.getCount());
		// Here the row opens the stored link as it is, not a path under the stub's base url.
		assertBrowser(clickRow(saved, savedList, 0), second.getLink(), second.getTitle());
		DicaAdapter savedAdapter = (DicaAdapter) savedList.getAdapter();
		Dica dica = (Dica) savedAdapter.getItem(0);
		clickMenu(savedList.getChildAt(0), R.id.share_dica_option);
		assertShared(saved, dica);
		// Erasing from the menu empties both the list and the table.
		clickMenu(savedList.getChildAt(0), R.id.erase_dica_option);
		assertEquals(0, savedList.getCount());
		assertEquals(0, storedDicas(second.getTortarexId()));
	}

	@Test
	public void savingATipTwiceKeepsOneRowAndLeavesSavedLooksAlone() throws Exception {
		final ListView list = show(new DicasFragment(), "DICAS", R.id.list_dicas);
		Dica dica = (Dica) list.getAdapter().getItem(0);
		// A Dica and a Look with the same server id are stored before the click. One click must
		// leave exactly one Dica row for that id, and the Look must remain.
		Dica copy = new Dica();
		copy.setTortarexId(dica.getTortarexId());
		copy.save();
		Look look = new Look();
		look.setTortarexId(dica.getTortarexId());
		look.save();

		list.getChildAt(0).findViewById(R.id.btn_salvar_dicas).performClick();
		assertEquals(1, storedDicas(dica.getTortarexId()));
		assertTrue(new Select().from(Look.class).where("tortarexId = ?", dica.getTortarexId()).exists());
	}

	/**
	 * Shared scenario for the moods and shops screens, whose first page has ten rows. Both callers
	 * pass 12 as total, so page 2 adds two rows, and the last row, at position 11, is the one
	 * clicked.
	 */
	private void listPagesAndOpens(Fragment fragment, int listId, String path, int total, String link, String title) throws Exception {
		final ListView list = show(fragment, "", listId);
		assertEquals(1, sent(path + "/?page=1&is_app=1"));
		scrollToEnd(list);
		await(() -> list.getCount() == total);
		assertEquals(1, sent(path + "/?page=2&is_app=1"));
		assertBrowser(clickRow(main, list, total - 1), backend.baseUrl() + "page/" + link, title);

		pullReloads(list, path + "/?page=1&is_app=1");
		// A page that fails is asked again on the next scroll.
		TortaRexHttpClient.setBaseUrl(backend.baseUrl() + "x/");
		// Scrolling is repeated inside the wait because each scroll may be what sends the next
		// request.
		await(() -> {
			scrollToEnd(list);
			return list.getEmptyView() != null;
		});
		TortaRexHttpClient.setBaseUrl(backend.baseUrl());
		// After pullReloads the list holds ten rows again, so reaching total shows page 2 was
		// loaded once more after the failure.
		await(() -> {
			scrollToEnd(list);
			return list.getCount() == total;
		});
	}

	@Test
	public void moodsListPagesAndOpensAMood() throws Exception {
		// Moods: twelve rows, the last one linking to mood-412 and titled Campestre.
		listPagesAndOpens(new MoodsFragment(), R.id.list_moods, "moods-list", 12, "mood-412", "Campestre");
	}

	@Test
	public void shopsListPagesAndOpensAShop() throws Exception {
		listPagesAndOpens(new ShopsFragment(), R.id.list_shops, "shop-list", 12, "shop-512", "Jeans Nação");
	}

	@Test
	public void browserLoadsTheUrlShowsProgressAndHandsOnRepeatedLinks() throws Exception {
		String start = backend.baseUrl() + "page/dica-301";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", start.substring("http://".length()));
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.wv_content);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals(start, shadowWeb.getLastLoadedUrl());

		ProgressBar progress = (ProgressBar) browser.findViewById(R.id.progress_bar);
		// Progress below 100 only moves the bar; at 100 an animation is started on it.
		shadowWeb.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, progress.getProgress());
		assertNull(progress.getAnimation());
		shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
		assertNotNull(progress.getAnimation());

		String first = backend.baseUrl() + "page/a", second = backend.baseUrl() + "page/b";
		// The first overridden link loads inside the web view and starts no activity. The second
		// is handed to an ACTION_VIEW intent while the web view goes back to the starting url.
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, first));
		assertEquals(first, shadowWeb.getLastLoadedUrl());
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, second));
		assertEquals(start, shadowWeb.getLastLoadedUrl());
		Intent outside = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(second, outside.getDataString());

		// Back opens MoreActivity but keeps the browser running, while the volume-up key opens it
		// with CLEAR_TOP and finishes the browser.
		browser.onBackPressed();
		assertEquals(MoreActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		assertFalse(browser.isFinishing());
		browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Intent more = shadowOf(browser).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		assertTrue((more.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(browser.isFinishing());

		// A new browser is built because the previous one is finishing; its home item goes up to
		// MainActivity with CLEAR_TOP.
		browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		shadowOf(browser).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(browser).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aRowReusedForAShopWithoutImageDropsTheOldPicture() throws Exception {
		ListView list = show(new ShopsFragment(), "", R.id.list_shops);
		Shop plain = new Shop();
		plain.setTitle("Loja sem foto");
		// The adapter pairs the first real shop with one that holds only a title.
		ShopAdapter adapter = new ShopAdapter(main, Arrays.asList((Shop) list.getAdapter().getItem(0), plain));
		View row = adapter.getView(0, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.shop_thumbnail);
		// The first shop's thumbnail loads asynchronously, so the looper is advanced in 200 ms
		// steps until a drawable appears.
		await(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			return picture.getDrawable() != null;
		});
		// Reusing the same row for the shop without an image must clear the picture, or the
		// previous shop's thumbnail would stay visible.
		adapter.getView(1, row, list);
		assertNull(picture.getDrawable());
	}

	/** Pulls, once no page is loading, until the first page has come again. */
	private void pullReloads(ListView list, String firstPage) throws Exception {
		await(() -> {
			// Pulling only while the first page has been sent once means at most one extra
			// first-page request is made; pull is given the list's parent view.
			if (sent(firstPage) == 1) {
				pull((View) list.getParent());
			}
			// Ten rows plus a second first-page request show the refresh dropped the extra pages
			// and started again from page 1.
			return list.getCount() == 10 && sent(firstPage) == 2;
		});
	}
}
