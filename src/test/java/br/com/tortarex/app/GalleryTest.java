/*
 * Robolectric tests for the gallery summary, shown in MainActivity or GaleriaActivity, and for the
 * screens it leads to: photos, sampler photos, saved looks, videos and tips. Static helpers store
 * rows (photo, samplerPhoto, link), read texts, click views and name the activity started, and
 * drive grid cells, the share button and the delete confirmation. Screens are started through
 * start from BackendTest. Tests call pause().resume() after adding rows so a running screen reads
 * them. A screen that deletes is expected to return the result "delete" and finish.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.activity.CameraEditLookActivity;
import br.com.tortarex.app.ui.activity.GaleriaActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MyLooks2Activity;
import br.com.tortarex.app.ui.activity.MyPhotos2Activity;
import br.com.tortarex.app.ui.activity.MyPhotosDetail2Activity;
import br.com.tortarex.app.ui.activity.MyVideos2Activity;
import br.com.tortarex.app.ui.activity.SamplerPhotosActivity;
import br.com.tortarex.app.ui.activity.SamplerPhotosDetailActivity;
import br.com.tortarex.app.ui.activity.VideoActivity;
import br.com.tortarex.app.ui.fragment.GalleryFragment;

import com.activeandroid.query.Select;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class GalleryTest extends BackendTest {

	/**
	 * whenWasUsed is a millisecond time; the photos test shows the list sorted by it, newest
	 * first.
	 */
	static Photo photo(String path, long when) {
		Photo photo = new Photo();
		photo.setAbsolutePath(path);
		photo.setWhenWasUsed(when);
		photo.save();
		return photo;
	}

	/**
	 * The sampler photo's path goes in its public image field.
	 */
	static SamplerPhoto samplerPhoto(String path) {
		SamplerPhoto photo = new SamplerPhoto();
		photo.image = path;
		photo.save();
		return photo;
	}

	/** The view of the fragment on top of R.id.frame. */
	static View frame(MainActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
		// Null when no fragment has been added to the frame yet.
		return fragment == null ? null : fragment.getView();
	}

	static String text(Activity activity, int id) {
		// On MainActivity the id is searched in the top fragment's view first, falling back to the
		// whole activity when the fragment or the view is missing; other activities are searched
		// directly.
		View frame = activity instanceof MainActivity ? frame((MainActivity) activity) : null;
		View view = frame != null ? frame.findViewById(id) : null;
		return ((TextView) (view != null ? view : activity.findViewById(id))).getText().toString();
	}

	/** The class name of the next activity the activity started. */
	static String started(Activity activity) {
		// The short name is relative to the app package, so .ui.activity.CameraActivity becomes
		// CameraActivity.
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replace(".ui.activity.", "");
	}

	/** Clicks the view and returns the class name of the activity it started. */
	static String opens(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return started(activity);
	}

	@Test
	public void galleryShowsCountsAndThumbnailsAndOpensEachList() {
		ActivityController<MainActivity> controller = start(MainActivity.class, null);
		MainActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Drawer position 9 opens the gallery.
		drawer.performItemClick(null, 9, 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GalleryFragment);
		// With no rows the counts read zero, the thumbnail is the empty placeholder, and the
		// photos entry opens the camera instead of a list.
		assertEquals("0 FOTOS", text(activity, R.id.looks_number));
		assertEquals(R.drawable.img_lookbook_photos_empty_small,
				shadowOf(((ImageView) activity.findViewById(R.id.looks_photo)).getDrawable()).getCreatedFromResId());
		assertEquals("CameraActivity", opens(activity, R.id.looks_photos_layout));

		photo("/sdcard/a.jpg", 1);
		photo("/sdcard/b.jpg", 2);
		samplerPhoto("/sdcard/s.jpg");
		Look look = new Look();
		look.setImage("http://127.0.0.1/look.jpg");
		look.save();
		Video video = new Video();
		video.setTortarexId(1);
		video.setImage("http://127.0.0.1/video.jpg");
		video.save();
		for (int i = 0; i < 3; i++) {
			Dica dica = new Dica();
			dica.setImage("http://127.0.0.1/dica.jpg");
			dica.save();
		}
		// After pause and resume the gallery shows the rows added above: the singular FOTO or
		// VÍDEO for one row, the plural for two or three.
		controller.pause().resume();
		assertEquals("2 FOTOS", text(activity, R.id.looks_number));
		assertEquals("1 FOTO", text(activity, R.id.looks_sampler_text));
		assertEquals("1 FOTO", text(activity, R.id.looks_saved_text));
		assertEquals("1 VÍDEO", text(activity, R.id.videos_saved_text));
		assertEquals("3 DICAS", text(activity, R.id.dicas_saved_text));
		assertEquals("MyPhotos2Activity", opens(activity, R.id.looks_photos_layout));
		assertEquals("SamplerPhotosActivity", opens(activity, R.id.sampler_photos_layout));
		assertEquals("MyLooks2Activity", opens(activity, R.id.saved_photos_layout));
		assertEquals("MyVideos2Activity", opens(activity, R.id.saved_videos_layout));
		assertEquals("MyDicasActivity", opens(activity, R.id.saved_dicas_layout));

		// GaleriaActivity shows the same counts and opens the same lists outside MainActivity.
		GaleriaActivity galeria = start(GaleriaActivity.class, null).get();
		assertEquals("2 FOTOS", text(galeria, R.id.looks_number));
		assertEquals("1 FOTO", text(galeria, R.id.looks_sampler_text));
		assertEquals("1 VÍDEO", text(galeria, R.id.videos_saved_text));
		assertEquals("MyPhotos2Activity", opens(galeria, R.id.looks_photos_layout));
		assertEquals("SamplerPhotosActivity", opens(galeria, R.id.sampler_photos_layout));
		assertEquals("MyLooks2Activity", opens(galeria, R.id.saved_photos_layout));
		assertEquals("MyVideos2Activity", opens(galeria, R.id.saved_videos_layout));
	}

	static void link(Photo photo, int... ocasions) {
		// The indexes refer to the Ocasion rows in the order this query returns them; in the
		// tests, 0 and 1 come out as Balada and Casual.
		List<Ocasion> all = new Select().all().from(Ocasion.class).execute();
		for (int i : ocasions) {
			OcasionPhoto link = new OcasionPhoto();
			link.ocasion = all.get(i);
			link.photo = photo;
			link.save();
		}
	}

	/** Clicks the grid's cell at the position and returns the intent it started. */
	static Intent clickCell(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.photos_gridview);
		// Idling lets the grid lay out its cells; getChildAt(position) assumes the cell is on
		// screen, counted from the first.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the screen's delete button and the dialog's yes. */
	static void delete(Activity activity) {
		activity.findViewById(R.id.btn_delete).performClick();
		// The delete button opens a confirmation dialog; its positive button performs the delete,
		// and idling runs what that posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("delete", shadowOf(activity).getResultIntent().getStringExtra("result"));
		assertTrue(activity.isFinishing());
	}

	/** Clicks the share button; returns the shared stream. */
	static Uri share(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM is the shared file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void myPhotosListNewestFirstAndDetailShowsEditsSharesAndDeletes() {
		// The screen starts before the photos exist, so pause().resume() is needed for the grid to
		// list them.
		ActivityController<MyPhotos2Activity> controller = start(MyPhotos2Activity.class, null);
		Photo older = photo("/sdcard/older.jpg", 1);
		Photo newer = photo("/sdcard/newer.jpg", new GregorianCalendar(2015, Calendar.MARCH, 5).getTimeInMillis());
		link(newer, 0, 1);
		controller.pause().resume();
		MyPhotos2Activity list = controller.get();
		// Cell 0 is the newer photo, since the list is newest first.
		Intent intent = clickCell(list, 0);
		assertEquals(MyPhotosDetail2Activity.class.getName(), intent.getComponent().getClassName());

		MyPhotosDetail2Activity detail = start(MyPhotosDetail2Activity.class, intent).get();
		// The time given to newer is shown split into day, weekday and month/year fields.
		assertEquals("05", text(detail, R.id.tv_day));
		assertEquals("Thu", text(detail, R.id.tv_day_of_week));
		assertEquals("MAR/15", text(detail, R.id.tv_month_year));
		assertEquals("Balada, Casual", text(detail, R.id.tv_choosed_ocasions));
		// A photo with occasions hides the choose-occasion button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_choose_ocasion).getVisibility());
		assertEquals("CameraEditLookActivity", opens(detail, R.id.btn_edit));
		// The shared stream is a file uri built from the photo's absolute path.
		assertEquals(Uri.parse("file:///sdcard/newer.jpg"), share(detail, R.id.btn_share_my_photo));
		delete(detail);
		assertNull(new Select().from(Photo.class).where("id = ?", newer.getId()).executeSingle());
		// Deleting the photo also removes its two join rows; newer held the only links.
		assertEquals(0, new Select().from(OcasionPhoto.class).execute().size());

		controller.pause().resume();
		// Cell 0 is now the older photo, which has no occasions. Its choose button therefore shows
		// and opens the editor with that photo's row id as the ID extra.
		detail = start(MyPhotosDetail2Activity.class, clickCell(list, 0)).get();
		assertEquals(View.VISIBLE, frame(detail).findViewById(R.id.btn_choose_ocasion).getVisibility());
		detail.findViewById(R.id.btn_choose_ocasion).performClick();
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(CameraEditLookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(older.getId().longValue(), intent.getLongExtra("br.com.tortarex.app.parameters.ID", 0));
	}

	@Test
	public void samplerPhotosListOpensADetailThatSharesAndDeletes() {
		samplerPhoto("/sdcard/first.jpg");
		SamplerPhoto last = samplerPhoto("/sdcard/last.jpg");
		SamplerPhotosActivity list = start(SamplerPhotosActivity.class, null).get();
		assertEquals(2, ((GridView) list.findViewById(R.id.photos_gridview)).getAdapter().getCount());
		// Cell 0 opens last.jpg, so sampler photos are listed in reverse order of saving.
		Intent intent = clickCell(list, 0);
		assertEquals(SamplerPhotosDetailActivity.class.getName(), intent.getComponent().getClassName());

		SamplerPhotosDetailActivity detail = Robolectric.buildActivity(SamplerPhotosDetailActivity.class, intent).setup().get();
		assertEquals(Uri.parse("file:///sdcard/last.jpg"), share(detail, R.id.btn_share));
		delete(detail);
		assertNull(new Select().from(SamplerPhoto.class).where("id = ?", last.getId()).executeSingle());
		// One row, the first photo, remains.
		assertEquals(1, new Select().from(SamplerPhoto.class).execute().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void savedListsKeepOneFragmentWhenRecreated() {
		Photo photo = photo("/sdcard/p.jpg", 1);
		// The detail screen needs a photo and its id in the intent to start.
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), MyPhotosDetail2Activity.class)
				.putExtra("MyPhotoExtra", photo).putExtra("MyPhotoIdExtra", photo.getId());
		Object[][] screens = {{MyPhotos2Activity.class, null}, {MyLooks2Activity.class, null}, {MyVideos2Activity.class, null},
				{MyPhotosDetail2Activity.class, detail}, {VideoActivity.class, null}};
		for (Object[] screen : screens) {
			ActivityController<Activity> controller = start((Class<Activity>) screen[0], (Intent) screen[1]);
			// After one recreate the frame must hold a single child; a fragment added again on top
			// of the restored one would make two.
			controller.recreate();
			assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.frame)).getChildCount());
		}
	}
}
