/*
 * Reads and writes the app's settings in the default SharedPreferences. Each getter reads the
 * stored value afresh on every call and falls back to a fixed default when nothing is stored. Each
 * setter goes through SharedPreferencesCompat's apply, which updates the in-memory values at once
 * and writes them to disk in the background.
 */
package com.fenrivik.picfinder.models.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;

/**
 * Storage class for the app settings. Keys, values and defaults are those of the older
 * generation's util.PreferenceHolder.
 */
public class AppSettingsUtils {

	/**
	 * The key strings are public so that other code, such as a preference screen, can read and
	 * write the same entries under the same names.
	 */
	public static final String KEY_DISPLAY_MODE = "display_mode";
	public static final String KEY_COLUMN_COUNT = "column_count";
	public static final String KEY_COLUMN_COUNT_WIDE = "column_count_wide";
	public static final String KEY_SCROLL_DIRECTION = "scroll_direction";
	public static final String KEY_SLIDE_ANIMATION = "slide_animation";
	public static final String KEY_DOWNLOAD_DIRECTORY = "download_directory";
	public static final String KEY_DOWNLOAD_DIRECTORY_URI = "download_directory_uri";
	public static final String KEY_CREATE_SUB_DIRECTORY = "create_sub_directory";
	public static final String KEY_ANALYTICS_ENABLED = "analytics_enabled";

	private AppSettingsUtils() {}

	/**
	 * Every accessor goes through here, so all settings share one preferences file.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 0 none, 1 fade, 2 delayed. */
	public static int getSlideAnimation(Context context) {
		// With nothing stored the value is 1, which the comment above maps to fade.
		return prefs(context).getInt(KEY_SLIDE_ANIMATION, 1);
	}

	public static int getDisplayMode(Context context) {
		return prefs(context).getInt(KEY_DISPLAY_MODE, 0);
	}

	/** 0 vertical, 1 horizontal. */
	public static int getScrollDirection(Context context) {
		return prefs(context).getInt(KEY_SCROLL_DIRECTION, 0);
	}

	public static int getColumnCount(Context context) {
		// With nothing stored the value is 3.
		return prefs(context).getInt(KEY_COLUMN_COUNT, 3);
	}

	public static int getColumnCountWide(Context context) {
		// With nothing stored the value is 5, kept separately from the plain column count.
		return prefs(context).getInt(KEY_COLUMN_COUNT_WIDE, 5);
	}

	/** Without a stored value: PicFinder under the public Pictures directory. */
	public static String getDownloadDirectory(Context context) {
		// The default is built on each call from the public Pictures directory, so it is never
		// stored until the setter runs.
		return prefs(context).getString(KEY_DOWNLOAD_DIRECTORY, Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath() + "/PicFinder");
	}

	public static void setDownloadDirectory(Context context, String value) {
		// Only the plain path key is written; the stored tree URI is left as it is.
		SharedPreferencesCompat.EditorCompat.getInstance()
				.apply(prefs(context).edit().putString(KEY_DOWNLOAD_DIRECTORY, value));
	}

	/** The document tree chosen for downloads, or null. */
	public static Uri getDownloadDirectoryUri(Context context) {
		// The URI is stored as its string form, and a missing entry gives null rather than an
		// empty Uri.
		String value = prefs(context).getString(KEY_DOWNLOAD_DIRECTORY_URI, null);
		return value == null ? null : Uri.parse(value);
	}

	/**
	 * Only the tree URI entry is removed, so getDownloadDirectory still returns its stored or
	 * default path.
	 */
	public static void clearDownloadDirectoryUri(Context context) {
		SharedPreferencesCompat.EditorCompat.getInstance()
				.apply(prefs(context).edit().remove(KEY_DOWNLOAD_DIRECTORY_URI));
	}

	public static boolean getCreateSubFolder(Context context) {
		// With nothing stored this is true.
		return prefs(context).getBoolean(KEY_CREATE_SUB_DIRECTORY, true);
	}

	public static boolean isAnalyticsEnabled(Context context) {
		return prefs(context).getBoolean(KEY_ANALYTICS_ENABLED, true);
	}
}
