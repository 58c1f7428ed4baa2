package com.fenrivik.picfinder.models.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.AspectRatio;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.Color;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.FileType;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.LastUpdate;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.SafeSearch;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.Size;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.Type;

import java.util.Locale;

import org.json.JSONArray;

/**
 * Builds the request body for one search page from values in the default SharedPreferences.
 */
public class CreateParameter {
	public static final String TAG = CreateParameter.class.getSimpleName();

	/**
	 * Result shape: [[["HoAMBc", "<param04 as a JSON string>", null, "generic"]]]. param04 is
	 * embedded as a string, so it is JSON inside a JSON string.
	 */
	public static String create(Context context) {
		final SharedPreferences settingsPref = PreferenceManager.getDefaultSharedPreferences(context);
		final Size size = Size
			.create(settingsPref.getInt("size", Size.ANY.getId()));
		final Color color =
			Color.create(settingsPref.getInt("color", Color.ANY.getId()));
		final Type type = Type.create(settingsPref.getInt("type", Type.ANY.getId()));
		final LastUpdate lastUpdate = LastUpdate.create(settingsPref.getInt("period",
			LastUpdate.ANY.getId()));
		final AspectRatio aspectRatio = AspectRatio.create(settingsPref.getInt("aspect_ratio", AspectRatio.ANY.getId()));
		final FileType fileType = FileType.create(settingsPref.getInt("file_type", FileType.ANY.getId()));
		// Safe search defaults to STRICT when nothing is stored.
		final SafeSearch safeSearch = SafeSearch.create(settingsPref.getInt("safe_search", SafeSearch.STRICT.getId()));
		final String searchQuery = settingsPref.getString("search_query", null);
		final String similarImagePrefix = settingsPref.getString("similar_image_prefix", null);
		final String similarImageId = settingsPref.getString("similar_image_id", null);
		// The key must match exactly the one used when the value is written.
		final String searchByImageSimg = settingsPref.getString("search_by_iamge_simg", null);
		// Integer division: a stored 300 gives 3, and 250 gives 2.
		final int start = settingsPref.getInt("search_start", 0) / 100;
		final String eiId = settingsPref.getString("ei", null);
		final String host = settingsPref.getString("host", null);
		final String language = Locale.getDefault().getLanguage();

		final JSONArray params = new JSONArray();

		final JSONArray param01 = new JSONArray();
		params.put(param01);

		final JSONArray param03 = new JSONArray();
		param01.put(param03);
		param03.put("HoAMBc");

		// Entries are positional: adding, removing or reordering any put shifts every later index.
		final JSONArray param04 = new JSONArray();
		param04.put(null);
		param04.put(null);

		final JSONArray param05 = new JSONArray();
		param05.put(start);
		param05.put(null);
		param05.put(0);
		param05.put(0);
		param05.put(0);
		param05.put(new JSONArray());
		param05.put(new JSONArray());
		param05.put(new JSONArray());
		param05.put(null);
		param05.put(null);
		param05.put(null);
		param05.put(0);

		param04.put(param05);
		param04.put("");

		// Comma-joined fragments in a fixed order: last update, size, type, color, aspect ratio,
		// file type, then the image reference. The result is an empty string when every filter is
		// ANY.
		final StringBuilder options = new StringBuilder();
		if (lastUpdate != LastUpdate.ANY) {
			initOptions(options);
			options.append(lastUpdate.getQuery());
		}
		if (size != Size.ANY) {
			initOptions(options);
			options.append(size.getQuery());
		}
		if (type != Type.ANY) {
			initOptions(options);
			options.append(type.getQuery());
		}
		if (color != Color.ANY) {
			initOptions(options);
			options.append(color.getQuery());
		}
		if (aspectRatio != AspectRatio.ANY) {
			initOptions(options);
			options.append(aspectRatio.getQuery());
		}
		if (fileType != FileType.ANY) {
			initOptions(options);
			options.append(fileType.getQuery());
		}
		// The similar-image pair needs both parts non-null and takes precedence over
		// searchByImageSimg.
		if (similarImagePrefix != null && similarImageId != null) {
			initOptions(options);
			options.append(similarImagePrefix + similarImageId);
		} else if (searchByImageSimg != null) {
			initOptions(options);
			options.append(searchByImageSimg);
		}

		param04.put(options.toString());
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put("");
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put(null);
		param04.put("");
		param04.put(null);
		param04.put(null);
		param04.put(null);

		final JSONArray param06 = new JSONArray();

		param06.put(searchQuery);
		param06.put(Locale.getDefault().getLanguage());
		param06.put(null);
		if (safeSearch == SafeSearch.STRICT) {
			param06.put("active"); // safe search on
		} else {
			param06.put("images"); // off
		}
		param06.put("");
		param06.put("");
		param06.put("");
		param06.put("");
		param06.put("");
		param06.put(null);
		param06.put(null);
		param06.put("");
		param06.put("");
		param06.put("");
		param06.put("");
		param04.put(param06);

		// Must come after param06 is appended, because toString captures only what is present at
		// this point.
		param03.put(param04.toString());
		param03.put(null);
		param03.put("generic");

		return params.toString();
	}

	/**
	 * Adds a separator only after existing content, so there is no leading comma: "a" then "b"
	 * gives "a,b".
	 */
	private static void initOptions(final StringBuilder options) {
		if (options.length() != 0) {
			options.append(",");
		}
	}
}
