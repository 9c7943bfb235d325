/*
 * Loads each typeface from the assets on its first request and keeps it in a static map keyed by
 * asset path, so later requests for that path return the same object. setCustomFont walks a view
 * tree depth-first and sets the regular face on every TextView it finds.
 */
package br.com.tortarex.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, loaded once each.
 */
public class FontUtils {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface getRobotoBold(Context context) {
		return get(context, "fonts/Roboto-Bold.ttf");
	}

	public static Typeface getRobotoMedium(Context context) {
		return get(context, "fonts/Roboto-Medium.ttf");
	}

	public static Typeface getRobotoRegular(Context context) {
		return get(context, "fonts/Roboto-Regular.ttf");
	}

	public static Typeface getInfoIconFont(Context context) {
		return get(context, "fonts/info-icons.ttf");
	}

	/**
	 * Applies Roboto Regular to a TextView, or to every TextView inside a ViewGroup.
	 */
	public static void setCustomFont(Context context, View view) {
		// Button and EditText are TextViews too, so they get the font; nested groups are descended
		// into; any other view is left unchanged.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(getRobotoRegular(context));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setCustomFont(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * synchronized because the shared HashMap is not thread-safe; without it two threads could
	 * both miss and create the same face.
	 */
	private static synchronized Typeface get(Context context, String asset) {
		Typeface typeface = cache.get(asset);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
			cache.put(asset, typeface);
		}
		return typeface;
	}
}
