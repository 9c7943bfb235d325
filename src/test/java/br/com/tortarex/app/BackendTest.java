package br.com.tortarex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.stub.StubBackend;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** Runs the app's code under Robolectric against a stub backend started on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static StubBackend backend;

	@BeforeClass
	public static void startBackend() {
		backend = StubBackend.start(0);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void pointAppAtBackend() {
		TortaRexHttpClient.setBaseUrl(backend.baseUrl());
	}

	/** Starts the activity past MainActivity's first-run help screen. */
	protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Intent next = shadowOf(controller.get()).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().endsWith("HelpActivity")) {
			shadowOf(controller.get()).getNextStartedActivity();
		}
		return controller;
	}

	/** Runs the main looper until the condition holds (answers of the HTTP client arrive there). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Ends a pull as the spinner's animation would (Robolectric runs no view animations): calls the refresh listener. */
	protected static void pull(View swipe) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	/** Points the app at a server that answers body where the query starts with firstPage, else an empty page. */
	protected static HttpServer serve(String firstPage, String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer = (exchange.getRequestURI().getQuery().startsWith(firstPage) ? body : "{\"data\":[]}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		TortaRexHttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}
}
