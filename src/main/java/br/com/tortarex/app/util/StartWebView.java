package br.com.tortarex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import br.com.tortarex.app.ui.activity.BrowserActivity;

/**
 * Opens a url in the in-app browser with a title from a string resource.
 */
public class StartWebView {

	public static void setWebview(Activity activity, int titleRes, String url) {
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra(BrowserActivity.URL, url);
		intent.putExtra(BrowserActivity.TITLE_ACTIONBAR_CUSTOM, activity.getString(titleRes));
		intent.putExtra(BrowserActivity.ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
		activity.startActivity(intent);
	}
}
