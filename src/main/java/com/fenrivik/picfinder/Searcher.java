/*
 * Keeps image search settings in one lazily built shared instance and turns them into a search
 * URL. Filter choices are loaded from the default SharedPreferences when the instance is built or
 * initialize() runs. Each filter setter maps an Android string resource id to an enum constant,
 * saves its id under the same key and rewinds paging to zero. Query, site, similar-image ids,
 * paging and ei live only in memory. addCount() advances the start offset and sets the more flag,
 * and the next createUrl() clears that flag again.
 */
package com.fenrivik.picfinder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrivik.picfinder.lazy.Utils;

import java.io.Serializable;
import java.util.Locale;

public class Searcher implements Serializable {
	private static final long serialVersionUID = -1178287626044818926L;

	/**
	 * Shared instance made by create(Context). Because it is static, it is not part of any
	 * serialized Searcher.
	 */
	private static Searcher mInstance = null;

	/**
	 * Marked transient, so serialization skips it. Only the constructor sets it, and initialize()
	 * and every filter setter use it.
	 */
	private transient SharedPreferences	mPref = null;

	private String	mQuery = null;
	private String	mLang = null;
	private String	mSite = null;
	/**
	 * Result offset sent as start. Query, site and filter changes reset it to zero, and addCount()
	 * advances it.
	 */
	private int		mStart = 0;
	/**
	 * Set by addCount() and cleared by createUrl(), so hasMore() is true only between those two
	 * calls.
	 */
	private	boolean	mMore = false;

	/**
	 * Similar-image ids. The setters keep at most one of the pair non-null, and createUrl() sends
	 * that one in place of all filters.
	 */
	private String		mSimg = null;
	private String		mSimgmore = null;
	/**
	 * These defaults only last until the constructor overwrites every filter from preferences.
	 */
	private SafeSearch	mSafeSearch = SafeSearch.STRICT;
	private LastUpdate	mLastUpdate = LastUpdate.ANY;
	private Size		mSize = Size.ANY;
	private Type		mType = Type.ANY;
	private Color		mColor = Color.ANY;
	private AspectRatio	mAspect = AspectRatio.ANY;
	private FileType	mFileType = FileType.ANY;

	/**
	 * Public and never reset here, not even by initialize(). When it is non-null, createUrl()
	 * appends it together with csl=1.
	 */
	public String	ei = null;

	/**
	 * Each filter enum pairs an id, which is stored in preferences, with the fragment it adds to
	 * the URL. OFF and STRICT fragments carry their own leading ampersand because they become a
	 * separate parameter rather than a tbs option.
	 */
	public enum SafeSearch {
		OFF		(0, "&safe=off"),
		MODERATE(1, ""),
		STRICT	(2, "&safe=active");

		/**
		 * Linear search over values(). It returns null for an id that no constant carries, such as
		 * 3.
		 */
		public static SafeSearch create(int id) {
			for ( SafeSearch value : values() ) if ( value.getId() == id ) return value;
			return null;
		}

		private int mId = 0;
		private String mQuery = null;

		private SafeSearch(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId; };

		public String getQuery() {
			return mQuery;
		}
	};

	/**
	 * ANY has a null fragment. createUrl() only reads fragments of non-ANY values, so that null is
	 * never appended.
	 */
	public enum LastUpdate {
		ANY		(0, null	 ),
		DAY		(1, "qdr:d"  ),
		WEEK	(2, "qdr:w"  ),
		MONTH	(3, "qdr:m"  ),
		YEAR	(4, "qdr:y"  );

		/**
		 * Ids 0 to 4 map in declaration order, and any other id returns null.
		 */
		public static LastUpdate create(int id) {
			switch (id) {
				case  0: return ANY;
				case  1: return DAY;
				case  2: return WEEK;
				case  3: return MONTH;
				case  4: return YEAR;
				default: return null;
			}
		}

		private int mId = 0;
		private String mQuery = null;

		private LastUpdate(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}
	}

