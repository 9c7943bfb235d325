package br.com.tortarex.app.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

/**
 * Sends requests to the app's server on one shared client. Callers give paths relative to the
 * base url (see TortaRexEndpoints); the base url ends with "/".
 */
public class TortaRexHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Taken from the system property tortarex.baseUrl, else http://localhost:8080/.
	 */
	private static String baseUrl = System.getProperty("tortarex.baseUrl", "http://localhost:8080/");

	/**
	 * loopj 1.4.4 holds a handler only weakly while its answer waits for the main thread, so a
	 * garbage collection then loses the answer; the latest handlers are held here.
	 */
	private static final LinkedList<AsyncHttpResponseHandler> recent = new LinkedList<AsyncHttpResponseHandler>();

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(relativeUrl), params, hold(responseHandler));
	}

	public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(relativeUrl), params, hold(responseHandler));
	}

	private static synchronized AsyncHttpResponseHandler hold(AsyncHttpResponseHandler handler) {
		recent.addLast(handler);
		if (recent.size() > 32) {
			recent.removeFirst();
		}
		return handler;
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}
}
