package br.com.tortarex.app.util;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import br.com.tortarex.app.R;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Sets up the local database and holds the app-wide state: the analytics tracker and the
 * static drawer state the screens share. The static state starts over in every onCreate.
 */
public class TortaRexApplication extends Application {

	private static Context context;

	/** Drawer position now selected, and the one selected before the last drawer click. */
	private static int positionSelected;
	private static int lastPositionSelected;

	/** A screen MainActivity opens on its next resume; position -1 means none. */
	private static int fragmentPosition;
	private static Fragment fragmentToOpen;
	private static String fragmentName;

	/** Set when leaving the camera, so MainActivity selects the previous drawer item again. */
	private static boolean camera;

	/** True until the looks feed is first shown in this process. */
	private static boolean firstRun;
	private static boolean fromNotification;

	private Tracker mTracker;
	private int mPid;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		positionSelected = 0;
		lastPositionSelected = 0;
		fragmentPosition = -1;
		fragmentToOpen = null;
		fragmentName = null;
		camera = false;
		firstRun = true;
		fromNotification = false;
		ActiveAndroid.initialize(this);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The one tracker of the app, created on first use.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}

	/**
	 * The process id a screen last recorded, so a screen view is sent once per process.
	 */
	public int getmPid() {
		return mPid;
	}

	public void setmPid(int mPid) {
		this.mPid = mPid;
	}

	public static int getPositionSelected() {
		return positionSelected;
	}

	/**
	 * Selecting a drawer position also ends a pending setFragmentToOpen request, so that screen
	 * opens only once.
	 */
	public static void setPositionSelected(int position) {
		positionSelected = position;
		fragmentPosition = -1;
		fragmentToOpen = null;
		fragmentName = null;
	}

	public static int getLastPositionSelected() {
		return lastPositionSelected;
	}

	public static void setLastPositionSelected(int position) {
		lastPositionSelected = position;
	}

	public static int getFragmentPosition() {
		return fragmentPosition;
	}

	public static Fragment getFragmentToOpen() {
		return fragmentToOpen;
	}

	public static String getFragmentName() {
		return fragmentName;
	}

	/**
	 * Asks MainActivity to show this fragment, with this drawer position, when it resumes.
	 */
	public static void setFragmentToOpen(int position, Fragment fragment, String name) {
		fragmentPosition = position;
		fragmentToOpen = fragment;
		fragmentName = name;
	}

	public static boolean isCamera() {
		return camera;
	}

	public static void setIsCamera(boolean isCamera) {
		camera = isCamera;
	}

	public static boolean isFirstRun() {
		return firstRun;
	}

	public static void setFirstRun(boolean isFirstRun) {
		firstRun = isFirstRun;
	}

	public static boolean isFromNotification() {
		return fromNotification;
	}
}
