/*
 * Reads the current search settings from the default SharedPreferences and turns them into the
 * JSON request string for one image search. The filter enums are joined into a comma-separated
 * options string, which goes into a request array with fixed positions along with a paging array
 * and a query array. The request is serialised to a string and placed inside the call array, which
 * is wrapped twice. Because the fields are positional, adding or removing any put call shifts
 * every later field.
 */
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

public class CreateParameter {
	public static final String TAG = CreateParameter.class.getSimpleName();

	/**
	 * Result shape: [[["HoAMBc", "<request as a JSON string>", null, "generic"]]]. request is
	 * embedded as a string, so it is JSON inside a JSON string.
	 */
	public static String create(Context context) {
		// Each filter defaults to ANY when its key is absent, while safe search defaults to
		// STRICT.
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
		final SafeSearch safeSearch = SafeSearch.create(settingsPref.getInt("safe_search", SafeSearch.STRICT.getId()));
		final String searchQuery = settingsPref.getString("search_query", null);
		final String similarImagePrefix = settingsPref.getString("similar_image_prefix", null);
		final String similarImageId = settingsPref.getString("similar_image_id", null);
		final String searchByImageSimg = settingsPref.getString("search_by_iamge_simg", null);
		// Integer division turns the stored offset into a page index, so 250 becomes 2 and 99
		// becomes 0.
		final int start = settingsPref.getInt("search_start", 0) / 100;
		final String language = Locale.getDefault().getLanguage();

		final JSONArray params = new JSONArray();

		final JSONArray calls = new JSONArray();
		params.put(calls);

		final JSONArray call = new JSONArray();
		calls.put(call);
		call.put("HoAMBc");

		// Positions in the finished request: 0 and 1 are null, 2 is paging, 3 is empty, 4 is
		// options, and the query array ends up last at index 28, for 29 entries in all.
		final JSONArray request = new JSONArray();
		request.put(null);
		request.put(null);

		// Twelve entries, with only index 0, the page, coming from settings.
		final JSONArray paging = new JSONArray();
		paging.put(start);
		paging.put(null);
		paging.put(0);
		paging.put(0);
		paging.put(0);
		paging.put(new JSONArray());
		paging.put(new JSONArray());
		paging.put(new JSONArray());
		paging.put(null);
		paging.put(null);
		paging.put(null);
		paging.put(0);

		request.put(paging);
		request.put("");

		// Options are appended in a fixed order: last update, size, type, color, aspect ratio,
		// file type, then the image reference; for example, setting only size and color gives the
		// size query, a comma, then the color query.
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
		// A similar-image reference needs both prefix and id and takes precedence over the
		// search-by-image value when both are stored.
		if (similarImagePrefix != null && similarImageId != null) {
			initOptions(options);
			options.append(similarImagePrefix + similarImageId);
		} else if (searchByImageSimg != null) {
			initOptions(options);
			options.append(searchByImageSimg);
		}

		request.put(options.toString());
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put("");
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put(null);
		request.put("");
		request.put(null);
		request.put(null);
		request.put(null);

		// Index 0 holds the search text (null when none is stored), index 1 the default locale's
		// language code, and index 3 the safe search flag.
		final JSONArray query = new JSONArray();

		query.put(searchQuery);
		query.put(language);
		query.put(null);
		if (safeSearch == SafeSearch.STRICT) {
			query.put("active"); // safe search on
		} else {
			query.put("images"); // off
		}
		query.put("");
		query.put("");
		query.put("");
		query.put("");
		query.put("");
		query.put(null);
		query.put(null);
		query.put("");
		query.put("");
		query.put("");
		query.put("");
		request.put(query);

		// Must come after query is appended, because toString captures only what is present at
		// this point.
		call.put(request.toString());
		call.put(null);
		call.put("generic");

		// The result is the call array [name, request string, null, "generic"] nested inside two
		// outer arrays.
		return params.toString();
	}

	/**
	 * Adds a comma only when something is already written, so the first option has no leading
	 * separator.
	 */
	private static void initOptions(final StringBuilder options) {
		if (options.length() != 0) {
			options.append(",");
		}
	}
}
