/*
 * Drives the camera, photo editing and provador screens under Robolectric and checks their effects
 * on the ActiveAndroid tables and the pictures folders. Photos and their occasion links are set up
 * with GalleryTest's helpers; the local helpers capture, tag, pick dates, drag the range seek bar
 * and save composites. Several asserts depend on the ten default occasions (Balada first, Casual
 * second, Dia third), on drawer item 11 opening the provador, and on position 9 being selected
 * once the gallery opens.
 */
package br.com.tortarex.app;

import static br.com.tortarex.app.GalleryTest.delete;
import static br.com.tortarex.app.GalleryTest.link;
import static br.com.tortarex.app.GalleryTest.photo;
import static br.com.tortarex.app.GalleryTest.share;
import static br.com.tortarex.app.GalleryTest.started;
import static br.com.tortarex.app.GalleryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import br.com.tortarex.app.business.OcasionBusiness;
import br.com.tortarex.app.camera.CameraPreview;
import br.com.tortarex.app.dao.OcasionDAO;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.ui.activity.CameraActivity;
import br.com.tortarex.app.ui.activity.CameraEditLookActivity;
import br.com.tortarex.app.ui.activity.EditLookActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.MyPhotosDetailActivityOld;
import br.com.tortarex.app.ui.activity.ProvadorActivity;
import br.com.tortarex.app.ui.fragment.GalleryFragment;
import br.com.tortarex.app.ui.fragment.LooksFragment;
import br.com.tortarex.app.ui.fragment.SamplerFragment;
import br.com.tortarex.app.ui.widget.FlowLayout;
import br.com.tortarex.app.ui.widget.RangeSeekBar;
import br.com.tortarex.app.util.FileUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class CameraProvadorTest extends BackendTest {

	/**
	 * Extra naming the file of a freshly taken photo that CameraEditLookActivity should store.
	 */
	private static final String FILE = "br.com.tortarex.app.parameters.FILE";
	/**
	 * Extra naming the id of an already stored photo that CameraEditLookActivity should reopen for
	 * editing.
	 */
	private static final String ID = "br.com.tortarex.app.parameters.ID";
	/**
	 * Local midnight of 5 March 2015; picking that day in the date dialog stores exactly this
	 * value as whenWasUsed.
	 */
	private static final long MARCH_5 = new GregorianCalendar(2015, Calendar.MARCH, 5).getTimeInMillis();

	/** Clicks capture, lets the camera focus; returns the one photo in the pictures folder. */
	private static File capture(CameraActivity activity) {
		// The click only starts autofocus; the photo is taken once the focus callback reports
		// success.
		activity.findViewById(R.id.btn_camera_capture).performClick();
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Only files count, so the Provador subfolder is ignored; exactly one photo requires the
		// folder to hold no earlier capture.
		File[] photos = FileUtils.getTortaRexPicturesFolder().listFiles(File::isFile);
		assertEquals(1, photos.length);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_accept).getVisibility());
		return photos[0];
	}

	@Test
	public void cameraPreviewsTakesRetakesAcceptsAndGoesBack() {
		CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
		CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Robolectric does not create surfaces on its own, so each callback is told by hand; this
		// is what starts the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// 90 degrees is the portrait orientation the activity sets.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());

		File first = capture(activity);
		assertFalse(shadowOf(camera).isPreviewing());
		// Retake deletes the captured file and restarts the preview, so the second capture again
		// finds exactly one file.
		activity.findViewById(R.id.btn_camera_retake).performClick();
		assertFalse(first.exists());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_capture).getVisibility());
		File second = capture(activity);
		// Accept hands the file's absolute path to the editor under FILE and finishes the camera
		// screen.
		activity.findViewById(R.id.btn_camera_accept).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraEditLookActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(second.getAbsolutePath(), edit.getStringExtra(FILE));
		assertTrue(activity.isFinishing());

		CameraActivity again = Robolectric.setupActivity(CameraActivity.class);
		again.findViewById(R.id.btn_camera_back).performClick();
		assertTrue(again.isFinishing());
		// Leaving through back records that the camera was left.
		assertTrue(TortaRexApplication.isCamera());
	}

	/**
	 * Labels of the photo's occasions, sorted so the asserts do not depend on storage order.
	 */
	private static List<String> labels(long photoId) {
		List<String> labels = new ArrayList<>();
		for (Ocasion ocasion : new OcasionDAO().listar(photoId)) {
			labels.add(ocasion.getLabel());
		}
		Collections.sort(labels);
		return labels;
	}

	private static void addTag(Activity activity, String label) {
		EditText field = (EditText) activity.findViewById(R.id.edit_add_ocasion);
		field.setText(label);
		// The editor adds the typed occasion when the keyboard's done action fires.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void pickDate(Activity activity, int year, int month, int day) {
		activity.findViewById(R.id.edit_date_picker).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so the field shows the chosen date before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * MainActivity is started first so that, once the editor finishes, its resume can open the
	 * gallery.
	 */
	@Test
	public void cameraEditLookStoresTheNewPhotoWithItsDateAndTags() {
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraEditLookActivity.class).putExtra(FILE, "/sdcard/1.jpg");
		CameraEditLookActivity activity = start(CameraEditLookActivity.class, intent).get();
		// Opening the editor with FILE already stores the Photo, timestamped now.
		Photo photo = new Select().from(Photo.class).executeSingle();
		assertEquals("/sdcard/1.jpg", photo.getAbsolutePath());
		assertTrue(Math.abs(System.currentTimeMillis() - photo.getWhenWasUsed()) < 60000);
		FlowLayout tags = (FlowLayout) activity.findViewById(R.id.edit_ocasions);
		assertEquals(10, tags.getChildCount());
		// Clicking the first default tag checks Balada; the new tag goes after the ten defaults,
		// at index 10, checked and shown upper-cased while its label stays Reveillon.
		tags.getChildAt(0).performClick();
		addTag(activity, "Reveillon");
		ToggleButton added = (ToggleButton) tags.getChildAt(10);
		assertTrue(added.isChecked());
		assertEquals("REVEILLON", added.getText().toString());
		pickDate(activity, 2015, Calendar.MARCH, 5);
		// The day is padded with a space and the month with a zero, e.g. day 5 of March gives "
		// 5/03/2015".
		assertEquals(" 5/03/2015", text(activity, R.id.edit_date_picker));
		activity.findViewById(R.id.btn_salvar_foto).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("[Balada, Reveillon]", labels(photo.getId()).toString());
		assertEquals(MARCH_5, ((Photo) new Select().from(Photo.class).executeSingle()).getWhenWasUsed());
		// The resume picks up the screen the editor asked for and selects drawer position 9.
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GalleryFragment);
		assertEquals(9, TortaRexApplication.getPositionSelected());

		// Reopening by ID restores the stored date and both checked tags; unchecking Balada and
		// saving leaves one link and does not add a second Photo row.
		intent = new Intent(RuntimeEnvironment.getApplication(), CameraEditLookActivity.class).putExtra(ID, photo.getId());
		activity = start(CameraEditLookActivity.class, intent).get();
		assertEquals(" 5/03/2015", text(activity, R.id.edit_date_picker));
		tags = (FlowLayout) activity.findViewById(R.id.edit_ocasions);
		assertTrue(((ToggleButton) tags.getChildAt(10)).isChecked());
		assertTrue(((ToggleButton) tags.getChildAt(0)).isChecked());
		tags.getChildAt(0).performClick();
		activity.findViewById(R.id.btn_salvar_foto).performClick();
		assertEquals("[Reveillon]", labels(photo.getId()).toString());
		assertEquals(1, new Select().from(Photo.class).execute().size());
	}

	/**
	 * Intent for the old detail screen, carrying both the photo and its id.
	 */
	private static Intent oldDetail(Photo photo) {
		return new Intent(RuntimeEnvironment.getApplication(), MyPhotosDetailActivityOld.class)
				.putExtra("MyPhotoExtra", photo).putExtra("MyPhotoIdExtra", photo.getId());
	}

	/**
	 * Link index 0 is Balada; in the editor index 0 unchecks it, index 1 checks Casual, and a
	 * typed tag adds Reveillon.
	 */
	@Test
	public void editLookFromTheOldDetailReplacesThePhotosTagsAndDate() {
		new OcasionBusiness().setOcasion();
		Photo photo = photo("/sdcard/p.jpg", MARCH_5);
		link(photo, 0);
		ActivityController<MyPhotosDetailActivityOld> detail = Robolectric.buildActivity(MyPhotosDetailActivityOld.class, oldDetail(photo)).setup();
		assertEquals("Balada", text(detail.get(), R.id.tv_choosed_ocasions));
		detail.get().findViewById(R.id.btn_edit).performClick();
		Intent intent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(EditLookActivity.class.getName(), intent.getComponent().getClassName());
		// Paused so that the later resume refreshes the occasions text after the edit.
		detail.pause();

		EditLookActivity editor = start(EditLookActivity.class, intent).get();
		assertEquals(" 5/03/2015", text(editor, R.id.edit_date_picker));
		FlowLayout tags = (FlowLayout) editor.findViewById(R.id.edit_ocasions);
		assertTrue(((ToggleButton) tags.getChildAt(0)).isChecked());
		tags.getChildAt(0).performClick();
		tags.getChildAt(1).performClick();
		addTag(editor, "Reveillon");
		pickDate(editor, 2016, Calendar.JANUARY, 2);
		editor.findViewById(R.id.btn_salvar_foto).performClick();
		assertTrue(editor.isFinishing());
		assertEquals("[Casual, Reveillon]", labels(photo.getId()).toString());
		assertEquals(new GregorianCalendar(2016, Calendar.JANUARY, 2).getTimeInMillis(),
				((Photo) new Select().from(Photo.class).executeSingle()).getWhenWasUsed());
		detail.resume();
		// The two occasions may come out in either order.
		assertTrue(text(detail.get(), R.id.tv_choosed_ocasions).matches("Casual, Reveillon|Reveillon, Casual"));
		editor = start(EditLookActivity.class, intent).get();
		// The added Reveillon was stored as a new occasion, so it now follows the ten defaults: 11
		// tags.
		assertEquals(11, ((FlowLayout) editor.findViewById(R.id.edit_ocasions)).getChildCount());
	}

	/** Drags the seek bar's thumb at one fraction of its track to another. */
	private static void drag(View bar, float from, float to) {
		// The thumbs have a 12dp radius and travel between radius and height minus radius; a
		// fraction f maps to y = radius + f * track. At density 1 and height 1000: track 976, f =
		// 0.33 gives y ≈ 334.
		float radius = 12 * bar.getResources().getDisplayMetrics().density;
		float track = bar.getHeight() - 2 * radius;
		long now = SystemClock.uptimeMillis();
		// A press at one fraction and a release at another, with no moves between, carry the thumb
		// under the press to the release point.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, radius + from * track, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, radius + to * track, 0));
	}

	/** Opens the provador from the drawer of a started MainActivity. */
	private static MainActivity provador(MainActivity activity) {
		((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(null, 11, 11);
		// Lets the fragment transaction from the drawer click commit.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SamplerFragment);
		return activity;
	}

	/** Checks the three pagers over the photos, saves through the toolbar's menu; returns the OK dialog. */
	private static AlertDialog saveComposite(Activity activity, int photos) throws Exception {
		// Head, body and foot pagers each page through every stored photo.
		for (int id : new int[] {R.id.sampler_head, R.id.sampler_body, R.id.sampler_foot}) {
			assertEquals(photos, ((ViewPager) activity.findViewById(id)).getAdapter().getCount());
		}
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sampler_save, 0);
		// The composite is written in the background, so the main looper runs until its row
		// appears.
		await(() -> new Select().from(SamplerPhoto.class).exists());
		SamplerPhoto saved = new Select().from(SamplerPhoto.class).executeSingle();
		File file = new File(saved.image);
		assertEquals(FileUtils.getTortaRexSamplerFolder(), file.getParentFile());
		assertTrue(file.length() > 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * With no photos a dialog says so and its neutral button returns to the looks feed; with two
	 * photos the head starts at 33% of the window, moves to half after the drag while the body
	 * stays at 66%, and saving then leads to the gallery.
	 */
	@Test
	public void provadorSplitsThreePagersSavesTheCompositeOrSaysThereAreNoPhotos() throws Exception {
		MainActivity activity = provador(start(MainActivity.class, null).get());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sampler_no_photos), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof LooksFragment);

		photo("/sdcard/a.jpg", 1);
		photo("/sdcard/b.jpg", 2);
		provador(activity);
		ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
		// The seek bar is the last child of the fragment's root view.
		RangeSeekBar<?> bar = (RangeSeekBar<?>) root.getChildAt(root.getChildCount() - 1);
		int height = activity.findViewById(R.id.sampler_window).getHeight();
		assertEquals((int) (height * 0.33F), activity.findViewById(R.id.sampler_head).getLayoutParams().height);
		drag(bar, 0.33f, 0.5f);
		assertEquals(height / 2, activity.findViewById(R.id.sampler_head).getLayoutParams().height);
		assertEquals((int) (height * 0.66F), activity.findViewById(R.id.sampler_body).getLayoutParams().height);
		dialog = saveComposite(activity, 2);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GalleryFragment);
	}

	/**
	 * The old ProvadorActivity shows the same empty dialog, whose neutral button starts
	 * LookActivity; with one photo it saves the composite and its neutral button starts
	 * GaleriaActivity.
	 */
	@Test
	public void provadorActivityShowsTheOldSamplerAndSavesIntoTheGallery() throws Exception {
		ProvadorActivity empty = start(ProvadorActivity.class, null).get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LookActivity", started(empty));

		photo("/sdcard/a.jpg", 1);
		ProvadorActivity activity = start(ProvadorActivity.class, null).get();
		saveComposite(activity, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GaleriaActivity", started(activity));
	}

	/**
	 * Three separate rules share this test; each block sets up its own data.
	 */
	@Test
	public void rules() {
		// The widest supported picture size is chosen; the first of equal widths wins.
		Camera.Parameters parameters = Camera.open().getParameters();
		// Widths 1280, 1920, 1920 and 640 give a widest of 1920; of its two sizes 1920x1080 comes
		// first, so its height 1080 is chosen.
		parameters.set("picture-size-values", "1280x720,1920x1080,1920x1440,640x480");
		Robolectric.setupActivity(CameraActivity.class);
		assertEquals(1920, parameters.getPictureSize().width);
		assertEquals(1080, parameters.getPictureSize().height);

		// Occasions are listed as "A, B"; deleting a photo removes its links and no others.
		new OcasionBusiness().setOcasion();
		Photo photo = photo("/sdcard/p.jpg", MARCH_5);
		Photo other = photo("/sdcard/o.jpg", MARCH_5);
		link(photo, 0, 1);
		link(other, 2);
		MyPhotosDetailActivityOld detail = Robolectric.buildActivity(MyPhotosDetailActivityOld.class, oldDetail(photo)).setup().get();
		// The day is shown with two digits.
		assertEquals("05", text(detail, R.id.tv_day));
		assertEquals("Balada, Casual", text(detail, R.id.tv_choosed_ocasions));
		// Sharing sends a file Uri built from the photo's absolute path.
		assertEquals(Uri.parse("file:///sdcard/p.jpg"), share(detail, R.id.btn_share_my_photo));
		// The photo's two links go with it, while the other photo's single link, to Dia, stays:
		// one OcasionPhoto row remains.
		delete(detail);
		assertNull(new Select().from(Photo.class).where("id = ?", photo.getId()).executeSingle());
		assertEquals("[Dia]", labels(other.getId()).toString());
		assertEquals(1, new Select().from(OcasionPhoto.class).execute().size());

		// The seek bar's minimum never passes its maximum.
		RangeSeekBar<Integer> bar = new RangeSeekBar<>(0, 100, RuntimeEnvironment.getApplication());
		// Given a parent and a 60x1000 layout so the drag has a track to map onto.
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
		bar.setSelectedMinValue(33);
		bar.setSelectedMaxValue(66);
		bar.layout(0, 0, 60, 1000);
		// The minimum thumb dragged toward 95% stops at the maximum, 66; setting the minimum to 90
		// also leaves it at 66.
		drag(bar, 0.33f, 0.95f);
		assertEquals(66, (int) bar.getSelectedMinValue());
		bar.setSelectedMinValue(90);
		assertEquals(66, (int) bar.getSelectedMinValue());
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("busy");
		}
	}

	/**
	 * A camera that cannot be opened leaves the preview frame empty, and pause, resume and back
	 * still work.
	 */
	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraLeavesTheScreenWithoutAPreview() {
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		assertEquals(0, ((FrameLayout) controller.get().findViewById(R.id.camera_preview)).getChildCount());
		controller.pause().resume();
		controller.get().findViewById(R.id.btn_camera_back).performClick();
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * Each screen's no-photos dialog is cancelled, so the screen stays, and save is then asked
	 * for; no composite row appears.
	 */
	@Test
	public void saveWithoutPhotosDoesNothing() {
		MainActivity activity = provador(start(MainActivity.class, null).get());
		ProvadorActivity old = start(ProvadorActivity.class, null).get();
		for (Activity screen : new Activity[] {activity, old}) {
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sampler_save, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new Select().from(SamplerPhoto.class).exists());
	}

	@Test
	public void saveEndsAfterTheScreenIsLeft() throws Exception {
		List<Runnable> saves = new ArrayList<>();
		// Background tasks are queued here instead of running, so saves can be run after their
		// screens are gone.
		ShadowPausedAsyncTask.overrideExecutor(saves::add);
		photo("/sdcard/a.jpg", 1);
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		MainActivity activity = provador(main.get());
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sampler_save, 0);
		// The neutral button leads to the gallery while the queued save has not yet run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GalleryFragment);
		ActivityController<ProvadorActivity> old = start(ProvadorActivity.class, null);
		((Toolbar) old.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sampler_save, 0);
		// Both screens are destroyed before any save runs.
		main.pause().stop().destroy();
		old.pause().stop().destroy();
		for (Runnable save : saves) {
			save.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Both composites are still stored, one from each screen.
		assertEquals(2, new Select().from(SamplerPhoto.class).execute().size());
	}
}
