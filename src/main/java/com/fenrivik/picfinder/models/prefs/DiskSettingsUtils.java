package com.fenrivik.picfinder.models.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;

/**
 * Storage class for disk settings.
 * 
 */
public class DiskSettingsUtils {

	public static final String KEY_CACHE_DIR = "cache_dir";

	/**
	 * Default constructor.
	 */
	private DiskSettingsUtils() {}

	/**
	 * Gets the app's cache directory where data files are stored.
	 * 
	 * @param context - application context
	 * 
	 * @return a {@link String} containing path to the cache directory
	 */
	public static String getCacheDir(Context context) {
		// The stored directory, else a path under the context cache directory; nothing here creates
		// it.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CACHE_DIR,
				context.getCacheDir().getAbsolutePath() + "/data");
	}

	public static void setCacheDir(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString(KEY_CACHE_DIR, value);
		// apply() writes to disk in the background; the compat wrapper keeps the call working on
		// platforms whose editor only has commit().
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}
}
