/*
 * Exercises the app's navigation shell under Robolectric: first-run help and occasion seeding, the
 * drawer's rows, highlight and back stack, the "more" buttons on both of their hosts, the help
 * pagers and the review fallback. Three helpers are shared by the tests. frame reads whatever
 * fragment sits in R.id.frame. click performs a drawer item click and then drains the main looper,
 * so fragment transactions commit before any assertion. titleColor inflates a fresh row to read
 * its title colour. The static TortaRexApplication.getPositionSelected is checked as the drawer's
 * selected position after each step.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.activity.CameraActivity;
import br.com.tortarex.app.ui.activity.Help2Activity;
import br.com.tortarex.app.ui.activity.HelpActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MoreActivity;
import br.com.tortarex.app.ui.fragment.DicasFragment;
import br.com.tortarex.app.ui.fragment.FashionAlertFragment;
import br.com.tortarex.app.ui.fragment.GalleryFragment;
import br.com.tortarex.app.ui.fragment.LooksFragment;
import br.com.tortarex.app.ui.fragment.MoodsFragment;
import br.com.tortarex.app.ui.fragment.MoreFragment;
import br.com.tortarex.app.ui.fragment.MoreFragmentOld;
import br.com.tortarex.app.ui.fragment.SamplerFragment;
import br.com.tortarex.app.ui.fragment.ShopsFragment;
import br.com.tortarex.app.ui.fragment.VideosFragment;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends BackendTest {

	private static Fragment frame(MainActivity activity) {
		// Returns null when no fragment has been placed in the frame container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	private static void click(ListView drawer, int position) {
		// The clicked view is null because the item-click listener is reached by position alone,
		// and the id passed equals the position.
		drawer.performItemClick(null, position, position);
		// Without this idle, queued fragment transactions and posted work would still be pending
		// when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int titleColor(ListView drawer, int position) {
		// A newly built row reflects the adapter's current selection, whereas a visible child
		// could still show the colour from its last bind.
		View row = drawer.getAdapter().getView(position, null, drawer);
		return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
	}

	@Test
	public void firstStartOpensHelpAndStoresTheOccasionsOnce() {
		// setupActivity drives the activity to resumed. On a first run this starts HelpActivity,
		// seeds 10 Ocasion rows and writes "firstrun" as false; the assertion uses true as its
		// default, so it fails if the flag was never written.
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		Intent help = shadowOf(first).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(10, new Select().all().from(Ocasion.class).execute().size());
		assertFalse(first.getSharedPreferences("br.com.tortarex.app", 0).getBoolean("firstrun", true));

		// A cancelled result from help must not trigger another start. A second launch then sees
		// the flag, starts nothing and adds no duplicate occasions, so the count stays at 10.
		shadowOf(first).receiveResult(help, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(first).getNextStartedActivity());
		MainActivity second = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals(10, new Select().all().from(Ocasion.class).execute().size());
	}

	@Test
	public void drawerRowsFollowTheCategoryArray() {
		MainActivity activity = start(MainActivity.class, null).get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		String[] titles = activity.getResources().getStringArray(R.array.items_nav_drawer);
		// The adapter has 13 rows and the string array supplies their labels.
		assertEquals(13, drawer.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			TextView header = (TextView) row.findViewById(R.id.title_header);
			TextView title = (TextView) row.findViewById(R.id.title);
			// Positions 1 and 8 are headers whose text goes in title_header. Position 0 shows text
			// in neither view. Every other row shows its array entry in title. A missing view is
			// read as null.
			boolean category = i == 1 || i == 8;
			assertEquals(category ? titles[i] : null, header == null ? null : header.getText().toString());
			assertEquals(i == 0 || category ? null : titles[i], title == null ? null : title.getText().toString());
		}
	}

	@Test
	public void drawerItemsOpenTheirScreensAndHighlightThem() {
		ActivityController<MainActivity> controller = start(MainActivity.class, null);
		MainActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		int selected = activity.getResources().getColor(R.color.app_default);
		// At startup position 2 is highlighted; the loop below later returns to 2 and expects
		// LooksFragment there.
		assertEquals(selected, titleColor(drawer, 2));
		// Each pair maps a drawer position to the fragment class it must put in the frame. The
		// pairs end at 2, so the walk finishes back on the start screen.
		Object[][] screens = {{3, VideosFragment.class}, {4, DicasFragment.class}, {5, MoodsFragment.class},
				{6, ShopsFragment.class}, {7, FashionAlertFragment.class}, {9, GalleryFragment.class},
				{11, SamplerFragment.class}, {12, MoreFragment.class}, {2, LooksFragment.class}};
		int previous = 2;
		for (Object[] screen : screens) {
			int position = (Integer) screen[0];
			click(drawer, position);
			assertTrue(screen[1] + "", ((Class<?>) screen[1]).isInstance(frame(activity)));
			assertEquals(position, TortaRexApplication.getPositionSelected());
			assertEquals(selected, titleColor(drawer, position));
			// The previous row must lose the highlight: for example, after clicking 4, row 3 no
			// longer has the app_default colour.
			assertTrue(titleColor(drawer, previous) != selected);
			previous = position;
		}
		// The blank top row and the two headers change neither the frame nor the selection, which
		// stays at 2 from the loop's last step.
		for (int position : new int[] {0, 1, 8}) {
			click(drawer, position);
			assertTrue(frame(activity) instanceof LooksFragment);
			assertEquals(2, TortaRexApplication.getPositionSelected());
		}

		// Position 10 starts CameraActivity instead of swapping a fragment, and its row stays
		// highlighted while the camera is open.
		click(drawer, 10);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(selected, titleColor(drawer, 10));
		// Main is paused and stopped, back is pressed in the camera, and main is restarted; after
		// that the selection is back at 2.
		controller.pause().stop();
		Robolectric.buildActivity(CameraActivity.class, camera).setup().get().onBackPressed();
		controller.restart().start().resume();
		assertEquals(2, TortaRexApplication.getPositionSelected());
		assertEquals(selected, titleColor(drawer, 2));
	}

	@Test
	public void goingBackSelectsThePreviousScreensItem() {
		MainActivity activity = start(MainActivity.class, null).get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Builds a back stack of 4 then 12. Each back press restores the previous screen's
		// position: first 4 with DicasFragment, then the initial 2.
		click(drawer, 4);
		click(drawer, 12);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(frame(activity) instanceof DicasFragment);
		assertEquals(4, TortaRexApplication.getPositionSelected());
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TortaRexApplication.getPositionSelected());
	}

	/** Clicks invite, how it works, review, questions and terms; returns the five started intents. */
	private static List<Intent> clickMoreButtons(Activity activity) {
		List<Intent> started = new ArrayList<>();
		for (int id : new int[] {R.id.btn_convide, R.id.btn_como_funciona, R.id.btn_faca_review, R.id.btn_duvidas,
				R.id.btn_termos}) {
			activity.findViewById(id).performClick();
			// Each click must start exactly one activity, and the intents are read in order, so
			// index i belongs to button i.
			started.add(shadowOf(activity).getNextStartedActivity());
		}
		// Invite and questions are wrapped in chooser intents, so their real intents are taken
		// from EXTRA_INTENT.
		Intent invite = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertEquals(activity.getString(R.string.msg_convide_amigas), invite.getStringExtra(Intent.EXTRA_TEXT));
		// Both hosts flag how-it-works with IS_MORE_ACTIVITY; the target class differs between
		// hosts and is checked by each caller.
		assertTrue(started.get(1).getBooleanExtra(MoreFragment.IS_MORE_ACTIVITY, false));
		assertEquals(Intent.ACTION_VIEW, started.get(2).getAction());
		assertEquals("market://details?id=br.com.tortarex.app", started.get(2).getDataString());
		Intent mail = started.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(activity.getString(R.string.email_contato), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(BrowserActivity.class.getName(), started.get(4).getComponent().getClassName());
		assertEquals("http://www.fashionapp.example/termos-e-condicoes/app/",
				started.get(4).getStringExtra(BrowserActivity.URL));
		return started;
	}

	@Test
	public void moreFragmentButtonsStartTheirIntents() {
		MainActivity activity = start(MainActivity.class, null).get();
		// Position 12 puts MoreFragment in the frame, which provides the buttons clicked here.
		click((ListView) activity.findViewById(R.id.list_slidermenu), 12);
		List<Intent> started = clickMoreButtons(activity);
		assertEquals(HelpActivity.class.getName(), started.get(1).getComponent().getClassName());
	}

	@Test
	public void moreActivityButtonsStartTheirIntents() {
		MoreActivity activity = start(MoreActivity.class, null).get();
		// MoreActivity hosts MoreFragmentOld. Its how-it-works button leads to Help2Activity, and
		// its terms intent also carries a custom action bar title.
		assertTrue(frame(activity) instanceof MoreFragmentOld);
		List<Intent> started = clickMoreButtons(activity);
		assertEquals(Help2Activity.class.getName(), started.get(1).getComponent().getClassName());
		assertEquals(activity.getString(R.string.termos_condicoes),
				started.get(4).getStringExtra(BrowserActivity.TITLE_ACTIONBAR_CUSTOM));
	}

	@Test
	public void helpScreensPageThroughFiveImagesWithTheIndicator() {
		for (Activity activity : new Activity[] {Robolectric.setupActivity(HelpActivity.class),
				start(Help2Activity.class, null).get()}) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
			assertEquals(5, pager.getAdapter().getCount());
			CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.pageIndicator);
			// Pages are indexed 0 to 4, so 4 is the last. Moving the indicator must move the pager
			// with it.
			indicator.setCurrentItem(4);
			assertEquals(4, pager.getCurrentItem());
		}
	}

	@Test
	public void reviewWithoutAStoreAppSaysSo() {
		MainActivity main = start(MainActivity.class, null).get();
		// Main is switched to the more screen first so that its review button exists.
		click((ListView) main.findViewById(R.id.list_slidermenu), 12);
		MoreActivity more = start(MoreActivity.class, null).get();
		// With activity checking on, starting an intent that no activity resolves fails, as the
		// store intent does here; both hosts must catch this and show label_error.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Activity activity : new Activity[] {main, more}) {
			// Resetting first ensures the latest toast comes from this host's click.
			ShadowToast.reset();
			activity.findViewById(R.id.btn_faca_review).performClick();
			assertEquals(activity.getString(R.string.label_error), ShadowToast.getTextOfLatestToast());
		}
	}
}
