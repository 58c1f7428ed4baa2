/*
 * Keeps the app's settings in static fields, so other classes read plain values instead of
 * querying SharedPreferences. The fields start with built-in defaults. initialize overwrites every
 * one of them except CACHE_ENABLED from the default shared preferences, so anything read before it
 * runs sees the defaults. THEME decides IS_DARK, and a root directory decides the cache directory
 * and the default download directory.
 */
package com.fenrivik.picfinder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenrivik.picfinder.R;

public class PreferenceHolder {
	public static final String KEY_THEME = "theme";
	public static final String KEY_DISPLAY_MODE = "display_mode";
	public static final String KEY_COLUMN_COUNT = "column_count";
	public static final String KEY_COLUMN_COUNT_WIDE = "column_count_wide";
	public static final String KEY_ACTION_OVERLAY = "action_overlay";
	public static final String KEY_SPLIT_ACTIONBAR = "split_actionbar";
	public static final String KEY_GROUPING_MENU = "grouping_menu";
	public static final String KEY_SCROLL_DIRECTION = "scroll_direction";
	public static final String KEY_SLIDE_ANIMATION = "slide_animation";
	public static final String KEY_GRID_SPACING = "grid_spacing";
	public static final String KEY_SLIDESHOW_DURATION = "slideshow_duration";
	public static final String KEY_DONWLOAD_DIRECTORY = "download_directory";
	public static final String KEY_CREATE_SUB_DIRECTORY = "create_sub_directory";
	public static final String KEY_CLEAR_HISTORY_ON_EXIT = "clear_history_on_exit";
	public static final String KEY_CLEAR_CACHE_ON_EXIT = "clear_cache_on_exit";
	public static final String KEY_CLEAR_CACHE = "clear_cache";
	public static final String KEY_CLEAR_HISTORY = "clear_history";

	public static final int SLIDE_ANIMATION_NONE = 0;
	public static final int SLIDE_ANIMATION_FADE = 1;
	public static final int SLIDE_ANIMATION_DELAYED = 2;

	public static final int SCROLL_DIRECTION_VERTICAL = 0;
	public static final int SCROLL_DIRECTION_HORIZONTAL = 1;

	/**
	 * Style resource ids; initialize always assigns the theme and its dialog theme as a matching
	 * pair.
	 */
	public static int THEME = R.style.HoloThemeDark;
	public static int DIALOG_THEME = R.style.HoloThemeDarkDialog;

	public static int DISPLAY_MODE = 0;
	public static int COLUMN_COUNT = 3;

	public static int COLUMN_COUNT_WIDE = 5;

	public static boolean CLEAR_CACHE_ON_EXIT = true;
	public static boolean CLEAR_HISTORY_ON_EXIT = false;

	/**
	 * The field starts as horizontal, but initialize uses vertical when no value is stored, so
	 * after initialize an unset preference reads as vertical.
	 */
	public static int SCROLL_DIRECTION = SCROLL_DIRECTION_HORIZONTAL;
	public static int SLIDE_ANIMATION = SLIDE_ANIMATION_FADE;
	public static int GRID_SPACING = 0;

	public static boolean CREATE_SUB_DIRECTORY = true;

	public static boolean ACTION_OVERLAY = false;
	public static boolean SPLIT_ACTIONBAR = false;

	public static boolean GROUPING_MENU = true;

	/**
	 * Null until initialize builds them from the root directory.
	 */
	public static String CACHE_DIR = null;
	public static String DATA_DIR = null;

	public static int SLIDESHOW_DURATION = 5;

	public static boolean CACHE_ENABLED = true;

	/**
	 * Set by initialize from THEME; only the dark style makes it true.
	 */
	public static boolean IS_DARK = false;

	private PreferenceHolder() {
	}

	public static void initialize(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Stored theme index: 0 is dark, 1 light, 2 light blue, and any other value falls back to
		// dark.
		int theme = sp.getInt(KEY_THEME, 0);
		if (theme == 0) {
			THEME = R.style.HoloThemeDark;
			DIALOG_THEME = R.style.HoloThemeDarkDialog;
		} else if (theme == 1) {
			THEME = R.style.HoloThemeLight;
			DIALOG_THEME = R.style.HoloThemeLightDialog;
		} else if (theme == 2) {
			THEME = R.style.HoloThemeLightBlue;
			DIALOG_THEME = R.style.HoloThemeLightBlueDialog;
		} else {
			THEME = R.style.HoloThemeDark;
			DIALOG_THEME = R.style.HoloThemeDarkDialog;
		}

		if (THEME == R.style.HoloThemeDark) {
			IS_DARK = true;
		} else {
			IS_DARK = false;
		}

		DISPLAY_MODE = sp.getInt(KEY_DISPLAY_MODE, 0);
		COLUMN_COUNT = sp.getInt(KEY_COLUMN_COUNT, 3);
		COLUMN_COUNT_WIDE = sp.getInt(KEY_COLUMN_COUNT_WIDE, 5);
		ACTION_OVERLAY = sp.getBoolean(KEY_ACTION_OVERLAY, false);
		SPLIT_ACTIONBAR = sp.getBoolean(KEY_SPLIT_ACTIONBAR, false);
		GROUPING_MENU = sp.getBoolean(KEY_GROUPING_MENU, true);
		SLIDESHOW_DURATION = sp.getInt(KEY_SLIDESHOW_DURATION, 5);

		SCROLL_DIRECTION = sp.getInt(KEY_SCROLL_DIRECTION,
				SCROLL_DIRECTION_VERTICAL);
		SLIDE_ANIMATION = sp.getInt(KEY_SLIDE_ANIMATION,
				SLIDE_ANIMATION_FADE);

		// With no stored spacing, the default is the grid_spacing dimension resource converted to
		// pixels.
		GRID_SPACING = sp.getInt(
				KEY_GRID_SPACING,
				context.getResources().getDimensionPixelSize(
						R.dimen.grid_spacing));

		// root_dir has no KEY_ constant here; when it is unset, the root is a PicFinder folder
		// under external storage.
		String rootDirectory = sp.getString("root_dir", null);

		if (rootDirectory == null) {
			rootDirectory = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/PicFinder/";
		}

		// The cache always sits under the root, while a stored download directory replaces the
		// root-based default.
		CACHE_DIR = rootDirectory + "/Cache";
		DATA_DIR = sp.getString(KEY_DONWLOAD_DIRECTORY, null);
		if (DATA_DIR == null)
			DATA_DIR = rootDirectory + "/Download";

		CLEAR_CACHE_ON_EXIT = sp.getBoolean(
				PreferenceHolder.KEY_CLEAR_CACHE_ON_EXIT, true);
		CLEAR_HISTORY_ON_EXIT = sp.getBoolean(
				PreferenceHolder.KEY_CLEAR_HISTORY_ON_EXIT, false);
		CREATE_SUB_DIRECTORY = sp.getBoolean(
				PreferenceHolder.KEY_CREATE_SUB_DIRECTORY, true);
	}
}