	/**
	 * The LT_ constants share the isz:lt prefix and add an islt bound, so each one puts two
	 * comma-separated options into tbs.
	 */
	public enum Size {
		ANY		(0, ""	 	),
		LARGE	(1, "isz:l" ),
		MEDIUM	(2, "isz:m" ),
		ICON	(3, "isz:i" ),
		LT_QSVGA(4, "isz:lt,islt:qsvga"),
		LT_VGA	(5, "isz:lt,islt:vga" ),
		LT_SVGA	(6, "isz:lt,islt:svga"),
		LT_XVGA	(7, "isz:lt,islt:xga" ),
		LT_2MP	(8, "isz:lt,islt:2mp" ),
		LT_4MP	(9, "isz:lt,islt:4mp" ),
		LT_6MP	(10,"isz:lt,islt:6mp" ),
		LT_8MP	(11,"isz:lt,islt:8mp" ),
		LT_10MP	(12,"isz:lt,islt:10mp"),
		LT_12MP	(13,"isz:lt,islt:12mp"),
		LT_15MP	(14,"isz:lt,islt:15mp"),
		LT_20MP	(15,"isz:lt,islt:20mp"),
		LT_40MP	(16,"isz:lt,islt:40mp"),
		LT_70MP	(17,"isz:lt,islt:70mp");

		/**
		 * Ids 0 to 17 map in declaration order, and anything else returns null.
		 */
		public static Size create(int id) {
			switch (id) {
				case  0: return ANY;
				case  1: return LARGE;
				case  2: return MEDIUM;
				case  3: return ICON;
				case  4: return LT_QSVGA;
				case  5: return LT_VGA;
				case  6: return LT_SVGA;
				case  7: return LT_XVGA;
				case  8: return LT_2MP;
				case  9: return LT_4MP;
				case 10: return LT_6MP;
				case 11: return LT_8MP;
				case 12: return LT_10MP;
				case 13: return LT_12MP;
				case 14: return LT_15MP;
				case 15: return LT_20MP;
				case 16: return LT_40MP;
				case 17: return LT_70MP;
				default: return null;
			}
		}

		private int mId = 0;
		private String mQuery = null;

		private Size(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}
	}

	public enum Type {
		ANY		(0, "")		  ,
		FACE	(1, "itp:face"),
		PHOTO	(2, "itp:photo"),
		CLIPART	(3, "itp:clipart"),
		LINEART	(4, "itp:lineart"),
		ANIMATED(5, "itp:animated");

		/**
		 * Ids 0 to 5 map in declaration order, and anything else returns null.
		 */
		public static Type create(int id) {
			switch (id) {
				case  0: return ANY;
				case  1: return FACE;
				case  2: return PHOTO;
				case  3: return CLIPART;
				case  4: return LINEART;
				case  5: return ANIMATED;
				default: return null;
			}
		}

		private int mId = 0;
		private String mQuery = null;

		private Type(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}
	}

	public enum Color {
		ANY				(0 , ""),
		FULL_COLOR		(1 , "ic:color"),
		BLACK_AND_WHITE	(2 , "ic:gray"),
		/**
		 * Specific colours send ic:specific plus an isc name, which is two tbs entries inside one
		 * fragment.
		 */
		RED				(3 , "ic:specific,isc:red"),
		ORANGE			(4 , "ic:specific,isc:orange"),
		YELLOW			(5 , "ic:specific,isc:yellow"),
		GREEN			(6 , "ic:specific,isc:green"),
		TEAL			(7 , "ic:specific,isc:teal"),
		BLUE			(8 , "ic:specific,isc:blue"),
		PURPLE			(9 , "ic:specific,isc:purple"),
		PINK			(10, "ic:specific,isc:pink"),
		WHITE			(11, "ic:specific,isc:white"),
		GRAY			(12, "ic:specific,isc:gray"),
		BLACK			(13, "ic:specific,isc:black"),
		BROWN			(14, "ic:specific,isc:brown");

		/**
		 * Ids 0 to 14 map in declaration order, and anything else returns null.
		 */
		public static Color create(int id) {
			switch (id) {
				case  0: return ANY;
				case  1: return FULL_COLOR;
				case  2: return BLACK_AND_WHITE;
				case  3: return RED;
				case  4: return ORANGE;
				case  5: return YELLOW;
				case  6: return GREEN;
				case  7: return TEAL;
				case  8: return BLUE;
				case  9: return PURPLE;
				case 10: return PINK;
				case 11: return WHITE;
				case 12: return GRAY;
				case 13: return BLACK;
				case 14: return BROWN;
				default: return null;
			}
		}

		private int mId = 0;
		private String mQuery = null;

		private Color(int id, String query) {
			mId = id;
			mQuery = query;
		}

