/*
 * Robolectric tests for push messaging. A GCM message passes from TortaRexReceiver to
 * TortaRexGcmListenerService, or through GcmIntentService, to a posted notification whose intent
 * depends on the message type. MainActivity then routes that intent to LooksActivity or
 * BrowserActivity. The tests also cover GCM registration, the alert preference sync and the
 * status-update request. Blog messages depend on FashionAlert rows saved by follow, and the
 * helpers clear all notifications first, so that posted.get(0) is the one from the current
 * message.
 */
package br.com.tortarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.service.GcmIntentService;
import br.com.tortarex.app.service.RegistrationIntentService;
import br.com.tortarex.app.service.TortaRexGcmListenerService;
import br.com.tortarex.app.service.TortaRexReceiver;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.activity.LookActivity;
import br.com.tortarex.app.ui.activity.LooksActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.ui.activity.NotificationsActivity;
import br.com.tortarex.app.util.TortaRexPreferences;
import br.com.tortarex.stub.StubBackend;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends BackendTest {
	/**
	 * Extra key under which notification intents carry the Blog parcel.
	 */
	private static final String BLOG = "br.com.tortarex.app.parameters.BLOG";

	/** Play Services that answer SUCCESS, as on a phone that has them. */
	@Implements(GoogleApiAvailability.class)
	public static class ShadowPlayServicesThere {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context) {
			return ConnectionResult.SUCCESS;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A saved FashionAlert marks the slug as followed; blog pushes (type 1) post only for followed
	 * slugs.
	 */
	private static void follow(String slug) {
		FashionAlert alert = new FashionAlert();
		alert.setSlug(slug);
		alert.save();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification posted for a GCM message reaching TortaRexReceiver, or null. */
	private Notification push(String json) {
		notifications().cancelAll();
		// Delivers the message as a GCM RECEIVE broadcast with the JSON in the message extra.
		new TortaRexReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "0").putExtra("message", json));
		// The receiver must hand off to TortaRexGcmListenerService; the test then runs that
		// service itself, with flags 0 and start id 1, so it can post the notification.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TortaRexGcmListenerService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(TortaRexGcmListenerService.class, service).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}

	/** The notification GcmIntentService posts for a GCM intent, or null. */
	private Notification gcmIntent(String json) {
		notifications().cancelAll();
		// handleIntent runs the IntentService's work on the test thread, so any notification
		// exists when it returns.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtra("message", json)).create().handleIntent();
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}

	private static Intent opens(Notification notification) {
		// The saved intent of the notification's PendingIntent is what a tap on it would open.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void mainActivitySendsItsVersionToStatusUpdateWithAStoredId() throws Exception {
		TortaRexPreferences.storeRegistrationId(app, "reg-1");
		Robolectric.setupActivity(MainActivity.class);
		// The status update is sent in the background, so the request is awaited before it is
		// read.
		await(() -> backend.lastRequest("status-update") != null);
		StubBackend.Request request = backend.lastRequest("status-update");
		// It goes as a POST, with the stored id in the query and the version as form field "1".
		assertEquals("POST", request.method);
		assertEquals("reg-1", request.query.get("id"));
		assertEquals("1", request.form.get("version"));
		// Robolectric has no Play Services: no registration is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	@Config(shadows = ShadowPlayServicesThere.class, instrumentedPackages = "com.google.android.gms.common")
	public void mainActivityRegistersWithGcmAndSyncsTheAlerts() throws Exception {
		follow("ana-estilo");
		Robolectric.setupActivity(MainActivity.class);
		// peek waits without consuming the intent, so getNextStartedService below still returns
		// it.
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
		// Running the registration service stores the id the test environment yields and
		// registered version 1.
		assertEquals("br.com.tortarex.app:0", TortaRexPreferences.getGcmRegistrationId(app));
		assertEquals(1, TortaRexPreferences.getGcmRegisteredVersion(app));
		// The sync path embeds the new id, the os and the version, while the form lists followed
		// slugs starting at blogslug[0].
		await(() -> backend.lastRequest("alert-save-preferences/uid/br.com.tortarex.app:0/os/android/version/1") != null);
		assertEquals("ana-estilo", backend.lastRequest("alert-save-preferences").form.get("blogslug[0]"));
	}

	@Test
	public void gcmMessagePostsTheNotificationItsTypeCallsFor() {
		follow("ana-estilo");
		// Type 1 opens MainActivity with NOTIFICATION "1" and the Blog; types 10, 11 and 12 pass
		// on, in turn, the title, the search term, and the url with title.
		Notification blog = push("{\"type\":\"1\",\"blogslug\":\"ana-estilo\",\"msg\":{\"alert\":\"Novo look\"}}");
		assertEquals("Novo look", shadowOf(blog).getContentText());
		assertEquals(MainActivity.class.getName(), opens(blog).getComponent().getClassName());
		assertEquals("1", opens(blog).getStringExtra("NOTIFICATION"));
		assertEquals("ana-estilo", ((Blog) opens(blog).getParcelableExtra(BLOG)).getSlug());
		Intent general = opens(push("{\"type\":\"10\",\"title\":\"Novidades\"}"));
		assertEquals("10", general.getStringExtra("NOTIFICATION"));
		assertEquals("Novidades", general.getStringExtra("title"));
		Intent search = opens(push("{\"type\":\"11\",\"search\":\"jeans\"}"));
		assertEquals("11", search.getStringExtra("NOTIFICATION"));
		assertEquals("jeans", search.getStringExtra("search"));
		Intent web = opens(push("{\"type\":\"12\",\"url\":\"http://x/dica\",\"title\":\"Dica\"}"));
		assertEquals("12", web.getStringExtra("NOTIFICATION"));
		assertEquals("http://x/dica", web.getStringExtra("url"));
		assertEquals("Dica", web.getStringExtra("title"));
	}

	@Test
	public void gcmIntentServicePostsTheNotificationItsTypeCallsFor() {
		follow("ana-estilo");
		// GcmIntentService sends type 1 straight to LookActivity and type 13 straight to
		// BrowserActivity, using the browser's own extra keys.
		Intent blog = opens(gcmIntent("{\"type\":\"1\",\"blogslug\":\"ana-estilo\"}"));
		assertEquals(LookActivity.class.getName(), blog.getComponent().getClassName());
		assertEquals("ana-estilo", ((Blog) blog.getParcelableExtra(BLOG)).getSlug());
		Intent web = opens(gcmIntent("{\"type\":\"13\",\"url\":\"http://x/dica\",\"title\":\"Dica\"}"));
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://x/dica", web.getStringExtra(BrowserActivity.URL));
		assertEquals("Dica", web.getStringExtra(BrowserActivity.TITLE_ACTIONBAR_CUSTOM));
	}

	@Test
	public void blogPushPostsOnlyForAFollowedBlogNamedFromItsSlug() {
		String json = "{\"type\":\"1\",\"blogslug\":\"blog-da-bia\"}";
		// The blog is not followed yet, so neither path posts anything.
		assertNull(push(json));
		assertNull(gcmIntent(json));
		follow("blog-da-bia");
		// Once the blog is followed, its name is derived from the slug, with hyphens becoming
		// spaces and the result upper-cased: "blog-da-bia" gives "BLOG DA BIA".
		assertEquals("BLOG DA BIA", ((Blog) opens(push(json)).getParcelableExtra(BLOG)).getName());
		assertEquals("BLOG DA BIA", ((Blog) opens(gcmIntent(json)).getParcelableExtra(BLOG)).getName());
	}

	@Test
	public void webPushWithoutUrlOrTitlePostsNothing() {
		// Web pushes need both url and title: type 12 without a url and type 13 without a title
		// post nothing.
		assertNull(push("{\"type\":\"12\",\"title\":\"Dica\"}"));
		assertNull(push("{\"type\":\"13\",\"url\":\"http://x/dica\"}"));
	}

	@Test
	public void mainActivityOpensWhatThePushNames() throws Exception {
		// firstrun is stored as false before MainActivity is built from each push intent.
		app.getSharedPreferences("br.com.tortarex.app", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
		follow("ana-estilo");
		// Each case gives the push JSON, the first request the resulting LooksActivity must send,
		// and its expected upper-cased title.
		String[][] cases = {{"{\"type\":\"1\",\"blogslug\":\"ana-estilo\"}", "looks/?page=1&blogslug=ana-estilo", "ANA ESTILO"},
				{"{\"type\":\"11\",\"search\":\"jeans\"}", "looks/?page=1&search=jeans", "JEANS"}};
		for (String[] c : cases) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, opens(push(c[0]))).setup().get();
			// Built from the notification's intent, MainActivity forwards at once to
			// LooksActivity.
			Intent looks = shadowOf(main).getNextStartedActivity();
			assertEquals(LooksActivity.class.getName(), looks.getComponent().getClassName());
			LooksActivity screen = Robolectric.buildActivity(LooksActivity.class, looks).setup().get();
			await(() -> backend.lastRequest(c[1]) != null);
			assertEquals(c[2], screen.getSupportActionBar().getTitle());
		}
		for (String type : new String[]{"12", "13"}) {
			// Both web types, 12 and 13, reach BrowserActivity through MainActivity with the same
			// url and title.
			Intent push = opens(push("{\"type\":\"" + type + "\",\"url\":\"http://x/dica\",\"title\":\"Dica\"}"));
			Intent browser = shadowOf(Robolectric.buildActivity(MainActivity.class, push).setup().get()).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals("http://x/dica", browser.getStringExtra(BrowserActivity.URL));
			assertEquals("Dica", browser.getStringExtra(BrowserActivity.TITLE_ACTIONBAR_CUSTOM));
		}
	}

	@Test
	public void notificationsActivityShowsItsToastsAndCloses() {
		NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class,
				new Intent().putExtra("NOTIFICATION", 1).putExtra("blog", "ana-estilo")).setup().get();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("BLOG: ana-estilo", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushWithoutTypeOrUrlPostsNothingOrOpensTheApp() {
		// Through the receiver, a message with no type posts nothing.
		assertNull(push("{\"msg\":{\"alert\":\"Novo look\"}}"));
		// GcmIntentService still posts a type 12 message that has no url, and its notification
		// opens MainActivity.
		assertEquals(MainActivity.class.getName(), opens(gcmIntent("{\"type\":\"12\",\"title\":\"Dica\"}")).getComponent().getClassName());
	}
}
