package br.com.tortarex.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Installation {

	/**
	 * The versionCode of the installed app.
	 */
	@SuppressWarnings("deprecation")
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
