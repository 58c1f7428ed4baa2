/*
 * Keeps image-search filters and paging state in the app's default SharedPreferences and turns
 * them into search URLs. Each filter enum maps a stored int id to a query fragment, and the
 * getters and setters persist only that id, so the ids form the storage format rather than
 * ordinals or names. setQuery, setSimilarImageId and setSearchByImageSimg each reset the page
 * offset and the ei value before a new search. createSearchQuery reads every stored value in one
 * pass and builds the results URL, and next moves the offset forward between pages.
 */
package com.fenrivik.picfinder.models.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;

import com.fenrivik.picfinder.utils.Utils;

import java.util.Locale;

public class SearchSettingsUtils {

	/**
	 * Each constant pairs the int kept in preferences with the fragment that createSearchQuery
	 * joins into the tbs option list. ANY has an empty fragment and is never appended.
	 */
	public enum Size {
		ANY(0, ""),
		LARGE(1, "isz:l"),
		MEDIUM(2,"isz:m"), 
		ICON(3, "isz:i"), 
		LT_QSVGA(4, "isz:lt,islt:qsvga"), 
		LT_VGA(5, "isz:lt,islt:vga"), 
		LT_SVGA(6, "isz:lt,islt:svga"), 
		LT_XVGA(7, "isz:lt,islt:xga"), 
		LT_2MP(8, "isz:lt,islt:2mp"), 
		LT_4MP(9, "isz:lt,islt:4mp"), 
		LT_6MP(10, "isz:lt,islt:6mp"), 
		LT_8MP(11, "isz:lt,islt:8mp"), 
		LT_10MP(12, "isz:lt,islt:10mp"), 
		LT_12MP(13, "isz:lt,islt:12mp"), 
		LT_15MP(14, "isz:lt,islt:15mp"), 
		LT_20MP(15, "isz:lt,islt:20mp"), 
		LT_40MP(16, "isz:lt,islt:40mp"), 
		LT_70MP(17, "isz:lt,islt:70mp");

		public static final String KEY = "size";

		/**
		 * The id is what gets persisted, so changing an existing constant's id reinterprets values
		 * already saved on devices.
		 */
		private int mId = 0;
		private String mQuery = null;

		Size(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		/**
		 * Maps a stored id back to its constant through an explicit switch, so declaration order
		 * does not matter. Any id outside 0 to 17 gives null, for example a stored 18, and getSize
		 * passes that null straight to its caller.
		 */
		public static Size create(int id) {
			switch (id) {
			case 0:
				return Size.ANY;
			case 1:
				return Size.LARGE;
			case 2:
				return Size.MEDIUM;
			case 3:
				return Size.ICON;
			case 4:
				return Size.LT_QSVGA;
			case 5:
				return Size.LT_VGA;
			case 6:
				return Size.LT_SVGA;
			case 7:
				return Size.LT_XVGA;
			case 8:
				return Size.LT_2MP;
			case 9:
				return Size.LT_4MP;
			case 10:
				return Size.LT_6MP;
			case 11:
				return Size.LT_8MP;
			case 12:
				return Size.LT_10MP;
			case 13:
				return Size.LT_12MP;
			case 14:
				return Size.LT_15MP;
			case 15:
				return Size.LT_20MP;
			case 16:
				return Size.LT_40MP;
			case 17:
				return Size.LT_70MP;
			}
			return null;
		}
	}

