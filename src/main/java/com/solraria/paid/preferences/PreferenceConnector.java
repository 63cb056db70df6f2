package com.solraria.paid.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's string settings ("KEY", "FIRST", "NOT", ...) in one private
 * preferences file.
 */
public class PreferenceConnector {
	private static final String PREF_NAME = "VIDEO_WALLPAPER_PREFERENCES";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// A new editor on each call.
	public static SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static String readString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		getEditor(context).putString(key, value).commit();
	}
}