		public int getId() {
			return mId;
		}

		public String getQuery() {
			return mQuery;
		}
	}

	public enum AspectRatio {
		ANY			(0, ""),
		TALL		(1, "iar:t"),
		SQUARE		(2, "iar:s"),
		WIDE		(3, "iar:w"),
		PANORAMIC	(4, "iar:xw");

		/**
		 * Ids 0 to 4 map in declaration order, and anything else returns null.
		 */
		public static AspectRatio create(int id) {
			switch (id) {
				case 0: return ANY;
				case 1: return TALL;
				case 2: return SQUARE;
				case 3: return WIDE;
				case 4: return PANORAMIC;
				default: return null;
			}
		}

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
	}

	public enum FileType {
		ANY	(0, ""),
		JPG	(1, "ift:jpg"),
		GIF	(2, "ift:gif"),
		PNG	(3, "ift:png"),
		BMP	(4, "ift:bmp"),
		SVG	(5, "ift:svg"),
		WEBP(6, "ift:webp"),
		ICO	(7, "ift:ico");

		/**
		 * Ids 0 to 7 map in declaration order, and anything else returns null.
		 */
		public static FileType create(int id) {
			switch (id) {
				case 0: return ANY;
				case 1: return JPG;
				case 2: return GIF;
				case 3: return PNG;
				case 4: return BMP;
				case 5: return SVG;
				case 6: return WEBP;
				case 7: return ICO;
				default: return null;
			}
		}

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
	}

	/**
	 * Private, so instances come only from create(Context). Each filter reads its int id from the
	 * default preferences, falling back to STRICT for safe search and ANY for the rest. A stored
	 * id that no constant carries leaves that filter null.
	 */
	private Searcher(Context context) {
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mSafeSearch		= SafeSearch.create(mPref.getInt("safe_search", SafeSearch.STRICT.getId()));
		mLastUpdate		= LastUpdate.create(mPref.getInt("period", LastUpdate.ANY.getId()));
		mSize			= Size.create(mPref.getInt("size", Size.ANY.getId()));
		mType			= Type.create(mPref.getInt("type", Type.ANY.getId()));
		mColor			= Color.create(mPref.getInt("color", Color.ANY.getId()));
		mAspect			= AspectRatio.create(mPref.getInt("aspect_ratio", AspectRatio.ANY.getId()));
		mFileType		= FileType.create(mPref.getInt("file_type", FileType.ANY.getId()));
	}

	/**
	 * True only when safe search is MODERATE, every other filter is ANY and no site is set. With
	 * nothing stored, the constructor picks STRICT, so a fresh instance reports false until
	 * MODERATE is chosen.
	 */
	public boolean isDefault() {
		if ( mSafeSearch 	!= SafeSearch.MODERATE
			 ||	mLastUpdate !=    LastUpdate.ANY
			 || mSize		!=		   Size.ANY
			 || mType       !=			Type.ANY
			 || mColor      !=		   Color.ANY
			 || mAspect     !=      AspectRatio.ANY
			 || mFileType   !=        FileType.ANY
			 || mSite != null
		   ) return false;
		else return true;
	}

	/**
	 * Builds the instance on the first call only, using that call's context for preferences and
	 * the device locale's language code for hl. Later calls return the same object and ignore
	 * their context.
	 */
	static public Searcher create(Context context) {
		if ( mInstance == null ) {
			mInstance = new Searcher(context);
			mInstance.setLang(Locale.getDefault().getLanguage());
		}
		return mInstance;
	}

	/**
	 * Reloads the filters exactly as the constructor does and clears query, site, similar-image
	 * ids, offset and the more flag. mLang and ei keep their values.
	 */
	public void initialize() {
		mSafeSearch		= SafeSearch.create(mPref.getInt("safe_search", SafeSearch.STRICT.getId()));
		mLastUpdate		= LastUpdate.create(mPref.getInt("period", LastUpdate.ANY.getId()));
		mSize			= Size.create(mPref.getInt("size", Size.ANY.getId()));
		mType			= Type.create(mPref.getInt("type", Type.ANY.getId()));
		mColor			= Color.create(mPref.getInt("color", Color.ANY.getId()));
		mAspect			= AspectRatio.create(mPref.getInt("aspect_ratio", AspectRatio.ANY.getId()));
		mFileType		= FileType.create(mPref.getInt("file_type", FileType.ANY.getId()));

		mQuery		= null;
		mSite		= null;
		mSimg		= null;
		mSimgmore	= null;
		mStart		= 0;
		mMore		= false;
	}

