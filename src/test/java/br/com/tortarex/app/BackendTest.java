package br.com.tortarex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.stub.StubBackend;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
}
