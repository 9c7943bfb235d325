/*
 * Shows a URL from the launching intent in a WebView with JavaScript on, and a progress bar that
 * fades out once loading reaches 100. Link handling allows a short run of in-page navigations,
 * then sends the next link to the external browser and reloads the start page. onCreate applies an
 * optional custom title and must call init before setEvents, because setEvents attaches clients to
 * the WebView that init looks up. Key presses and back lead to MoreActivity; the home button leads
 * to MainActivity.
 */
package br.com.tortarex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.tortarex.app.R;
import br.com.tortarex.app.util.Animations;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends BaseFragmentActivity {

	/**
	 * Keys for intent extras; init reads URL and onCreate reads TITLE_ACTIONBAR_CUSTOM.
	 */
	public static final String BTN = "btn";
	public static final String URL = "url";
	public static final String TITLE_ACTIONBAR = "titleActionbar";
	public static final String TITLE_ACTIONBAR_CUSTOM = "titleActionbarCustom";
	public static final String ORIENTATION = "orientation";

	private final String TAG = this.getClass().getName();
	private WebView webView;
	private String url;
	private int tituloActionbar;
	private String tituloActionbarCustom;
	private ProgressBar titleProgressBar;
	private int orientation;
	private boolean initialUrl = true;
	private String initialUrlW;
	/**
	 * Navigation counter between 1 and 3 used by shouldOverrideUrlLoading; it is reset to 1 after
	 * each external hand-off.
	 */
	private int seqUrl = 1;

	private int touchCountWebView = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser);

		tituloActionbarCustom = getIntent().getStringExtra(TITLE_ACTIONBAR_CUSTOM);
		// A missing or empty custom title leaves the action bar title unchanged.
		if (tituloActionbarCustom != null && !"".equals(tituloActionbarCustom)) {
			getSupportActionBar().setTitle(tituloActionbarCustom);
		}

		this.init();
		this.setEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.look_products, menu);
		return true;
	}

	public void init() {

		titleProgressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

		// The URL extra must be present, since the next line calls startsWith on it; a String
		// passed with putExtra comes back through getSerializableExtra.
		url = (String) getIntent().getSerializableExtra(URL);

		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			url = "http://" + url;
		}

		webView = (WebView) this.findViewById(R.id.wv_content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Clearing the cache including disk files makes each opening fetch the page again.
		webView.clearCache(true);

		// Keeps the normalized start URL so the link handler can return to it.
		initialUrlW = url;

		webView.loadUrl(url);
	}

	public void setEvents() {
		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				titleProgressBar.setProgress(progress);

				if (progress == 100) {
					new Animations(titleProgressBar, Animations.EffectType.ALPHA_OUT);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			// Redirect links and repeated navigations open in the external
			// browser while the web view returns to the start page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.d(TAG, "seqUrl->>> " + seqUrl);

				// A URL containing this marker jumps straight to 3 and is loaded. Then seqUrl == 1
				// and seqUrl < 3 both fail, so the else branch reloads the start page, resets
				// seqUrl to 1 and opens the same URL externally.
				if (url.contains("redireciona")) {
					seqUrl = 3;
					view.loadUrl(url);
				}

				// Starting from 1, both checks run, so the first link loads once and leaves
				// seqUrl at 3. The next link then opens externally and resets seqUrl to 1.
				if (seqUrl == 1) {
					seqUrl += 1;
				}

				if (seqUrl < 3) {
					seqUrl += 1;
					view.loadUrl(url);
				} else {
					view.loadUrl(initialUrlW);
					seqUrl = 1;

					// ACTION_VIEW with the link as data lets the system pick an external app to
					// open it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);

				}

				// Each branch loads its page itself, so the WebView must not load url as well.
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key, not just back, sends the user to MoreActivity. CLEAR_TOP removes activities
		// above it, and this one finishes.
		Intent intent = new Intent(this, MoreActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button returns to MainActivity with CLEAR_TOP and closes this screen.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// MoreActivity is started without calling super or finish, so this activity stays on the
		// back stack.
		Intent myIntent = new Intent(this, MoreActivity.class);
		startActivity(myIntent);
	}
}
