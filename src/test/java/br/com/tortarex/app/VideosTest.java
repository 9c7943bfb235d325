/*
 * Drives the video screens against the inherited stub backend: drawer and standalone feeds that
 * page on scroll and reset on pull, search, vlog lists, the detail screen's products, share, play
 * and save, saved-video lists and context-menu saves. rows counts stored Video rows per id. This
 * exposes a rule that many tests check: a save chosen on a list or detail screen reaches the table
 * only on pause, while erasing from saved lists happens at once. Helpers pack Video and Vlog
 * parcelables into intents under the app's extra keys, click rows and open row popup menus.
 * backend.requests and lastRequest show what the screens asked for.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.model.Vlog;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.activity.GaleriaActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MyVideos2Activity;
import br.com.tortarex.app.ui.activity.SavedVideosActivity;
import br.com.tortarex.app.ui.activity.VideoActivity;
import br.com.tortarex.app.ui.activity.VideoDetail2Activity;
import br.com.tortarex.app.ui.activity.VideosActivity;
import br.com.tortarex.app.ui.adapter.VideoAdapter;
import br.com.tortarex.app.ui.fragment.MyVideosFragment;
import br.com.tortarex.app.ui.fragment.VideoFragment;
import br.com.tortarex.app.ui.fragment.VideosFragment;

import com.activeandroid.query.Select;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

public class VideosTest extends BackendTest {

	private static Intent next(Activity activity) {
		// Takes the next started intent off the shadow's queue and returns null when nothing was
		// started, so each call sees a different start.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void clickRow(ListView list, int position) {
		// Unlike the drawer clicks, this passes a freshly built row as the clicked view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A long press on the row opens its popup menu; the item is then clicked. */
	private static void longPress(ListView list, int position, int itemId) {
		// Idling first lets the list lay out so the row's child exists.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible position; for example, position 1 with first
		// visible 0 is child 1. The long click must report that it was handled.
		assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
		// Runs the chosen item on the popup menu that the long press opened.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
	}

	private static String title(ListView list, int position) {
		return ((Video) list.getAdapter().getItem(position)).getTitle();
	}

	/**
	 * Lets a test call onContextItemSelected directly. The item carries an adapter position with
	 * no target view, so no long press is needed.
	 */
	private static MenuItemAt menu(int id, int position) {
		return new MenuItemAt(id, new AdapterView.AdapterContextMenuInfo(null, position, position));
	}

	/**
	 * RoboMenuItem is extended so that getMenuInfo returns the info given at construction.
	 */
	private static class MenuItemAt extends RoboMenuItem {
		private final ContextMenu.ContextMenuInfo info;

		MenuItemAt(int id, ContextMenu.ContextMenuInfo info) {
			super(id);
			this.info = info;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return info;
		}
	}

	/**
	 * Builds an unsaved Video for vlog make-da-lu with image and page URLs on the stub backend.
	 * The YouTube id is "stubvid0" plus the id, so 201 gives stubvid0201, the value the play check
	 * expects.
	 */
	private static Video video(long id, String title) {
		Video video = new Video();
		video.setTortarexId(id);
		video.setName("Make da Lu");
		video.setTitle(title);
		video.setImage(backend.baseUrl() + "img/video-" + id + ".png");
		video.setVideoUrl(backend.baseUrl() + "page/video-" + id);
		video.setVideoytid("stubvid0" + id);
		video.setSlugVlog("make-da-lu");
		video.setTime("03:00");
		return video;
	}

	private static Intent detail(Video video, boolean saved) {
		// The saved flag tells the detail screen it is showing a stored video; the erase button is
		// used only in that case.
		return new Intent(Intent.ACTION_VIEW).putExtra("br.com.tortarex.app.parameters.VIDEO", video)
				.putExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", saved);
	}

	private static Intent vlog(String slug) {
		Vlog vlog = new Vlog();
		vlog.setName("Make da Lu");
		vlog.setSlug(slug);
		return new Intent(Intent.ACTION_VIEW).putExtra("br.com.tortarex.app.parameters.VLOG", vlog);
	}

	private static int rows(long tortarexId) {
		// In these tests the count is 0 or 1; a higher count would mean a duplicate row.
		return new Select().from(Video.class).where("tortarexId = ?", tortarexId).execute().size();
	}

	@Test
	public void drawerVideosPageOnScrollAndOpenTheDetail() throws Exception {
		ActivityController<MainActivity> controller = start(MainActivity.class, null);
		MainActivity activity = controller.get();
		((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
		assertTrue(fragment instanceof VideosFragment);
		assertEquals("MAKE UP", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_videos);
		// The first page holds 10 videos. Selecting the last row fetches the next page, which adds
		// 5 for a total of 15.
		await(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		await(() -> list.getAdapter().getCount() == 15);
		assertEquals("Colar de miçangas", title(list, 14));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A pull clears the list at once, so the count reads 0, and then the first page reloads.
		pull((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_container_videos));
		assertEquals(0, list.getCount());
		await(() -> list.getAdapter().getCount() == 10);
		assertEquals("Make para o dia a dia", title(list, 0));

		clickRow(list, 1);
		Intent open = next(activity);
		assertEquals(VideoDetail2Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("Delineado gatinho", ((Video) open.getParcelableExtra("br.com.tortarex.app.parameters.VIDEO")).getTitle());
		// Row 1 is video 202. Saving it from the popup writes nothing until the pause below.
		longPress(list, 1, R.id.save_video_option);
		controller.pause();
		assertEquals(1, rows(202));
	}

	@Test
	public void videoActivityPagesAndRefreshes() throws Exception {
		// The standalone screen hosts VideoFragment and follows the same paging and refresh steps
		// as the drawer feed.
		VideoActivity activity = start(VideoActivity.class, null).get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof VideoFragment);
		ListView list = (ListView) activity.findViewById(R.id.list_videos);
		await(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		await(() -> list.getAdapter().getCount() == 15);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container_videos));
		assertEquals(0, list.getCount());
		await(() -> list.getAdapter().getCount() == 10);
		assertEquals("Make para o dia a dia", title(list, 0));
		clickRow(list, 0);
		assertEquals(VideoDetail2Activity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void searchBarSearchesVideos() throws Exception {
		// The same steps run once in the drawer host and once in VideoActivity.
		for (boolean drawer : new boolean[] {true, false}) {
			ActivityController<? extends MainActivity> controller = drawer ? start(MainActivity.class, null) : start(VideoActivity.class, null);
			MainActivity activity = controller.get();
			if (drawer) {
				((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, 3, 3);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.list_videos);
			await(() -> list.getAdapter().getCount() == 10);
			EditText search = (EditText) activity.findViewById(R.id.textview_search);
			shadowOf(activity).setCurrentFocus(search);
			// A touch empties the placeholder but keeps typed text.
			search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertEquals("", search.getText().toString());
			search.setText("make, festa");
			search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertEquals("make, festa", search.getText().toString());
			// A feed page still loading when the search starts is dropped.
			Thread.sleep(100);
			// Requests sent before this point are skipped by the wait below.
			int from = backend.requests().size();
			// Scrolling to row 9 starts a feed page-2 load, and the search is submitted while that
			// load is in flight.
			list.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			search.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The search's next page follows on scroll and the one result stays.
			await(() -> backend.requests().stream().skip(from).filter(r -> r.uri.startsWith("videos/?page=2")).count() >= 2);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			// Only the search result remains; the dropped feed page added no rows.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("Make para festa", title(list, 0));
			// The typed "make, festa" reaches the backend as "make  festa": the comma becomes a
			// space next to the existing one.
			assertEquals("make  festa", backend.lastRequest("videos/?page=1&search").query.get("search"));

			// Leaving while a search loads: its answer finds the screen gone.
			int sent = backend.requests().size();
			search.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The screen is destroyed before the answer arrives. The late callback then runs on
			// idle, and the test passes only if it throws nothing.
			controller.pause().stop().destroy();
			await(() -> backend.requests().stream().skip(sent).anyMatch(r -> r.uri.startsWith("videos/?page=1&search")));
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void vlogVideosListTheVlogsVideos() throws Exception {
		VideosActivity activity = start(VideosActivity.class, vlog("make-da-lu")).get();
		ListView list = (ListView) activity.findViewById(R.id.list_videos);
		// The vlog list has 8 videos, and the title is the vlog name in upper case.
		await(() -> list.getAdapter().getCount() == 8);
		assertNotNull(backend.lastRequest("videos/?page=1&vlogslug=make-da-lu"));
		assertEquals("MAKE DA LU", activity.getSupportActionBar().getTitle());
		assertEquals("Pele perfeita em 5 minutos", title(list, 1));
		clickRow(list, 1);
		Intent open = next(activity);
		assertEquals(VideoDetail2Activity.class.getName(), open.getComponent().getClassName());
		// Rows opened from a vlog list mark the detail with IS_BLOG.
		assertTrue(open.getBooleanExtra("br.com.tortarex.app.parameters.IS_BLOG", false));

		// A pull empties the list; a layout before the answer arrives finds the adapter told of it.
		await(() -> !ReflectionHelpers.<Boolean>getField(activity, "loadingVideos"));
		pull(activity.findViewById(R.id.swipe_container_videos));
		// The height grows by one pixel so the bounds change and the list really runs a layout
		// pass.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		await(() -> list.getAdapter().getCount() == 8);
	}

	@Test
	public void videoDetailShowsProductsSharesPlaysAndSaves() throws Exception {
		Video video = video(201, "Make para o dia a dia");
		ActivityController<VideoDetail2Activity> controller = start(VideoDetail2Activity.class, detail(video, false));
		VideoDetail2Activity activity = controller.get();
		assertEquals("MAKE DA LU", ((TextView) activity.findViewById(R.id.vlogger_name)).getText().toString());
		assertEquals("MAKE PARA O DIA A DIA", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
		ListView products = (ListView) activity.findViewById(R.id.products_list);
		// The product list for video 201 holds 3 entries. Row 1 opens BrowserActivity on that
		// product's page.
		await(() -> products.getAdapter().getCount() == 3);
		assertNotNull(backend.lastRequest("videos-products/?id=201"));
		clickRow(products, 1);
		Intent browser = next(activity);
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(backend.baseUrl() + "page/produto-2010", browser.getStringExtra("url"));

		activity.findViewById(R.id.btn_share).performClick();
		// Share opens a chooser whose inner intent carries the video URL as its text.
		Intent shared = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(video.getVideoUrl(), shared.getStringExtra(Intent.EXTRA_TEXT));

		View thumbnail = activity.findViewById(R.id.video_thumbnail);
		thumbnail.performClick();
		// No activity handles the vnd.youtube scheme yet, so the thumbnail click starts nothing.
		assertNull(next(activity));
		ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("vnd.youtube");
		// An activity is registered with a filter for that scheme. The same click then starts a
		// view of vnd.youtube followed by the video's YouTube id.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(youtube);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(youtube, filter);
		thumbnail.performClick();
		assertEquals("vnd.youtube:stubvid0201", next(activity).getDataString());

		Button save = (Button) activity.findViewById(R.id.btn_video_save);
		save.performClick();
		// The button shows "saved" at once, but the row is written only on pause.
		assertEquals(activity.getString(R.string.saved), save.getText().toString());
		assertEquals(0, rows(201));
		controller.pause();
		assertEquals(1, rows(201));

		// A second screen for the same video finds it saved and stores it again on pause: still one row.
		ActivityController<VideoDetail2Activity> again = start(VideoDetail2Activity.class, detail(video(201, "Make para o dia a dia"), false));
		Button saved = (Button) again.get().findViewById(R.id.btn_video_save);
		// The new screen builds a fresh Video with id 201 and finds it already stored, so the
		// button starts selected.
		assertTrue(saved.isSelected());
		again.pause().resume();
		assertEquals(1, rows(201));
		// Clicking again unselects the button, and the next pause deletes the row.
		saved.performClick();
		again.pause();
		assertEquals(0, rows(201));
	}

	@Test
	public void savedVideosListNewestFirstOpenShareAndErase() throws Exception {
		// Three videos are saved, 205 last, and the list shows 205 at the top.
		video(201, "Make para o dia a dia").save();
		video(203, "Pele perfeita em 5 minutos").save();
		video(205, "Batom vermelho sem borrar").save();
		MyVideos2Activity activity = start(MyVideos2Activity.class, null).get();
		MyVideosFragment fragment = (MyVideosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_videos);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Batom vermelho sem borrar", title(list, 0));
		clickRow(list, 0);
		Intent open = next(activity);
		assertEquals(VideoDetail2Activity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", false));
		longPress(list, 0, R.id.share_video_option);
		assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
		// Erasing from the popup on a saved list takes effect at once: the list drops to 2 and row
		// 205 is gone without a pause.
		longPress(list, 0, R.id.erase_video_option);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, rows(205));

		// The detail screen of a saved video erases it and closes.
		VideoDetail2Activity detail = start(VideoDetail2Activity.class, detail(video(203, "Pele perfeita em 5 minutos"), true)).get();
		detail.findViewById(R.id.btn_video_erase).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(0, rows(203));

		// Only 201 is left in storage. Erasing it empties the list and shows the saved-videos
		// empty image.
		SavedVideosActivity saved = Robolectric.setupActivity(SavedVideosActivity.class);
		ListView savedList = (ListView) saved.findViewById(R.id.list_videos);
		assertEquals("Make para o dia a dia", title(savedList, 0));
		clickRow(savedList, 0);
		assertTrue(next(saved).getBooleanExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", false));
		longPress(savedList, 0, R.id.share_video_option);
		assertEquals(Intent.ACTION_CHOOSER, next(saved).getAction());
		longPress(savedList, 0, R.id.erase_video_option);
		assertEquals(0, rows(201));
		ImageView empty = (ImageView) saved.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(R.drawable.img_lookbook_videos_empty, shadowOf(empty.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void listMenusSaveShareAndEraseThroughTheBatch() throws Exception {
		ActivityController<VideosActivity> controller = start(VideosActivity.class, vlog("make-da-lu"));
		VideosActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.list_videos);
		await(() -> list.getAdapter().getCount() == 8);
		// Row 0 is 201, which is written only when the screen pauses.
		longPress(list, 0, R.id.save_video_option);
		assertEquals(0, rows(201));
		controller.pause();
		assertEquals(1, rows(201));
		controller.resume();
		longPress(list, 0, R.id.share_video_option);
		assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
		// Erase on row 0 and save on row 1 are queued through direct menu calls. The next pause
		// removes 201, which was stored earlier, and stores 203.
		activity.onContextItemSelected(menu(R.id.erase_video_option, 0));
		activity.onContextItemSelected(menu(R.id.save_video_option, 1));
		controller.pause();
		assertEquals(0, rows(201));
		assertEquals(1, rows(203));

		ActivityController<VideoActivity> videoController = start(VideoActivity.class, null);
		VideoFragment fragment = (VideoFragment) videoController.get().getSupportFragmentManager().findFragmentById(R.id.frame);
		ListView videos = (ListView) fragment.getView().findViewById(R.id.list_videos);
		await(() -> videos.getAdapter().getCount() == 10);
		// On VideoFragment, saving row 1 also starts GaleriaActivity; row 202 is stored on pause.
		fragment.onContextItemSelected(menu(R.id.save_video_option, 1));
		assertEquals(GaleriaActivity.class.getName(), next(videoController.get()).getComponent().getClassName());
		videoController.pause();
		assertEquals(1, rows(202));
	}

	@Test
	public void aPageWithAMissingKeyKeepsTheVideosBeforeItAndAnEmptyListShowsTheImage() throws Exception {
		VideosActivity none = start(VideosActivity.class, vlog("sem-videos")).get();
		ImageView empty = (ImageView) none.findViewById(android.R.id.empty);
		// Once the empty first page for sem-videos has been fetched, the empty view shows the
		// vlog's no-videos image.
		await(() -> backend.lastRequest("videos/?page=1&vlogslug=sem-videos") != null && empty.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.sem_videos_do_vlog, shadowOf(empty.getDrawable()).getCreatedFromResId());

		// %<d reuses the previous argument, so the id 1 gives the title T1.
		String video = "{\"id\":\"%d\",\"name\":\"N\",\"title\":\"T%<d\",\"image\":\"\",\"videourl\":\"u\",\"videoytid\":\"y\","
				+ "\"slugvlog\":\"s\",\"date\":\"d\",\"time\":\"t\"}";
		// The third entry has only an id and lacks the other keys.
		HttpServer server = serve("page=1&", "{\"data\":[" + String.format(video, 1) + "," + String.format(video, 2)
				+ ",{\"id\":\"3\"}," + String.format(video, 4) + "]}");
		try {
			ListView list = (ListView) start(VideosActivity.class, vlog("s")).get().findViewById(R.id.list_videos);
			await(() -> list.getAdapter().getCount() > 0);
			// The entries before the incomplete one remain, which gives 2 rows, T1 and T2; entry 4
			// after it is not listed.
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("T2", title(list, 1));
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void aRowReusedForAVideoWithoutImageDropsTheOldThumbnail() throws Exception {
		VideosActivity activity = start(VideosActivity.class, vlog("make-da-lu")).get();
		ListView list = (ListView) activity.findViewById(R.id.list_videos);
		await(() -> list.getAdapter().getCount() > 0);
		Video plain = video(202, "Delineado gatinho");
		plain.setImage("");
		// The adapter gets one row with a loaded thumbnail and one row, plain, with an empty
		// image.
		VideoAdapter adapter = new VideoAdapter(activity, Arrays.asList((Video) list.getAdapter().getItem(0), plain));
		View row = adapter.getView(0, null, list);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.video_thumbnail);
		await(() -> {
			// Each poll advances the main looper by 200 ms until the asynchronous thumbnail load
			// sets a drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return thumbnail.getDrawable() != null;
		});
		// Binding the reused row to the video without an image must clear the old thumbnail,
		// leaving no drawable.
		adapter.getView(1, row, list);
		assertNull(thumbnail.getDrawable());
	}

	@Test
	@Config(qualifiers = "pt")
	public void videoDetailListsTheProductsUnderALocaleWithoutCountry() throws Exception {
		ListView products = (ListView) start(VideoDetail2Activity.class, detail(video(201, "Make"), false)).get().findViewById(R.id.products_list);
		await(() -> products.getAdapter().getCount() == 3);
	}
}