	/**
	 * Ids do not follow declaration order: TRANSPARENT is declared fourth but has id 15. Storage
	 * and create both go by id, so ordinal() must not be used in place of getId().
	 */
	public enum Color {
		ANY(0, ""), 
		FULL_COLOR(1, "ic:color"),
		BLACK_AND_WHITE(2, "ic:gray"), 
		TRANSPARENT(15, "ic:trans"),
		RED(3, "ic:specific,isc:red"), 
		ORANGE(4, "ic:specific,isc:orange"), 
		YELLOW(5, "ic:specific,isc:yellow"), 
		GREEN(6, "ic:specific,isc:green"), 
		TEAL(7, "ic:specific,isc:teal"), 
		BLUE(8, "ic:specific,isc:blue"), 
		PURPLE(9, "ic:specific,isc:purple"), 
		PINK(10, "ic:specific,isc:pink"), 
		WHITE(11, "ic:specific,isc:white"), 
		GRAY(12, "ic:specific,isc:gray"), 
		BLACK(13, "ic:specific,isc:black"), 
		BROWN(14, "ic:specific,isc:brown");

		public static final String KEY = "color";

		private int mId = 0;
		private String mQuery = null;

		Color(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		/**
		 * Case 15 returns TRANSPARENT, which matches its id even though it is not the sixteenth
		 * constant declared. Unknown ids give null.
		 */
		public static Color create(int id) {
			switch (id) {
			case 0:
				return Color.ANY;
			case 1:
				return Color.FULL_COLOR;
			case 2:
				return Color.BLACK_AND_WHITE;
			case 3:
				return Color.RED;
			case 4:
				return Color.ORANGE;
			case 5:
				return Color.YELLOW;
			case 6:
				return Color.GREEN;
			case 7:
				return Color.TEAL;
			case 8:
				return Color.BLUE;
			case 9:
				return Color.PURPLE;
			case 10:
				return Color.PINK;
			case 11:
				return Color.WHITE;
			case 12:
				return Color.GRAY;
			case 13:
				return Color.BLACK;
			case 14:
				return Color.BROWN;
            case 15:
                return Color.TRANSPARENT;
            }
			return null;
		}
	}

	/**
	 * Same id-to-fragment scheme as Size. ANY contributes nothing to the tbs list.
	 */
	public enum Type {
		ANY(0, ""), 
		FACE(1, "itp:face"), 
		PHOTO(2, "itp:photo"), 
		CLIPART(3, "itp:clipart"), 
		LINEART(4, "itp:lineart"), 
		ANIMATED(5, "itp:animated");

		public static final String KEY = "type";

		private int mId = 0;
		private String mQuery = null;

		Type(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		/**
		 * Ids 0 to 5 map one-to-one, and any other id returns null.
		 */
		public static Type create(int id) {
			switch (id) {
			case 0:
				return Type.ANY;
			case 1:
				return Type.FACE;
			case 2:
				return Type.PHOTO;
			case 3:
				return Type.CLIPART;
			case 4:
				return Type.LINEART;
			case 5:
				return Type.ANIMATED;
			}
			return null;
		}
	}

	/**
	 * ANY holds a null fragment instead of an empty one. This never reaches the URL, because
	 * createSearchQuery appends a LastUpdate fragment only when the value is not ANY.
	 */
	public enum LastUpdate {
		ANY(0, null), 
		DAY(1, "qdr:d"), 
		WEEK(2, "qdr:w"), 
		MONTH(3, "qdr:m"), 
		YEAR(4, "qdr:y"); 

		/**
		 * Stored under the key "period" rather than a name matching the enum, so code that reads
		 * the raw preference must use this constant.
		 */
		public static final String KEY = "period";

		private int mId = 0;
		private String mQuery = null;

		LastUpdate(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		public static LastUpdate create(int id) {
			switch (id) {
			case 0:
				return LastUpdate.ANY;
			case 1:
				return LastUpdate.DAY;
			case 2:
				return LastUpdate.WEEK;
			case 3:
				return LastUpdate.MONTH;
			case 4:
				return LastUpdate.YEAR;
			}
			return null;
		}
	}

	/**
	 * Unlike the other enums, these fragments are complete URL parameters with their own leading
	 * ampersand. createSearchQuery appends them directly to the base URL and not into the tbs
	 * list.
	 */
	public enum SafeSearch {
		OFF(0, "&safe=off"), 