	/**
	 * A new query drops both similar-image ids and rewinds to the first page. Site, filters and
	 * the more flag are left as they are.
	 */
	public void setQuery(String query) {
		mQuery	= query;
		mSimg	= null;
		mSimgmore	= null;
		mStart	= 0;
	}

	public String getQuery() {
		return mQuery;
	}

	/**
	 * Setting one similar-image id clears the other, so createUrl() sends at most one simg option.
	 */
	public void setSimilarImageId(String simg_id) {
		mSimg		= simg_id;
		mSimgmore	= null;
		mStart		= 0;
	}

	public void setMoreSizeImageId(String simg_id) {
		mSimgmore	= simg_id;
		mSimg		= null;
		mStart		= 0;
	}

	/**
	 * False for null and for the empty string.
	 */
	public boolean hasQuery() {
		if (mQuery != null && mQuery.length() != 0) return true;
		return false;
	}

	public boolean setSite(String site) {
		boolean result = false;
		// This compares references, so an equal but separate string still counts as a change. A
		// change of site starts again from the first page, as the other filters do.
		if (mSite != site) {
			mSite = site;
			mStart = 0;
			result = true;
		}
		return result;
	}

	public String getSite() {
		return mSite;
	}

	public void setLang(String lang) {
		mLang = lang;
	}

	/**
	 * Takes an Android string resource id, not an enum id. Only a value that differs from the
	 * current one is saved and rewinds paging, and the return value tells the caller whether
	 * anything changed.
	 */
	public boolean setSafeSearch(int safeSearchId) {
		boolean result = false;
		SafeSearch temp = null;

		switch ( safeSearchId ) {
			case R.string.safe_search_off:		temp = SafeSearch.OFF; break;
			case R.string.safe_search_moderate:	temp = SafeSearch.MODERATE; break;
			case R.string.safe_search_strict:	temp = SafeSearch.STRICT; break;
		}
		if ( mSafeSearch != temp ) {
			mSafeSearch = temp;
			SharedPreferences.Editor editor = mPref.edit();
			// Stores ordinal() where the other setters store getId(). For SafeSearch the two agree
			// (OFF 0, MODERATE 1, STRICT 2), so the constructor's create() reads the same constant
			// back.
			editor.putInt("safe_search", mSafeSearch.ordinal());
			// commit() writes synchronously before returning, so the choice survives even if the
			// process ends right after.
			editor.commit();
			// Changing a filter invalidates the current offset, so the next URL starts from the
			// first result again.
			mStart = 0;
			result = true;
		}

		return result;
	}

	public SafeSearch getSafeSearch() {
		return mSafeSearch;
	}

	/**
	 * Advances the offset by add; for example, two calls with 100 starting from 0 give 200. It
	 * also sets the flag that the next createUrl() clears.
	 */
	public void addCount(int add) {
		mStart += add;
		mMore = true;
	}

	public int getCount() {
		return mStart;
	}

	public boolean hasMore() {
		return mMore;
	}

	/**
	 * Same pattern as setSafeSearch, saved under period through getId().
	 */
	public boolean setPeriod(int periodId) {
		boolean result = false;
		LastUpdate temp = null;

		switch ( periodId ) {
			case R.string.last_update_any:	 temp = LastUpdate.ANY;	 break;
			case R.string.last_update_day:	 temp = LastUpdate.DAY;	 break;
			case R.string.last_update_week:	 temp = LastUpdate.WEEK; break;
			case R.string.last_update_month: temp = LastUpdate.MONTH; break;
			case R.string.last_update_year:	 temp = LastUpdate.YEAR; break;
		}
		if ( mLastUpdate != temp ) {
			mLastUpdate = temp;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("period", mLastUpdate.getId());
			editor.commit();
			mStart = 0;
			result = true;
		}

		return result;
	}

	public LastUpdate getPeriod() {
		return mLastUpdate;
	}

