/*
 * Robolectric tests for the app's storage and parsing layer. ActiveAndroid models are saved and
 * queried, Parcelable copies are made, a preference flag is read, the fashion alert sync request
 * is inspected, and JsonConverterUtil is fed the stub backend's answers. Rows are written mostly
 * through the model classes and checked with Select or Delete queries. Network effects are checked
 * through the requests the stub recorded, using backend and await from BackendTest. A parcelled
 * copy carries the server id (tortarexId) but no local row id, so several tests use it as a
 * second, unsaved object for the same server record.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.tortarex.app.business.OcasionBusiness;
import br.com.tortarex.app.dao.OcasionDAO;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.LookLikes;
import br.com.tortarex.app.model.Mood;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.Product;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.util.BatchDB;
import br.com.tortarex.app.util.JsonConverterUtil;
import br.com.tortarex.app.util.TortaRexPreferences;
import br.com.tortarex.stub.StubBackend;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataLayerTest extends BackendTest {
	/**
	 * Used for string resources and SharedPreferences, and as the context passed to FashionAlert
	 * and TortaRexPreferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Round-trips a model through a freshly obtained Parcel and returns the object the creator
	 * builds, which is a different object from the model written.
	 */
	private static <T> T parcelled(Parcelable model, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		model.writeToParcel(parcel, 0);
		// Writing leaves the position at the end of the data; without rewinding, createFromParcel
		// would not read what was written.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	/**
	 * An unsaved Video holding only its server id.
	 */
	private static Video video(long id) {
		Video video = new Video();
		video.setTortarexId(id);
		return video;
	}

	/**
	 * Server ids of all stored videos, in the order the unordered query returns them.
	 */
	private static List<Long> videoIds() {
		List<Long> ids = new ArrayList<>();
		for (Video video : new Select().from(Video.class).<Video>execute()) {
			ids.add(video.getTortarexId());
		}
		return ids;
	}

	/** The "data" array of the stub's answer to a GET sent through the app's client. */
	private static JSONArray answer(String path) throws Exception {
		// A one-element array lets the anonymous handler hand the body back, since a captured
		// local must be effectively final.
		final String[] body = new String[1];
		TortaRexHttpClient.get(path, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				body[0] = response;
			}
		});
		// Only onSuccess sets body[0], so a failed request never satisfies this condition.
		await(() -> body[0] != null);
		return new JSONObject(body[0]).getJSONArray("data");
	}

	@Test
	public void setOcasionStoresTheTenOccasionsAndClearsFirstrunWhereMainActivityReadsIt() {
		new OcasionBusiness().setOcasion();
		List<String> labels = new ArrayList<>();
		// Ordering by id checks that the ten labels were inserted in this alphabetical order.
		for (Ocasion ocasion : new Select().from(Ocasion.class).orderBy("id").<Ocasion>execute()) {
			labels.add(ocasion.getLabel());
		}
		assertEquals(Arrays.asList("Balada", "Casual", "Dia", "Festa", "Fitness", "Inverno", "Noite", "Praia", "Trabalho", "Verão"), labels);
		SharedPreferences preferences = app.getSharedPreferences(app.getString(R.string.app_package_name), Context.MODE_PRIVATE);
		// The default of true makes the assertion fail when the flag was never written, so passing
		// proves setOcasion stored false.
		assertFalse(preferences.getBoolean(app.getString(R.string.is_firstrun), true));
	}

	@Test
	public void ocasionDaoFollowsTheJoinRowsOfAPhoto() {
		List<Ocasion> ocasions = new ArrayList<>();
		for (String label : new String[]{"Dia", "Festa", "Praia"}) {
			Ocasion ocasion = new Ocasion();
			ocasion.setLabel(label);
			ocasion.save();
			ocasions.add(ocasion);
		}
		Photo photo = new Photo();
		photo.save();
		Photo other = new Photo();
		other.save();
		// The join rows link photo to Dia, other to Festa and photo to Praia. Listing for photo
		// must give Dia then Praia and skip the Festa row, which belongs to other.
		for (Object[] link : new Object[][]{{photo, 0}, {other, 1}, {photo, 2}}) {
			OcasionPhoto ocasionPhoto = new OcasionPhoto();
			ocasionPhoto.photo = (Photo) link[0];
			ocasionPhoto.ocasion = ocasions.get((Integer) link[1]);
			ocasionPhoto.save();
		}
		List<Ocasion> listed = new OcasionDAO().listar(photo.getId());
		assertEquals(Arrays.asList(ocasions.get(0), ocasions.get(2)), listed);
		assertEquals("Praia", listed.get(1).getLabel());
		// An id with no join rows gives an empty list, not null.
		assertTrue(new OcasionDAO().listar(999).isEmpty());
	}

	@Test
	public void aLookIsSavedFoundAndDeletedByItsServerId() {
		Look look = new Look();
		look.setTortarexId(101);
		// The copy is taken before saving and is a separate object. Its isSaved answer below can
		// therefore only come from a lookup by server id: it turns true once the original is
		// saved, even though its own getId stays null.
		Look copy = parcelled(look, Look.CREATOR);
		assertFalse(copy.isSaved());
		look.save();
		assertNull(copy.getId());
		assertTrue(copy.isSaved());
		// Deleting by the copy's server id also makes the original report unsaved.
		new Delete().from(Look.class).where("tortarexId = ?", copy.getTortarexId()).execute();
		assertFalse(look.isSaved());
	}

	@Test
	public void aVideoOrMoodSavedTwiceStaysOneRow() {
		video(201).save();
		// The parcelled copy has no row id, so this save exercises the check by server id; the
		// stored ids must still be exactly 201 and 202.
		parcelled(video(201), Video.CREATOR).save();
		video(202).save();
		assertEquals(Arrays.asList(201L, 202L), videoIds());
		Mood mood = new Mood();
		mood.setTortarexId(401);
		mood.save();
		parcelled(mood, Mood.CREATOR).save();
		assertEquals(1, new Select().from(Mood.class).execute().size());
	}

	@Test
	public void lookLikesLikeAndRemoveEveryRowOfALook() {
		// Look 101 gets two like rows and 102 one. removeLike(101) must delete both rows of 101
		// for getLike to turn false, while 102 is left alone.
		for (long id : new long[]{101, 101, 102}) {
			LookLikes like = new LookLikes();
			like.lookId = id;
			like.save();
		}
		// A fresh, unsaved instance is enough to call the query methods.
		LookLikes likes = new LookLikes();
		assertTrue(likes.getLike(101));
		assertFalse(likes.getLike(103));
		likes.removeLike(101);
		assertFalse(likes.getLike(101));
		assertTrue(likes.getLike(102));
	}

	@Test
	public void syncFashionAlertsSendsEverySlugAndTheVersionOnlyWithAGcmId() throws Exception {
		for (String slug : new String[]{"ana-estilo", "blog-da-bia", "carol-moda"}) {
			FashionAlert alert = new FashionAlert();
			alert.setSlug(slug);
			alert.save();
		}
		// No registration id is stored yet at this first call. The path awaited below for the
		// second call embeds the id and version 1.
		FashionAlert.syncFashionAlerts(app);
		TortaRexPreferences.storeRegistrationId(app, "reg-data");
		FashionAlert.syncFashionAlerts(app);
		String path = "alert-save-preferences/uid/reg-data/os/android/version/1";
		await(() -> backend.lastRequest(path) != null);
		StubBackend.Request request = backend.lastRequest(path);
		assertEquals("POST", request.method);
		assertEquals("ana-estilo", request.form.get("blogslug[0]"));
		assertEquals("blog-da-bia", request.form.get("blogslug[1]"));
		assertEquals("carol-moda", request.form.get("blogslug[2]"));
		// Four fields: the three indexed slugs plus version.
		assertEquals(4, request.form.size());
		assertEquals("1", request.form.get("version"));
		// Had the call without an id sent anything, it would have left first.
		Thread.sleep(500);
		assertNull(backend.lastRequest("alert-save-preferences/uid//"));
	}

	@Test
	public void aLookSurvivesAParcel() {
		Look look = new Look();
		look.setTortarexId(105);
		look.setTitle("Saia plissada e tênis");
		look.setBlogSlug("ana-estilo");
		look.setImage("http://x/look.png");
		look.setLikes(31);
		look.setLookProducts("1050,1051");
		look.save();
		// The copy must carry every field set above. getImage is compared through toString, and
		// the null row id shows the local id is not parcelled.
		Look copy = parcelled(look, Look.CREATOR);
		assertEquals(105, copy.getTortarexId());
		assertEquals("Saia plissada e tênis", copy.getTitle());
		assertEquals("ana-estilo", copy.getBlogSlug());
		assertEquals("http://x/look.png", copy.getImage().toString());
		assertEquals(31, copy.getLikes());
		assertEquals("1050,1051", copy.getLookProducts());
		assertNull(copy.getId());
	}

	@Test
	public void jsonConverterReadsTheStubsAnswers() throws Exception {
		// answer goes through TortaRexHttpClient to the stub, so the converter is checked against
		// the same JSON the app receives.
		JSONArray looks = answer("looks/?page=1");
		Look first = JsonConverterUtil.convertJsonObjectToLook(looks.getJSONObject(0));
		assertEquals(101, first.getTortarexId());
		assertEquals("Look do dia florido", first.getTitle());
		assertEquals("Ana Estilo", first.getBlogName());
		assertEquals("ana-estilo", first.getBlogSlug());
		assertEquals("2016-03-28", first.getDate());
		assertEquals(3, first.getLikes());
		assertEquals("1010,1011", first.getLookProducts());
		// The second look of the page has no product list.
		assertFalse(JsonConverterUtil.convertJsonObjectToLook(looks.getJSONObject(1)).hasProducts());
		assertEquals("blog-da-bia", JsonConverterUtil.convertJsonObjectToPojoBlog(answer("blogs/").getJSONObject(1)).getSlug());
		JSONArray products = answer("videos-products/?id=201");
		assertEquals("20", JsonConverterUtil.convertJsonObjectToPojoProduct(products.getJSONObject(0)).getDiscount());
		Product second = JsonConverterUtil.convertJsonObjectToPojoProduct(products.getJSONObject(1));
		assertEquals("Bolsa transversal", second.getName());
		// A missing discount arrives as the four-letter string "null", not as a Java null.
		assertEquals("null", second.getDiscount());
		assertEquals("45", second.getPositionX());
	}

	@Test
	public void batchDbRunsItsQueueInOrderOnceOnExecute() {
		video(201).save();
		// Nothing queued runs until execute. With 201 already stored, the queue is: save 202,
		// delete a copy of 202, delete a copy of 201, save 203. Run in that order, 202 is added
		// then removed, 201 goes and 203 stays, giving [203].
		BatchDB batch = new BatchDB();
		batch.save(video(202));
		batch.delete(parcelled(video(202), Video.CREATOR));
		batch.delete(parcelled(video(201), Video.CREATOR));
		Video kept = video(203);
		batch.save(kept);
		assertEquals(Arrays.asList(201L), videoIds());
		batch.execute();
		assertEquals(Arrays.asList(203L), videoIds());
		kept.delete();
		// After kept is deleted by hand, a second execute must leave the table empty; had the
		// queue not been cleared, the save of kept would run again and bring 203 back.
		batch.execute();
		assertTrue(videoIds().isEmpty());
	}
}