		/**
		 * MODERATE keeps id 1 so that previously saved values still resolve. Its empty fragment is
		 * skipped in createSearchQuery.
		 */
		@Deprecated
		MODERATE(1, ""),

		STRICT(2, "&safe=active");

		public static final String KEY = "safe_search";

		private int mId = 0;
		private String mQuery = null;

		SafeSearch(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		/**
		 * Searches values() linearly for a matching id rather than using a switch. Adding a
		 * constant is enough for it to resolve, and an unmatched id returns null.
		 */
		public static SafeSearch create(int id) {
			for (SafeSearch obj : SafeSearch.values()) {
				if (obj.getId() == id) {
					return obj;
				}
			}
			return null;
		}
	}

	/**
	 * Same scheme as Size: ANY is left out and the other fragments go into the tbs list.
	 */
	public enum AspectRatio {
		ANY(0, ""), 
		TALL(1, "iar:t"), 
		SQUARE(2, "iar:s"), 
		WIDE(3, "iar:w"), 
		PANORAMIC(4, "iar:xw");

		public static final String KEY = "aspect_ratio";

		private int mId = 0;
		private String mQuery = null;

		AspectRatio(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		/**
		 * Ids 0 to 4 are recognised, and any other id returns null.
		 */
		public static AspectRatio create(int id) {
			switch (id) {
			case 0:
				return AspectRatio.ANY;
			case 1:
				return AspectRatio.TALL;
			case 2:
				return AspectRatio.SQUARE;
			case 3:
				return AspectRatio.WIDE;
			case 4:
				return AspectRatio.PANORAMIC;
			}
			return null;
		}
	}

	/**
	 * Same scheme again. ANY means no file-type restriction is added to the URL.
	 */
	public enum FileType {
		ANY(0, ""), 
		JPG(1, "ift:jpg"), 
		GIF(2, "ift:gif"), 
		PNG(3, "ift:png"), 
		BMP(4, "ift:bmp"), 
		SVG(5, "ift:svg"), 
		WEBP(6, "ift:webp"), 
		ICO(7, "ift:ico");

		public static final String KEY = "file_type";

		private int mId = 0;
		private String mQuery = null;

		FileType(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}

		/**
		 * Ids 0 to 7 are recognised, and any other id returns null.
		 */
		public static FileType create(int id) {
			switch (id) {
			case 0:
				return FileType.ANY;
			case 1:
				return FileType.JPG;
			case 2:
				return FileType.GIF;
			case 3:
				return FileType.PNG;
			case 4:
				return FileType.BMP;
			case 5:
				return FileType.SVG;
			case 6:
				return FileType.WEBP;
			case 7:
				return FileType.ICO;
			}
			return null;
		}
	}

	/**
	 * Holders for the preference key of a plain string or int value that has no enum of its own.
	 * The key strings are the stored names, so editing one orphans whatever was saved under the
	 * old name.
	 */
	public static class Query {
		public static final String KEY = "search_query";
	}

	public static class SimilarImagePrefix {
		public static final String KEY = "similar_image_prefix";
	}

	public static class SimilarImageId {
		public static final String KEY = "similar_image_id";
	}

	public static class SearchByImageSimg {
		public static final String KEY = "search_by_iamge_simg";
	}

	/**
	 * Holds the result offset that createSearchQuery writes as start and also uses to derive ijn.
	 */
	public static class Start {
		public static final String KEY = "search_start";
	}

	public static class Ei {
		public static final String KEY = "ei";
	}

	public static class Host {
		public static final String KEY = "host";
	}

	/**
	 * Private, so the class only serves as a namespace for its nested types and static helpers.
	 */
	private SearchSettingsUtils() {
	}

	/**
	 * Falls back to ANY's id when nothing has been stored yet. A stored id that Size.create does
	 * not know comes back as null.
	 */
	public static Size getSize(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int size = prefs.getInt(Size.KEY, Size.ANY.getId());
		return Size.create(size);
	}