	/**
	 * Same pattern, saved under size. Note that size_lt_xga maps to LT_XVGA.
	 */
	public boolean setSize(int sizeId) {
		boolean result = false;
		Size temp = null;

		switch ( sizeId ) {
			case R.string.size_any:			temp = Size.ANY; break;
			case R.string.size_large:		temp = Size.LARGE; break;
			case R.string.size_medium:		temp = Size.MEDIUM; break;
			case R.string.size_icon:		temp = Size.ICON; break;
			case R.string.size_lt_qsvga:	temp = Size.LT_QSVGA; break;
			case R.string.size_lt_vga:		temp = Size.LT_VGA; break;
			case R.string.size_lt_svga:		temp = Size.LT_SVGA; break;
			case R.string.size_lt_xga:		temp = Size.LT_XVGA; break;
			case R.string.size_lt_2mp:		temp = Size.LT_2MP; break;
			case R.string.size_lt_4mp:		temp = Size.LT_4MP; break;
			case R.string.size_lt_6mp:		temp = Size.LT_6MP; break;
			case R.string.size_lt_8mp:		temp = Size.LT_8MP; break;
			case R.string.size_lt_10mp:		temp = Size.LT_10MP; break;
			case R.string.size_lt_12mp:		temp = Size.LT_12MP; break;
			case R.string.size_lt_15mp:		temp = Size.LT_15MP; break;
			case R.string.size_lt_20mp:		temp = Size.LT_20MP; break;
			case R.string.size_lt_40mp:		temp = Size.LT_40MP; break;
			case R.string.size_lt_70mp:		temp = Size.LT_70MP; break;
		}
		if ( mSize != temp ) {
			mSize = temp;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("size", mSize.getId());
			editor.commit();
			mStart = 0;
			result = true;
		}

		return result;
	}

	public Size getSize() {
		return mSize;
	}

	/**
	 * Same pattern, saved under type.
	 */
	public boolean setType(int typeId) {
		boolean result = false;
		Type temp = null;

		switch ( typeId ) {
			case R.string.type_any:			temp = Type.ANY; break;
			case R.string.type_face:		temp = Type.FACE; break;
			case R.string.type_photo:		temp = Type.PHOTO; break;
			case R.string.type_clipart:		temp = Type.CLIPART; break;
			case R.string.type_lineart:		temp = Type.LINEART; break;
			case R.string.type_animated:	temp = Type.ANIMATED; break;
		}
		if ( mType != temp ) {
			mType = temp;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("type", mType.getId());
			editor.commit();
			mStart = 0;
			result = true;
		}
		return result;
	}

	public Type getType() {
		return mType;
	}

	/**
	 * Same pattern, saved under color.
	 */
	public boolean setColor(int colorId) {
		boolean result = false;
		Color temp = null;

		switch ( colorId ) {
			case R.string.color_any:				temp = Color.ANY; break;
			case R.string.color_full_color:			temp = Color.FULL_COLOR; break;
			case R.string.color_black_and_white:	temp = Color.BLACK_AND_WHITE; break;
			case R.string.color_red:				temp = Color.RED; break;
			case R.string.color_orange:				temp = Color.ORANGE; break;
			case R.string.color_yellow:				temp = Color.YELLOW; break;
			case R.string.color_green:				temp = Color.GREEN; break;
			case R.string.color_teal:				temp = Color.TEAL; break;
			case R.string.color_blue:				temp = Color.BLUE; break;
			case R.string.color_purple:				temp = Color.PURPLE; break;
			case R.string.color_pink:				temp = Color.PINK; break;
			case R.string.color_white:				temp = Color.WHITE; break;
			case R.string.color_gray:				temp = Color.GRAY; break;
			case R.string.color_black:				temp = Color.BLACK; break;
			case R.string.color_brown:				temp = Color.BROWN; break;
		}
		if ( mColor != temp ) {
			mColor = temp;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("color", mColor.getId());
			editor.commit();
			mStart = 0;
			result = true;
		}

		return result;
	}

	public Color getColor() {
		return mColor;
	}

	/**
	 * Same pattern, saved under aspect_ratio.
	 */
	public boolean setAspectRatio(int aspectId) {
		boolean result = false;
		AspectRatio temp = null;

		switch ( aspectId ) {
			case R.string.aspect_any:			temp = AspectRatio.ANY; break;
			case R.string.aspect_tall:			temp = AspectRatio.TALL; break;
			case R.string.aspect_square:		temp = AspectRatio.SQUARE; break;
			case R.string.aspect_wide:			temp = AspectRatio.WIDE; break;
			case R.string.aspect_panoramic:		temp = AspectRatio.PANORAMIC; break;
		}
		if ( mAspect != temp ) {
			mAspect = temp;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("aspect_ratio", mAspect.getId());
			editor.commit();
			mStart = 0;
			result = true;
		}

		return result;
	}

