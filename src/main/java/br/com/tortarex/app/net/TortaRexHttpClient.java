package br.com.tortarex.app.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}
}
