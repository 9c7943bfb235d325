/*
 * Robolectric tests for the look detail screen. Each test opens a feed look (or a saved one)
 * through the same item tap a user makes, then builds the started LookDetail2Activity from the
 * captured intent. The checks then read the detail list's two header views and its product rows.
 * Results are confirmed three ways: by view state, by the requests the stub backend records, and
 * by rows in the ActiveAndroid tables through Select. Helpers go in a fixed order: open or
 * openLook first, then header or list on the returned activity.
 */
package br.com.tortarex.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.LookLikes;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.activity.LookDetail2Activity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MyLooks2Activity;
import br.com.tortarex.app.ui.activity.SavedLooksActivity;
import br.com.tortarex.app.util.TortaRexPreferences;
import br.com.tortarex.stub.StubBackend;

import com.activeandroid.query.Select;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class LookDetailTest extends BackendTest {

	/** Taps an item of a grid or list and starts the screen it asks for. */
	private static <T extends Activity> T open(Activity from, AdapterView<?> items, int position, Class<T> screen) {
		// Clears the queue of started activities so that getNextStartedActivity below returns the
		// intent from this click and not one left from an earlier screen.
		shadowOf(from).clearNextStartedActivities();
		// A null convertView makes the adapter build a fresh row view, and performItemClick passes
		// it to the item listener as a real tap would, with id 0.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks the tap asked for the expected screen before building it; a click that starts
		// nothing leaves intent null and fails here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup drives the new activity through create, start and resume, so its views and loads
		// are live when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the detail of the feed's look at position (0: look 101 with two products, 1: look 102 without). */
	private static LookDetail2Activity openLook(int position) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.inspiration_gridview);
		// The tapped position must already exist in the adapter, so the first page of at least ten
		// looks has to arrive before the click.
		await(() -> grid.getAdapter().getCount() >= 10);
		return open(main, grid, position, LookDetail2Activity.class);
	}

	private static ListView list(Activity detail) {
		return (ListView) detail.findViewById(R.id.look_list);
	}

	/** Header 0 holds the picture pager and the buttons, header 1 the blog bar. */
	private static View header(Activity detail, int index) {
		ListView list = list(detail);
		return list.getAdapter().getView(index, null, list);
	}

	/**
	 * Scans every recorded request, in any order, for the product query of this look: lookid equal
	 * to lookId and products equal to "1".
	 */
	private static boolean productsAsked(String lookId) {
		for (StubBackend.Request r : backend.requests()) {
			if (lookId.equals(r.query.get("lookid")) && "1".equals(r.query.get("products"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean lastSyncSends(String slug) {
		// Only the newest sync request to this path counts; with none recorded yet the result is
		// false.
		StubBackend.Request sync = backend.lastRequest("alert-save-preferences/uid/token-1");
		// Only the first slug, form field blogslug[0], is compared, so after an unfollow the check
		// turns false once a newer sync carries another slug or none.
		return sync != null && slug.equals(sync.form.get("blogslug[0]"));
	}

	@Test
	public void detailShowsPicturesBlogAndProductsAndTogglesTheButtons() throws Exception {
		LookDetail2Activity detail = openLook(0);
		View bar = header(detail, 1);
		assertEquals("Ana Estilo", ((TextView) bar.findViewById(R.id.blog_name)).getText().toString());
		assertEquals("Look do dia florido", ((TextView) bar.findViewById(R.id.post_title)).getText().toString());
		ViewPager pager = (ViewPager) header(detail, 0).findViewById(R.id.viewpager);
		ListView list = list(detail);
		// Look 101 has one picture and two products, so the list holds 4 rows: 2 headers plus 2
		// product rows.
		await(() -> pager.getAdapter().getCount() == 1 && list.getAdapter().getCount() == 4);
		assertNotNull(backend.lastRequest("images/?lookId=101"));
		assertTrue(productsAsked("101"));

		View vista = header(detail, 0).findViewById(R.id.vista_o_look_button);
		vista.performClick();
		// The vista button smooth-scrolls to position 3, the last of those four rows.
		assertEquals(3, shadowOf(list).getSmoothScrolledPosition());

		// The photo taps toggle the row holding the buttons, so its visibility is read from the
		// vista button's parent.
		View buttons = (View) vista.getParent();
		// The pager creates its page view only after its adapter has a picture, so lookPhoto is
		// awaited before tapping it.
		await(() -> pager.findViewById(R.id.lookPhoto) != null);
		pager.findViewById(R.id.lookPhoto).performClick();
		// Running the main looper applies the visibility change the tap posted before it is
		// asserted.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, buttons.getVisibility());
		pager.findViewById(R.id.lookPhoto).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, buttons.getVisibility());

		LookDetail2Activity plain = openLook(1);
		// Waiting for look 102's image request makes sure its loading has begun, so the products
		// check below cannot pass only because nothing has started yet.
		await(() -> backend.lastRequest("images/?lookId=102") != null);
		assertEquals(View.GONE, header(plain, 0).findViewById(R.id.vista_o_look_button).getVisibility());
		assertFalse(productsAsked("102"));
	}

	@Test
	public void likeAndUnlike() throws Exception {
		LookDetail2Activity detail = openLook(0);
		TextView like = (TextView) header(detail, 1).findViewById(R.id.btn_love_count);
		// Reads the starting count instead of a fixed number, so the test holds for any like total
		// the stub reports.
		int n = Integer.parseInt(like.getText().toString());
		like.performClick();
		assertEquals(Integer.toString(n + 1), like.getText().toString());
		assertTrue(new LookLikes().getLike(101));
		// Lets the like request reach the stub before the second tap sends the unlike.
		await(() -> backend.lastRequest("like/?lookId=101") != null);
		like.performClick();
		assertEquals(Integer.toString(n), like.getText().toString());
		assertFalse(new LookLikes().getLike(101));
	}

	@Test
	public void saveUnsaveAndOpenTheSavedLook() throws Exception {
		LookDetail2Activity detail = openLook(0);
		TextView save = (TextView) header(detail, 0).findViewById(R.id.salvar_o_look_button);
		assertEquals("Salvar", save.getText().toString());
		// Two taps save and then unsave, leaving the label at Salvar and no Look row stored; the
		// third tap stores one row with tortarexId 101.
		save.performClick();
		save.performClick();
		assertEquals("Salvar", save.getText().toString());
		assertEquals(0, new Select().from(Look.class).execute().size());
		save.performClick();
		assertEquals("Salvo", save.getText().toString());
		assertEquals(1, new Select().from(Look.class).where("tortarexId = ?", 101L).execute().size());

		// The saved look is the only item in both saved-look grids, so position 0 opens it, and
		// its detail must come back already marked Salvo.
		MyLooks2Activity myLooks = Robolectric.setupActivity(MyLooks2Activity.class);
		LookDetail2Activity saved = open(myLooks, (GridView) myLooks.findViewById(R.id.photos_gridview), 0, LookDetail2Activity.class);
		assertEquals("Look do dia florido", ((TextView) header(saved, 1).findViewById(R.id.post_title)).getText().toString());
		assertEquals("Salvo", ((TextView) header(saved, 0).findViewById(R.id.salvar_o_look_button)).getText().toString());

		SavedLooksActivity savedLooks = Robolectric.setupActivity(SavedLooksActivity.class);
		saved = open(savedLooks, (GridView) savedLooks.findViewById(R.id.photos_gridview), 0, LookDetail2Activity.class);
		assertEquals("Ana Estilo", ((TextView) header(saved, 1).findViewById(R.id.blog_name)).getText().toString());
	}

	@Test
	public void followAndUnfollowTheBlogAndSync() throws Exception {
		// The stored registration id becomes the uid segment of the sync path that lastSyncSends
		// inspects.
		TortaRexPreferences.storeRegistrationId(RuntimeEnvironment.getApplication(), "token-1");
		LookDetail2Activity detail = openLook(0);
		TextView follow = (TextView) header(detail, 1).findViewById(R.id.btn_follow_blogger);
		follow.performClick();
		assertEquals(detail.getString(R.string.following_blog), follow.getText().toString());
		assertEquals(1, new Select().from(FashionAlert.class).where("slug = ?", "ana-estilo").execute().size());
		await(() -> lastSyncSends("ana-estilo"));
		follow.performClick();
		assertEquals(detail.getString(R.string.follow_blog), follow.getText().toString());
		assertEquals(0, new Select().from(FashionAlert.class).execute().size());
		await(() -> !lastSyncSends("ana-estilo"));
	}

	@Test
	public void shareViewBlogAndOpenAProduct() throws Exception {
		LookDetail2Activity detail = openLook(0);
		// The share text and the blog link both point to the same post URL, built on the stub's
		// base URL.
		String post = backend.baseUrl() + "page/ana-estilo/post-101";
		shadowOf(detail).clearNextStartedActivities();
		header(detail, 1).findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// ACTION_CHOOSER wraps the real share intent in EXTRA_INTENT; the post URL is that inner
		// intent's EXTRA_TEXT.
		assertEquals(post, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		header(detail, 1).findViewById(R.id.btn_view_blog).performClick();
		// getNextStartedActivity consumes the queue in order; the share chooser is already taken,
		// so this is the blog intent.
		Intent blog = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(post, blog.getDataString());

		ListView list = list(detail);
		await(() -> list.getAdapter().getCount() == 4);
		// Row 2 is the first product row after the two headers, and its shop button opens
		// BrowserActivity on that product's page.
		list.getAdapter().getView(2, null, list).findViewById(R.id.go_to_shop).performClick();
		Intent shop = shadowOf(detail).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(backend.baseUrl() + "page/produto-1010", shop.getStringExtra("url"));
	}

	@Test
	public void tappingThePictureTwiceShowsOnlyThePlacedTags() throws Exception {
		View header = header(openLook(0), 0);
		// Picasso hands its loads over in batches 200 ms apart on the paused clock.
		await(() -> {
			// Each round of the wait advances the paused clock by 200 ms, until the first price
			// tag shows.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			return header.findViewById(R.id.look_pricetag_detail1).getVisibility() == View.VISIBLE;
		});
		// After two taps, look_2 is expected visible and look_detail3 gone.
		header.findViewById(R.id.lookPhoto).performClick();
		header.findViewById(R.id.lookPhoto).performClick();
		assertEquals(View.VISIBLE, header.findViewById(R.id.look_2).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.look_detail3).getVisibility());
	}

	@Test
	@Config(qualifiers = "pt")
	public void detailListsTheProductsUnderALocaleWithoutCountry() throws Exception {
		ListView list = list(openLook(0));
		await(() -> list.getAdapter().getCount() == 4);
	}
}
