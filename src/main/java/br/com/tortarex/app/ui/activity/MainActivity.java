/*
 * Hosts the app's main screen: a toolbar, a navigation drawer list and a frame whose content
 * fragment changes with the selected drawer item. onCreate builds the menu from parallel resource
 * arrays, wires the drawer toggle to the toolbar and shows LooksFragment. It also starts push
 * registration in the background, posts a status update and reacts to push extras on the launching
 * intent. The highlighted drawer item lives in static state on TortaRexApplication, so this class,
 * its subclasses and fragments calling setMenuPosition all share it. positionMenu reads that state
 * back into the adapter. onResume opens any fragment the application has queued, keyed by its
 * fragment position.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.business.OcasionBusiness;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.NavDrawerItem;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.service.RegistrationIntentService;
import br.com.tortarex.app.ui.adapter.NavDrawerListAdapter;
import br.com.tortarex.app.ui.fragment.DicasFragment;
import br.com.tortarex.app.ui.fragment.FashionAlertFragment;
import br.com.tortarex.app.ui.fragment.GalleryFragment;
import br.com.tortarex.app.ui.fragment.LooksFragment;
import br.com.tortarex.app.ui.fragment.MoodsFragment;
import br.com.tortarex.app.ui.fragment.MoreFragment;
import br.com.tortarex.app.ui.fragment.SamplerFragment;
import br.com.tortarex.app.ui.fragment.ShopsFragment;
import br.com.tortarex.app.ui.fragment.VideosFragment;
import br.com.tortarex.app.util.Installation;
import br.com.tortarex.app.util.TortaRexApplication;
import br.com.tortarex.app.util.TortaRexPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements
		IFragmentInteractionListener {

	// nav menu titles
	private String[] navMenuTitleArray;
	/**
	 * Category per drawer item, read by index alongside navMenuTitleArray, so it needs at least as
	 * many entries as the titles array.
	 */
	private String[] navMenuCategoryArray;

	// slide menu items
	private TypedArray navMenuTypedArray;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	/**
	 * Links the drawer to the toolbar's navigation icon so the icon opens and closes the drawer
	 * and reflects its state.
	 */
	private ActionBarDrawerToggle mDrawerActionBarDrawerToogle;

	private ArrayList<NavDrawerItem> navDrawerItemsArrayList;
	private NavDrawerListAdapter navDrawerListAdapter;

	private CharSequence mDrawerTitleChar;
	private CharSequence mTitleChar;

	private DrawerLayout drawerLayout;
	private Intent mIntent;

	private TortaRexApplication mApplication;

	private TextView lookTextLook;

	private View searchBarView;

	private NavigationView mNavigationView;

	// Toolbar
	private Toolbar toolbar;

	// POSICAO MENU SELECIONADO
	private int positionSelectedInt;

	/**
	 * Analytics tracker shared through the application, used to record which push notification
	 * screen was opened.
	 */
	private Tracker mTracker;

	// REGISTRATION GCM
	private final String TAG = this.getClass().getName();
	/**
	 * Registration id read from preferences in statusUpdate and formatted into the status endpoint
	 * URL.
	 */
	private String regid;

	private Boolean fromNotifications = false;
	/**
	 * Private preferences named after the app package, read here only for the first-run flag.
	 */
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// /************** TOOLBAR *****************/
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar must be the support action bar before initDrawer, because the drawer toggle
		// is attached to it.
		setSupportActionBar(toolbar);

		mApplication = (TortaRexApplication) getApplication();
		// Obtain the shared Tracker instance.
		mTracker = mApplication.getDefaultTracker();

		// Runs first so Play Services registration proceeds off the main thread while the rest of
		// the UI is built.
		registerInBackground();

		// initMenu assigns mDrawerLayout and the adapter, so it must run before initDrawer,
		// setButtonSelected and positionMenu, which use them.
		initMenu();
		initDrawer();
		setButtonSelected();
		initSearchBarView();
		statusUpdate();

		mSharedPreferences =
				TortaRexApplication.getContext()
						.getSharedPreferences(
								getString(R.string.app_package_name),
								Context.MODE_PRIVATE);
		// The flag defaults to true, so a missing key counts as a first run: the help screen opens
		// over this one and the occasion setup runs.
		if (mSharedPreferences.getBoolean(getString(R.string.is_firstrun),
				true)) {

			Intent intent =
					new Intent(getApplication(),
							HelpActivity.class);
			startActivityForResult(intent, 0);

			OcasionBusiness ocasionBusiness = new OcasionBusiness();
			ocasionBusiness.setOcasion();
		}

		// Runs after the layout and tracker exist, because a notification can start another
		// activity and send a tracker event.
		notifications();

		// initFragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction =
				fragmentManager.beginTransaction();
		// Screens built on this one put their own fragment in the frame.
		if (getClass() == MainActivity.class) {
			fragmentTransaction.replace(R.id.frame, new LooksFragment());
		}
		// Committed even when empty, so subclasses still get a valid frame and add their own
		// fragment after super.onCreate returns.
		fragmentTransaction.commit();

		// POSICAO SELECIONADA DO MENU
		TortaRexApplication.setPositionSelected(2);
		// LOOKS is drawer item 2, so the highlight matches the fragment placed in the frame above.
		positionMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the push notification extras of the launching intent.
	 */
	private void notifications() {
		// Also called from onResume and onRestart, so the same intent may be inspected several
		// times per launch.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// para efetuar a chamada da pagina
			Intent notificationIntent = getIntent();
			String notification =
					notificationIntent.getStringExtra("NOTIFICATION");
			if (notification != null) {
				// Codes 1 and 11 open LooksActivity (by blog or by search text), 12 and 13 open
				// BrowserActivity in portrait, and 10 only logs an event; any other code does
				// nothing.
				switch (notification) {
				case "1":
					// open the blog looks
					Intent lookIntent = new Intent(this, LooksActivity.class);
					lookIntent.putExtra(LooksActivity.blogslug,
							notificationIntent
									.getStringExtra("blogslug"));
					Blog blog =
							notificationIntent
									.getParcelableExtra("br.com.tortarex.app.parameters.BLOG");
					lookIntent.putExtra("br.com.tortarex.app.parameters.BLOG", blog);
					startActivity(lookIntent);
					mTracker.send(new HitBuilders.EventBuilder().setCategory(
							"grid look").setAction(
							"grid look push blog").setLabel(
							blog.getSlug()).build());
					break;
				case "12":
					// open the tip in a webview
					Intent webviewIntent =
							new Intent(this, BrowserActivity.class);
					webviewIntent.putExtra("url",
							notificationIntent.getStringExtra("url"));
					webviewIntent.putExtra(
							"titleActionbarCustom",
							notificationIntent.getStringExtra("title"));
					webviewIntent.putExtra("orientation",
							Configuration.ORIENTATION_PORTRAIT);
					startActivity(webviewIntent);

					mTracker.send(new HitBuilders.EventBuilder().setCategory(
							"grid dicas").setAction(
							"grid dicas push").setLabel(
							notificationIntent.getStringExtra("title"))
							.build());
					break;
				case "11":
					// open the search results
					Intent searchIntent =
							new Intent(this, LooksActivity.class);
					searchIntent.putExtra(LooksActivity.searchstring,
							notificationIntent.getStringExtra("search"));

					startActivity(searchIntent);
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("grid look")
							.setAction("grid look push busca")
							.setLabel(
									notificationIntent
											.getStringExtra("search"))
							.build());
					break;
				case "10":
					// general notification, only tracked
					String title =
							notificationIntent.getStringExtra("title");
					mTracker.send(new HitBuilders.EventBuilder().setCategory(
							"grid look").setAction(
							"grid look push geral").setLabel(
							title).build());
					break;
				case "13":
					// Open any external link
					Intent webviewGeneralIntent =
							new Intent(this, BrowserActivity.class);
					webviewGeneralIntent.putExtra("url",
							notificationIntent.getStringExtra("url"));
					webviewGeneralIntent.putExtra(
							"titleActionbarCustom",
							notificationIntent.getStringExtra("title"));
					webviewGeneralIntent.putExtra("orientation",
							Configuration.ORIENTATION_PORTRAIT);
					startActivity(webviewGeneralIntent);

					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("webview push")
							.setAction("webview push")
							.setLabel(
									notificationIntent
											.getStringExtra("title"))
							.build());
					break;
				}
				// Removing the code after handling stops later onResume or onRestart calls from
				// opening the same screen again.
				notificationIntent.removeExtra("NOTIFICATION");
			}
		}
	}

	private void initSearchBarView() {
		searchBarView = findViewById(R.id.layout_search_view);
	}

	private void initMenu() {
		// Both titles start as the activity title.
		mTitleChar = mDrawerTitleChar = getTitle();
		navMenuTitleArray = getResources().getStringArray(R.array.items_nav_drawer);
		navMenuCategoryArray = getResources().getStringArray(R.array.category_nav_drawer);

		// Icons from slide menu item
		navMenuTypedArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListView = (ListView) findViewById(R.id.list_slidermenu);

		navDrawerItemsArrayList = new ArrayList<NavDrawerItem>();

		// adding nav drawer items to array
		int i = 0;
		// Index i pairs each title with the icon and category at the same position; getResourceId
		// returns -1 when no icon resource exists at i.
		for (String navMenuTitleString : navMenuTitleArray) {
			navDrawerItemsArrayList.add(new NavDrawerItem(navMenuTitleString,
					navMenuTypedArray.getResourceId(i, -1), navMenuCategoryArray[i]));
			i++;
		}

		// Recycle the typed array
		navMenuTypedArray.recycle();

		navDrawerListAdapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItemsArrayList);
		mDrawerListView.setAdapter(navDrawerListAdapter);

		// setting the nav drawer list item click listener
		mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());

	}

	private void initDrawer() {

		mDrawerActionBarDrawerToogle = new ActionBarDrawerToggle(this, mDrawerLayout,
				toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerActionBarDrawerToogle);

		// Aligns the toolbar icon with the drawer's current open or closed state.
		mDrawerActionBarDrawerToogle.syncState();
	}

	private void setButtonSelected() {
		// Positions 0 and 1 are not highlighted; only a stored position of 2 or more marks an
		// adapter row.
		if (TortaRexApplication.getPositionSelected() < 2) {
			positionSelectedInt = 2;
		} else {
			navDrawerListAdapter.setSelectedItem(TortaRexApplication.getPositionSelected());
			navDrawerListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// In subclasses that enable home-as-up, the toolbar arrow closes the screen.
			finish();
			result = true;
			break;
		default:
			result = false;
			break;
		}

		// Unhandled items fall through to the superclass.
		return result || super.onOptionsItemSelected(item);
	}

	@Override
	public void setupMain(String titleToolbar, boolean hasSearch) {
		getSupportActionBar().setTitle(titleToolbar);

		final View searchview = findViewById(R.id.layout_search_view);

		if (hasSearch) {
			searchview.setVisibility(View.VISIBLE);
		} else {
			searchview.setVisibility(View.GONE);
		}
	}

	@Override
	public void setMenuPosition(int position) {
		// The position is stored on the application, so it also holds after this activity is
		// recreated.
		TortaRexApplication.setPositionSelected(position);
		positionMenu();
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The previous position is saved before any change so a tap on the current item can be
			// detected, and so the camera return in onResume can restore it.
			TortaRexApplication
					.setLastPositionSelected(TortaRexApplication.getPositionSelected());

			switch (position) {
			case 0:
			case 1:
			// Taps on items 0, 1 and 8 leave the selection, the frame and the drawer as they are.
			case 8:
				// these items do nothing
				return;
			default: // Change the menu selected item
				TortaRexApplication.setPositionSelected(position);
				navDrawerListAdapter
						.setSelectedItem(TortaRexApplication.getPositionSelected());
				navDrawerListAdapter.notifyDataSetChanged();
				setButtonSelected();
				// Example: while on LOOKS (2), tapping LOOKS again only closes the drawer; tapping
				// DICAS (4) stores 4, highlights it, and the next switch replaces the frame with
				// DicasFragment.
				if (TortaRexApplication.getLastPositionSelected() == position) {
					mDrawerLayout.closeDrawer(mDrawerListView);
					return;
				}
				break;
			}

			switch (position) {

			case 2: // LOOKS
				changeScreen(new LooksFragment(), "LOOKS");

				break;
			case 3: // Vídeos
				changeScreen(new VideosFragment(), "V\u00cdDEOS");
				positionMenu();
				break;
			case 4: // DICAS
				changeScreen(new DicasFragment(), "DICAS");
				break;
			case 5: // Moods
				changeScreen(new MoodsFragment(), "MOODS");
				break;
			case 6: // Lojas
				changeScreen(new ShopsFragment(), "SHOPS");
				break;
			case 7: // Fashion Alert
				changeScreen(new FashionAlertFragment(), "Alerta Looks");
				break;
			case 9: // Galeria
				changeScreen(new GalleryFragment(), "GALERIA");
				break;
			case 10: // Camera
				Intent cameraActivityIntent = new Intent(MainActivity.this, CameraActivity.class);
				// The camera opens as a separate activity instead of replacing the fragment;
				// onResume later restores the earlier highlight when the application reports a
				// camera return.
				startActivity(cameraActivityIntent);
				break;
			case 11: // Provador
				changeScreen(new SamplerFragment(), "Provador");
				break;
			case 12: // Mais
				changeScreen(new MoreFragment(), "MAIS");
				break;
			default:
				break;
			}
			mDrawerLayout.closeDrawer(mDrawerListView);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes the drawer after the default back handling, which pops the last fragment pushed
		// by changeScreen.
		mDrawerLayout.closeDrawer(mDrawerListView);
	}

	@Override
	public void changeScreen(Fragment fragment, String fragmentName) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frame, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On a touch down outside the focused text field, focus is cleared and the soft keyboard
		// hidden; the event is still passed on below.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					v.clearFocus();
					InputMethodManager imm =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handles notification extras delivered while the activity was already running.
		notifications();

		// A fragment position of -1 means no fragment is queued; otherwise the queued fragment is
		// shown and its position highlighted.
		if (TortaRexApplication.getFragmentPosition() != -1) {
			changeScreen(TortaRexApplication.getFragmentToOpen(),
					TortaRexApplication.getFragmentName());
			TortaRexApplication.setPositionSelected(TortaRexApplication.getFragmentPosition());
			positionMenu();
		}

		// Restores the highlight saved before the camera item was tapped, then clears the flag so
		// it is applied once.
		if (TortaRexApplication.isCamera()) {
			TortaRexApplication.setPositionSelected(TortaRexApplication
					.getLastPositionSelected());
			positionMenu();
			TortaRexApplication.setIsCamera(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Asks the runtime for a garbage collection before checking for notification extras again.
		System.gc();
		notifications();
	}

	public void positionMenu() {
		// Copies the application's stored position into the adapter and redraws the list so the
		// highlight matches.
		navDrawerListAdapter.setSelectedItem(TortaRexApplication.getPositionSelected());
		navDrawerListAdapter.notifyDataSetChanged();
	}

	// ///////////////////// PUSH NOTIFICATIONS GOOGLE ///////////////////////
	private void statusUpdate() {
		regid = TortaRexPreferences.getGcmRegistrationId(this);

		// Posts the installed app version for the stored registration id, and skips the request
		// when no id is stored; the response is not inspected here.
		if (!regid.equals("")) {
			RequestParams rp = new RequestParams();
			rp.put("version", Integer.toString(Installation.getAppVersion(this)));
			TortaRexHttpClient.post(
					String.format(TortaRexEndpoints.STATUS_UPDATE, regid), rp,
					new AsyncHttpResponseHandler());

			Log.d("REGID", "Moda it - REG ID sent");
		}
	}

	private void registerInBackground() {
		// An AsyncTask keeps the Play Services check and service start off the main thread; any
		// exception is only logged.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					registrationTokenGcm();
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
				return null;
			}

		}.execute(null, null, null);
	}

	/**
	 * Registration GCM Service
	 */
	public void registrationTokenGcm() {

		// The registration service is started only when Play Services reports success.
		if (checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK
	 * available.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result
				= googleAPI.isGooglePlayServicesAvailable(this);
		// Any status other than SUCCESS, including ones the user could resolve, counts as
		// unavailable.
		if (result != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
}
