/*
 * Static helpers over the app's default SharedPreferences, fetched again from the given Context on
 * every call.
 */
package com.zenbevia.holamobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
@SuppressWarnings("deprecation")
public class DYPrefs {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void put(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes them to disk in the background.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * Removes each of the given keys.
	 */
	public static void clear(Context context, String... keys) {
		// One editor serves all keys, so the removals are applied together; with no keys, nothing
		// changes.
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}
}