	public AspectRatio getAspectRatio() {
		return mAspect;
	}

	/**
	 * Same pattern, saved under file_type.
	 */
	public boolean setFileType(int fileTypeId) {
		boolean result = false;
		FileType temp = null;

		switch ( fileTypeId ) {
			case R.string.file_type_any:	temp = FileType.ANY; break;
			case R.string.file_type_jpg:	temp = FileType.JPG; break;
			case R.string.file_type_gif:	temp = FileType.GIF; break;
			case R.string.file_type_png:	temp = FileType.PNG; break;
			case R.string.file_type_bmp:	temp = FileType.BMP; break;
			case R.string.file_type_svg:	temp = FileType.SVG; break;
			case R.string.file_type_webp:	temp = FileType.WEBP; break;
			case R.string.file_type_ico:	temp = FileType.ICO; break;
		}
		if ( mFileType != temp ) {
			mFileType = temp;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putInt("file_type", mFileType.getId());
			editor.commit();
			mStart = 0;
			result = true;
		}

		return result;
	}

	public FileType getFileType() {
		return mFileType;
	}

	/**
	 * Builds the request from current state in a fixed order: the base image search, then q, hl,
	 * safe, as_sitesearch, one tbs parameter, start and ijn, ei, and finally site=imghp. As a side
	 * effect it clears mMore.
	 */
	public String createUrl() {
		StringBuilder builder = new StringBuilder("https://www.google.com/search?tbm=isch");
		// Only the query goes through Utils.encode; language and site are appended exactly as
		// given.
		if (mQuery != null) builder.append("&q=").append(Utils.encode(mQuery));
		if (mLang  != null) builder.append("&hl=").append(mLang);
		// MODERATE is skipped, and its fragment is empty anyway.
		if (mSafeSearch != SafeSearch.MODERATE) builder.append(mSafeSearch.getQuery());
		if (mSite  != null) builder.append("&as_sitesearch=").append(mSite);

		StringBuilder op = new StringBuilder();
		// A similar-image id replaces every filter. mSimg wins when both are set, although the
		// setters keep only one.
		if (mSimg != null) {
			appendOptionSeparator(op);
			op.append("simg:CAE" + mSimg);
		} else if (mSimgmore != null) {
			appendOptionSeparator(op);
			op.append("simg:CAQ" + mSimgmore);
		} else {
			// Filters are joined in this order; for example, DAY then LARGE gives
			// &tbs=qdr:d,isz:l.
			if (mLastUpdate != LastUpdate.ANY) {
				appendOptionSeparator(op);
				op.append( mLastUpdate.getQuery() );
			}
			if (mSize != Size.ANY) {
				appendOptionSeparator(op);
				op.append( mSize.getQuery() );
			}
			if (mType != Type.ANY) {
				appendOptionSeparator(op);
				op.append( mType.getQuery() );
			}
			if (mColor != Color.ANY) {
				appendOptionSeparator(op);
				op.append( mColor.getQuery() );
			}
			if (mAspect != AspectRatio.ANY) {
				appendOptionSeparator(op);
				op.append( mAspect.getQuery() );
			}
			if (mFileType != FileType.ANY) {
				appendOptionSeparator(op);
				op.append( mFileType.getQuery() );
			}
		}
		if (op.length() > 0) builder.append(op);
		// ijn is the offset divided by 100 with integer division, so start 250 gives
		// &start=250&ijn=2. An offset of 0 sends neither parameter.
		if (mStart != 0) 	 builder.append("&start=").append(String.valueOf(mStart)).append("&ijn=").append(String.valueOf(mStart / 100));
		if (ei != null) 	 builder.append("&ei=").append(ei).append("&csl=1");
		builder.append("&site=imghp");

		// Cleared on every build, so hasMore() stays false until addCount() runs again.
		mMore = false;
		return builder.toString();
	}

	// Starts the tbs parameter on the first option, separates later ones with commas
	static private void appendOptionSeparator(StringBuilder op) {
		if ( op.length() == 0 ) op.append("&tbs=");
		else op.append(",");
	}
}