	/**
	 * Stores only size.getId(), so a null argument fails at that call before anything is written.
	 */
	public static void setSize(Context context, Size size) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Size.KEY, size.getId());
		// Hands the edit to the support-library helper, which applies or commits the change
		// depending on what the platform offers.
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Same default-then-create path as getSize, keyed by Color.KEY.
	 */
	public static Color getColor(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int color = prefs.getInt(Color.KEY, Color.ANY.getId());
		return Color.create(color);
	}

	public static void setColor(Context context, Color color) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Color.KEY, color.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Defaults to Type.ANY when the key is absent.
	 */
	public static Type getType(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int type = prefs.getInt(Type.KEY, Type.ANY.getId());
		return Type.create(type);
	}

	public static void setType(Context context, Type type) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Type.KEY, type.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Defaults to LastUpdate.ANY, whose fragment is null. Callers that use getQuery() on the
	 * result need to handle that.
	 */
	public static LastUpdate getLastUpdate(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int update = prefs.getInt(LastUpdate.KEY, LastUpdate.ANY.getId());
		return LastUpdate.create(update);
	}

	public static void setLastUpdate(Context context, LastUpdate update) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(LastUpdate.KEY, update.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Defaults to AspectRatio.ANY when the key is absent.
	 */
	public static AspectRatio getAspectRatio(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int ratio = prefs.getInt(AspectRatio.KEY, AspectRatio.ANY.getId());
		return AspectRatio.create(ratio);
	}

	public static void setAspectRatio(Context context, AspectRatio ratio) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(AspectRatio.KEY, ratio.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Defaults to FileType.ANY when the key is absent.
	 */
	public static FileType getFileType(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int type = prefs.getInt(FileType.KEY, FileType.ANY.getId());
		return FileType.create(type);
	}

	public static void setFileType(Context context, FileType type) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(FileType.KEY, type.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Unlike every other filter, the default here is STRICT, so a fresh install sends the strict
	 * safe-search parameter.
	 */
	public static SafeSearch getSafeSearchOn(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		int safeSearch = prefs.getInt(SafeSearch.KEY, SafeSearch.STRICT.getId());
		return SafeSearch.create(safeSearch);
	}

	public static void setSafeSearch(Context context, SafeSearch safeSearch) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(SafeSearch.KEY, safeSearch.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * The only getter that checks its Context. With a null context it returns null instead of
	 * touching preferences.
	 */
	public static String getQuery(Context context) {
		if (context == null)
			return null;

		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		String query = prefs.getString(Query.KEY, null);
		return query;
	}

	/**
	 * Starting a new text search also resets the offset to 0 and clears ei, the similar-image pair
	 * and the by-image value. Without this, stale by-image options would be appended to the new
	 * query's tbs list.
	 */
	public static void setQuery(Context context, String query) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(Query.KEY, query);
		editor.putInt(Start.KEY, 0);
		editor.putString(Ei.KEY, null);

		editor.putString(SimilarImagePrefix.KEY, null);
		editor.putString(SimilarImageId.KEY, null);

		editor.putString(SearchByImageSimg.KEY, null);

		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Resets paging and ei but leaves any search-by-image value in place. createSearchQuery still
	 * prefers this prefix and id pair whenever both are non-null.
	 */
	public static void setSimilarImageId(Context context, String prefix, String similarId) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Start.KEY, 0);
		editor.putString(Ei.KEY, null);
		editor.putString(SimilarImagePrefix.KEY, prefix);
		editor.putString(SimilarImageId.KEY, similarId);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	public static String getSimilarImagePrefix(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		String prefix = prefs.getString(SimilarImagePrefix.KEY, null);
		return prefix;
	}

	/**
	 * Writes only the prefix and leaves paging and the similar id untouched.
	 */
	public static void setSimilarImagePrefix(Context context, String prefix) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(SimilarImagePrefix.KEY, prefix);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Reads the current offset, adds addToCounter and writes the sum back. For example, a stored 0
	 * plus 100 becomes 100, which createSearchQuery then sends as start=100 and ijn=1.
	 */
	public static void next(Context context, int addToCounter) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

		int counter = prefs.getInt(Start.KEY, 0);
		counter += addToCounter;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Start.KEY, counter);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * The stored ei is appended together with csl=1 in createSearchQuery. setQuery,
	 * setSimilarImageId and setSearchByImageSimg each clear it.
	 */
	public static void setEi(Context context, String ei) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(Ei.KEY, ei);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * A null host makes both URL builders fall back to their hard-coded default host.
	 */
	public static void setHost(Context context, String host) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(Host.KEY, host);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	/**
	 * Resets paging and ei like setSimilarImageId but does not clear the similar pair. The pair
	 * therefore still wins in createSearchQuery when both parts are set.
	 */
	public static void setSearchByImageSimg(Context context, String simg) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Start.KEY, 0);
		editor.putString(Ei.KEY, null);
		editor.putString(SearchByImageSimg.KEY, simg);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

	public static String getSearchByImageSimg(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		String simg = prefs.getString(SearchByImageSimg.KEY, null);
		return simg;
	}

	/**
	 * Builds a search-by-image URL from the stored host, or the default host when none is saved.
	 * imageLocationUrl is appended unchanged, with no encoding.
	 */
	public static String createSimilarImageQuery(Context context, String imageLocationUrl) {

		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		String host = prefs.getString(Host.KEY, null);
		// Taken from the device locale on each call and sent as the hl parameter.
		String lang = Locale.getDefault().getLanguage();

		StringBuilder builder = new StringBuilder();

		if (host == null) {
			builder.append("https://www.google.com/searchbyimage?image_url=");
		} else {
			builder.append("https://");
			builder.append(host);
			builder.append("/searchbyimage?image_url=");
		}

		builder.append(imageLocationUrl);

		if (lang != null) {
			builder.append("&hl=");
			builder.append(lang);
		}

		return builder.toString();
	}

	/**
	 * Reads every filter, the query, the similar-image and by-image state, the offset, ei and host
	 * in one pass. It then builds a single image-search URL in a fixed parameter order.
	 */
	public static String createSearchQuery(Context context) {

		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		Size size = Size.create(prefs.getInt(Size.KEY, Size.ANY.getId()));
		Color color = Color.create(prefs.getInt(Color.KEY, Color.ANY.getId()));
		Type type = Type.create(prefs.getInt(Type.KEY, Type.ANY.getId()));
		LastUpdate update =
                LastUpdate.create(prefs.getInt(LastUpdate.KEY, LastUpdate.ANY.getId()));
		AspectRatio ratio =
                AspectRatio.create(prefs.getInt(AspectRatio.KEY, AspectRatio.ANY.getId()));
		FileType fileType =
                FileType.create(prefs.getInt(FileType.KEY, FileType.ANY.getId()));
		SafeSearch safeSearch = SafeSearch.create(
				prefs.getInt(SafeSearch.KEY, SafeSearch.STRICT.getId()));
		String query = prefs.getString(Query.KEY, null);
		String prefix = prefs.getString(SimilarImagePrefix.KEY, null);
		String similarId = prefs.getString(SimilarImageId.KEY, null);
		String simg = prefs.getString(SearchByImageSimg.KEY, null);
		int start = prefs.getInt(Start.KEY, 0);
		String ei = prefs.getString(Ei.KEY, null);
		String host = prefs.getString(Host.KEY, null);
		String lang = Locale.getDefault().getLanguage();

		StringBuilder builder = new StringBuilder();

		if (host == null)
			builder.append("https://www.google.com/search?tbm=isch");
		else {
			builder.append("https://");
			builder.append(host);
			builder.append("/search?tbm=isch");
		}

		// Only the text query is passed through Utils.encode. Host, language, ei and the tbs
		// fragments are appended as stored.
		if (query != null) {
			builder.append("&q=");
			builder.append(Utils.encode(query));
		}

		if (lang != null) {
			builder.append("&hl=");
			builder.append(lang);
		}

		// OFF and STRICT append their full parameter here, and MODERATE adds nothing.
		if (safeSearch != SafeSearch.MODERATE)
			builder.append(safeSearch.getQuery());

		// Collects the filter fragments separately so that initOptions can tell the first fragment
		// from later ones. The order of the blocks below sets their order inside tbs.
		StringBuilder options = new StringBuilder();

		// Time range goes first. For example, DAY followed by LARGE size yields tbs=qdr:d,isz:l.
		if (update != LastUpdate.ANY) {
			initOptions(options);
			options.append(update.getQuery());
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

		if (ratio != AspectRatio.ANY) {
			initOptions(options);
			options.append(ratio.getQuery());
		}

		if (fileType != FileType.ANY) {
			initOptions(options);
			options.append(fileType.getQuery());
		}

		// The similar-image pair is joined into one fragment as prefix plus id. simg is used only
		// when either part of the pair is null, so the two are never combined.
		if (prefix != null && similarId != null) {
			initOptions(options);
			options.append(prefix + similarId);
		} else if (simg != null) {
			initOptions(options);
			options.append(simg);
		}

		// tbs is added only when at least one fragment was collected, because initOptions writes
		// the parameter name together with the first fragment.
		if (options.length() > 0)
			builder.append(options);

		builder.append("&start=");
		builder.append(String.valueOf(start));

		// ijn is the offset divided by 100 and rounded up. Offset 0 gives 0, 1 to 100 give 1, and
		// 101 gives 2.
		builder.append("&ijn=");
		builder.append(String.valueOf((start + 99) / 100));

		if (ei != null) {
			builder.append("&ei=");
			builder.append(ei);
			builder.append("&csl=1");
		}

		builder.append("&site=imghp");

		return builder.toString();
	}

	/**
	 * Writes the tbs parameter name before the first fragment and a comma before each later one.
	 * It must be called right before every append to options.
	 */
	private static void initOptions(StringBuilder options) {
		if (options.length() == 0) {
			options.append("&tbs=");
		} else {
			options.append(",");
		}
	}

	/**
	 * Checks only the six tbs filters. Safe search, the query and paging are ignored, so a
	 * non-default safe-search setting still counts as default here.
	 */
	public static boolean isDefault(Context context) {
		SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
		// Unknown stored ids make create return null, which is not equal to ANY, so such a value
		// makes this return false.
		return Size.create(prefs.getInt(Size.KEY, Size.ANY.getId())) == Size.ANY
				&& Color.create(prefs.getInt(Color.KEY, Color.ANY.getId())) == Color.ANY
				&& Type.create(prefs.getInt(Type.KEY, Type.ANY.getId())) == Type.ANY
				&& LastUpdate.create(prefs.getInt(LastUpdate.KEY, LastUpdate.ANY.getId())) == LastUpdate.ANY
				&& AspectRatio.create(prefs.getInt(AspectRatio.KEY, AspectRatio.ANY.getId())) == AspectRatio.ANY
				&& FileType.create(prefs.getInt(FileType.KEY, FileType.ANY.getId())) == FileType.ANY;
	}

	/**
	 * Resets the same six filters that isDefault checks, in a single edit. Safe search, the query,
	 * paging, ei and host keep their stored values.
	 */
	public static void setDefault(Context context) {
		SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Size.KEY, Size.ANY.getId());
		editor.putInt(Color.KEY, Color.ANY.getId());
		editor.putInt(Type.KEY, Type.ANY.getId());
		editor.putInt(LastUpdate.KEY, LastUpdate.ANY.getId());
		editor.putInt(AspectRatio.KEY, AspectRatio.ANY.getId());
		editor.putInt(FileType.KEY, FileType.ANY.getId());
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
	}

}
