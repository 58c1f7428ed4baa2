package com.fenrivik.picfinder.models.prefs;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.AspectRatio;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.Color;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.FileType;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.LastUpdate;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.Size;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils.Type;

/**
 * A set of helper methods for converting values between Menu IDs, 
 * String Resource IDs, and Models.
 *
 */
public class SearchSettingsConverter {
	
	/**
	 * Default constructor.
	 */
	private SearchSettingsConverter() { }
	
	/**
	 * Gets a {@link Size} menu id.
	 * 
	 * @param size - a {@link Size} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int sizeToMenuId(Size size) {
		// Size has three converters that must list the same constants.
		// menuIdToSize(sizeToMenuId(s)) returns s for every listed constant. A new constant
		// without a case here falls to the any menu id and reads back as ANY.
		int ret;
		
		// A null Size throws NullPointerException at the switch; null never reaches the ANY
		// branch.
		switch (size) {
			case LARGE:
				ret = R.id.search_filter_size_large;
				break;
			case MEDIUM:
				ret = R.id.search_filter_size_medium;
				break;
			case ICON:
				ret = R.id.search_filter_size_icon;
				break;
			case LT_QSVGA:
				ret = R.id.search_filter_size_lt_qsvga;
				break;
			case LT_VGA:
				ret = R.id.search_filter_size_lt_vga;
				break;
			case LT_SVGA:
				ret = R.id.search_filter_size_lt_svga;
				break;
			// LT_XVGA pairs with ids named lt_xga in all three Size methods, so a rename on either
			// side has to be made in each of them.
			case LT_XVGA:
				ret = R.id.search_filter_size_lt_xga;
				break;
			case LT_2MP:
				ret = R.id.search_filter_size_lt_2mp;
				break;
			case LT_4MP:
				ret = R.id.search_filter_size_lt_4mp;
				break;
			case LT_6MP:
				ret = R.id.search_filter_size_lt_6mp;
				break;
			case LT_8MP:
				ret = R.id.search_filter_size_lt_8mp;
				break;
			case LT_10MP:
				ret = R.id.search_filter_size_lt_10mp;
				break;
			case LT_12MP:
				ret = R.id.search_filter_size_lt_12mp;
				break;
			case LT_15MP:
				ret = R.id.search_filter_size_lt_15mp;
				break;
			case LT_20MP:
				ret = R.id.search_filter_size_lt_20mp;
				break;
			case LT_40MP:
				ret = R.id.search_filter_size_lt_40mp;
				break;
			case LT_70MP:
				ret = R.id.search_filter_size_lt_70mp;
				break;
			// ANY shares the default branch, so an unlisted constant is shown as the any item
			// rather than failing.
			case ANY:
			default:
				ret = R.id.search_filter_size_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link Size} string resource id.
	 * 
	 * @param size - a {@link Size} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int sizeToStringResId(Size size) {
		// The cases must match sizeToMenuId so the label shown names the same option as the
		// checked menu item.
		int ret;
		
		switch (size) {
			case LARGE:
				ret = R.string.search_filter_size_large;
				break;
			case MEDIUM:
				ret = R.string.search_filter_size_medium;
				break;
			case ICON:
				ret = R.string.search_filter_size_icon;
				break;
			case LT_QSVGA:
				ret = R.string.search_filter_size_lt_qsvga;
				break;
			case LT_VGA:
				ret = R.string.search_filter_size_lt_vga;
				break;
			case LT_SVGA:
				ret = R.string.search_filter_size_lt_svga;
				break;
			case LT_XVGA:
				ret = R.string.search_filter_size_lt_xga;
				break;
			case LT_2MP:
				ret = R.string.search_filter_size_lt_2mp;
				break;
			case LT_4MP:
				ret = R.string.search_filter_size_lt_4mp;
				break;
			case LT_6MP:
				ret = R.string.search_filter_size_lt_6mp;
				break;
			case LT_8MP:
				ret = R.string.search_filter_size_lt_8mp;
				break;
			case LT_10MP:
				ret = R.string.search_filter_size_lt_10mp;
				break;
			case LT_12MP:
				ret = R.string.search_filter_size_lt_12mp;
				break;
			case LT_15MP:
				ret = R.string.search_filter_size_lt_15mp;
				break;
			case LT_20MP:
				ret = R.string.search_filter_size_lt_20mp;
				break;
			case LT_40MP:
				ret = R.string.search_filter_size_lt_40mp;
				break;
			case LT_70MP:
				ret = R.string.search_filter_size_lt_70mp;
				break;
			case ANY:
			default:
				ret = R.string.search_filter_size_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link Size} from a menu id.
	 * 
	 * @param menuId - a {@code int} representing the resource id value
	 * 
	 * @return a {@link Size}
	 */
	public static Size menuIdToSize(int menuId) {
		Size ret;
		
		// Switching on R.id values compiles only while those ids are compile-time constants; if
		// they stop being final, every menuIdTo method needs if/else chains instead.
		switch (menuId) {
			case R.id.search_filter_size_large:
				ret = Size.LARGE;
				break;
			case R.id.search_filter_size_medium:
				ret = Size.MEDIUM;
				break;
			case R.id.search_filter_size_icon:
				ret = Size.ICON;
				break;
			case R.id.search_filter_size_lt_qsvga:
				ret = Size.LT_QSVGA;
				break;
			case R.id.search_filter_size_lt_vga:
				ret = Size.LT_VGA;
				break;
			case R.id.search_filter_size_lt_svga:
				ret = Size.LT_SVGA;
				break;
			case R.id.search_filter_size_lt_xga:
				ret = Size.LT_XVGA;
				break;
			case R.id.search_filter_size_lt_2mp:
				ret = Size.LT_2MP;
				break;
			case R.id.search_filter_size_lt_4mp:
				ret = Size.LT_4MP;
				break;
			case R.id.search_filter_size_lt_6mp:
				ret = Size.LT_6MP;
				break;
			case R.id.search_filter_size_lt_8mp:
				ret = Size.LT_8MP;
				break;
			case R.id.search_filter_size_lt_10mp:
				ret = Size.LT_10MP;
				break;
			case R.id.search_filter_size_lt_12mp:
				ret = Size.LT_12MP;
				break;
			case R.id.search_filter_size_lt_15mp:
				ret = Size.LT_15MP;
				break;
			case R.id.search_filter_size_lt_20mp:
				ret = Size.LT_20MP;
				break;
			case R.id.search_filter_size_lt_40mp:
				ret = Size.LT_40MP;
				break;
			case R.id.search_filter_size_lt_70mp:
				ret = Size.LT_70MP;
				break;
			// Any id outside the size group, including ids from other filter menus, yields
			// Size.ANY. Callers cannot tell a stray id from the any item.
			case R.id.search_filter_size_any:
			default:
				ret = Size.ANY;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link Color} menu id.
	 * 
	 * @param color - a {@link Color} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int colorToMenuId(Color color) {
		// Color is a single choice. Full colour, black and white, transparent and the single
		// colours sit in one group, so exactly one of them is selected at a time.
		int ret;
		
		// A null Color throws NullPointerException here.
		switch (color) {
			case FULL_COLOR:
				ret = R.id.search_filter_color_full;
				break;
			case BLACK_AND_WHITE:
				ret = R.id.search_filter_color_black_and_white;
				break;
			case TRANSPARENT:
				ret = R.id.search_filter_color_transparent;
				break;
			case RED:
				ret = R.id.search_filter_color_red;
				break;
			case ORANGE:
				ret = R.id.search_filter_color_orange;
				break;
			case YELLOW:
				ret = R.id.search_filter_color_yellow;
				break;
			case GREEN:
				ret = R.id.search_filter_color_green;
				break;
			case TEAL:
				ret = R.id.search_filter_color_teal;
				break;
			case BLUE:
				ret = R.id.search_filter_color_blue;
				break;
			case PURPLE:
				ret = R.id.search_filter_color_purple;
				break;
			case PINK:
				ret = R.id.search_filter_color_pink;
				break;
			case WHITE:
				ret = R.id.search_filter_color_white;
				break;
			case GRAY:
				ret = R.id.search_filter_color_gray;
				break;
			case BLACK:
				ret = R.id.search_filter_color_black;
				break;
			case BROWN:
				ret = R.id.search_filter_color_brown;
				break;
			// Constants without their own case also get the any menu id.
			case ANY:
			default:
				ret = R.id.search_filter_color_any;
				break;
		}
		
		return ret;
	}
	

	/**
	 * Gets a {@link Color} string resource id.
	 * 
	 * @param color - a {@link Color} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int colorToStringResId(Color color) {
		// The cases must match colorToMenuId so the label and the checked item stay in step.
		int ret;
		
		switch (color) {
			case FULL_COLOR:
				ret = R.string.search_filter_color_full;
				break;
			case BLACK_AND_WHITE:
				ret = R.string.search_filter_color_black_and_white;
				break;
			case TRANSPARENT:
				ret = R.string.search_filter_color_transparent;
				break;
			case RED:
				ret = R.string.search_filter_color_red;
				break;
			case ORANGE:
				ret = R.string.search_filter_color_orange;
				break;
			case YELLOW:
				ret = R.string.search_filter_color_yellow;
				break;
			case GREEN:
				ret = R.string.search_filter_color_green;
				break;
			case TEAL:
				ret = R.string.search_filter_color_teal;
				break;
			case BLUE:
				ret = R.string.search_filter_color_blue;
				break;
			case PURPLE:
				ret = R.string.search_filter_color_purple;
				break;
			case PINK:
				ret = R.string.search_filter_color_pink;
				break;
			case WHITE:
				ret = R.string.search_filter_color_white;
				break;
			case GRAY:
				ret = R.string.search_filter_color_gray;
				break;
			case BLACK:
				ret = R.string.search_filter_color_black;
				break;
			case BROWN:
				ret = R.string.search_filter_color_brown;
				break;
			case ANY:
			default:
				ret = R.string.search_filter_color_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link Color} from a menu id.
	 * 
	 * @param menuId - a {@code int} representing the resource id value
	 * 
	 * @return a {@link Color}
	 */
	public static Color menuIdToColor(int menuId) {
		Color ret;
		
		switch (menuId) {
			case R.id.search_filter_color_full:
				ret = Color.FULL_COLOR;
				break;
			case R.id.search_filter_color_black_and_white:
				ret = Color.BLACK_AND_WHITE;
				break;
			case R.id.search_filter_color_transparent:
				ret = Color.TRANSPARENT;
				break;
			case R.id.search_filter_color_red:
				ret = Color.RED;
				break;
			case R.id.search_filter_color_orange:
				ret = Color.ORANGE;
				break;
			case R.id.search_filter_color_yellow:
				ret = Color.YELLOW;
				break;
			case R.id.search_filter_color_green:
				ret = Color.GREEN;
				break;
			case R.id.search_filter_color_teal:
				ret = Color.TEAL;
				break;
			case R.id.search_filter_color_blue:
				ret = Color.BLUE;
				break;
			case R.id.search_filter_color_purple:
				ret = Color.PURPLE;
				break;
			case R.id.search_filter_color_pink:
				ret = Color.PINK;
				break;
			case R.id.search_filter_color_white:
				ret = Color.WHITE;
				break;
			case R.id.search_filter_color_gray:
				ret = Color.GRAY;
				break;
			case R.id.search_filter_color_black:
				ret = Color.BLACK;
				break;
			case R.id.search_filter_color_brown:
				ret = Color.BROWN;
				break;
			// Ids from other filter groups fall through to Color.ANY.
			case R.id.search_filter_color_any:
			default:
				ret = Color.ANY;
				break;
		}
		
		return ret;
	}

	/**
	 * Gets a {@link Type} menu id.
	 * 
	 * @param type - a {@link Type} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int typeToMenuId(Type type) {
		// typeToMenuId, typeToStringResId and menuIdToType must list the same Type constants. A
		// missing case maps that type to the any item.
		int ret;
		
		switch (type) {
			case FACE:
				ret = R.id.search_filter_type_face;
				break;
			case PHOTO:
				ret = R.id.search_filter_type_photo;
				break;
			case CLIPART:
				ret = R.id.search_filter_type_clipart;
				break;
			// The menu id is named lineart while the string resource is named line_art; both
			// belong to LINEART.
			case LINEART:
				ret = R.id.search_filter_type_lineart;
				break;
			case ANIMATED:
				ret = R.id.search_filter_type_animated;
				break;
			// ANY shares the default branch. A null Type throws NullPointerException before
			// reaching it.
			case ANY:
			default:
				ret = R.id.search_filter_type_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link Type} string resource id.
	 * 
	 * @param type - a {@link Type} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int typeToStringResId(Type type) {
		int ret;
		
		switch (type) {
			case FACE:
				ret = R.string.search_filter_type_face;
				break;
			case PHOTO:
				ret = R.string.search_filter_type_photo;
				break;
			case CLIPART:
				ret = R.string.search_filter_type_clipart;
				break;
			case LINEART:
				ret = R.string.search_filter_type_line_art;
				break;
			case ANIMATED:
				ret = R.string.search_filter_type_animated;
				break;
			case ANY:
			default:
				ret = R.string.search_filter_type_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link Type} from a menu id.
	 * 
	 * @param menuId - a {@code int} representing the resource id value
	 * 
	 * @return a {@link Type}
	 */
	public static Type menuIdToType(int menuId) {
		Type ret;
		
		switch (menuId) {
			case R.id.search_filter_type_face:
				ret = Type.FACE;
				break;
			case R.id.search_filter_type_photo:
				ret = Type.PHOTO;
				break;
			case R.id.search_filter_type_clipart:
				ret = Type.CLIPART;
				break;
			case R.id.search_filter_type_lineart:
				ret = Type.LINEART;
				break;
			case R.id.search_filter_type_animated:
				ret = Type.ANIMATED;
				break;
			// Unrecognised ids yield Type.ANY rather than an error.
			case R.id.search_filter_type_any:
			default:
				ret = Type.ANY;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link LastUpdate} menu id.
	 * 
	 * @param lastUpdate - a {@link LastUpdate} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int lastUpdateToMenuId(LastUpdate lastUpdate) {
		// LastUpdate converts the same way: one menu id and one string per constant, and ANY is
		// the fallback for menu ids.
		int ret;
		
		// A null LastUpdate throws NullPointerException here.
		switch (lastUpdate) {
			case DAY:
				ret = R.id.search_filter_last_update_day;
				break;
			case WEEK:
				ret = R.id.search_filter_last_update_week;
				break;
			case MONTH:
				ret = R.id.search_filter_last_update_month;
				break;
			case YEAR:
				ret = R.id.search_filter_last_update_year;
				break;
			case ANY:
			default:
				ret = R.id.search_filter_last_update_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link LastUpdate} string resource id.
	 * 
	 * @param lastUpdate - a {@link LastUpdate} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int lastUpdateToStringResId(LastUpdate lastUpdate) {
		// The cases must cover the same constants as lastUpdateToMenuId so the label matches the
		// checked item.
		int ret;
		
		switch (lastUpdate) {
			case DAY:
				ret = R.string.search_filter_last_update_day;
				break;
			case WEEK:
				ret = R.string.search_filter_last_update_week;
				break;
			case MONTH:
				ret = R.string.search_filter_last_update_month;
				break;
			case YEAR:
				ret = R.string.search_filter_last_update_year;
				break;
			case ANY:
				ret = R.string.search_filter_last_update_any;
				break;
			default:
				ret = R.string.search_filter_type_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link LastUpdate} from a menu id.
	 * 
	 * @param menuId - a {@code int} representing the resource id value
	 * 
	 * @return a {@link LastUpdate}
	 */
	public static LastUpdate menuIdToLastUpdate(int menuId) {
		LastUpdate ret;
		
		switch (menuId) {
			case R.id.search_filter_last_update_day:
				ret = LastUpdate.DAY;
				break;
			case R.id.search_filter_last_update_week:
				ret = LastUpdate.WEEK;
				break;
			case R.id.search_filter_last_update_month:
				ret = LastUpdate.MONTH;
				break;
			case R.id.search_filter_last_update_year:
				ret = LastUpdate.YEAR;
				break;
			// Ids from other filter groups fall through to LastUpdate.ANY.
			case R.id.search_filter_last_update_any:
			default:
				ret = LastUpdate.ANY;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link AspectRatio} menu id.
	 * 
	 * @param ratio - a {@link AspectRatio} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int aspectRatioToMenuId(AspectRatio ratio) {
		// aspectRatioToMenuId, aspectRatioToStringResId and menuIdToAspectRatio must list the same
		// AspectRatio constants. A missing case reads back as ANY.
		int ret;
		
		// A null AspectRatio throws NullPointerException here.
		switch (ratio) {
			case TALL:
				ret = R.id.search_filter_aspect_tall;
				break;
			case SQUARE:
				ret = R.id.search_filter_aspect_square;
				break;
			case WIDE:
				ret = R.id.search_filter_aspect_wide;
				break;
			case PANORAMIC:
				ret = R.id.search_filter_aspect_panoramic;
				break;
			case ANY:
			default:
				ret = R.id.search_filter_aspect_any;
				break;
		}

		return ret;
	}
	
	/**
	 * Gets a {@link AspectRatio} string resource id.
	 * 
	 * @param ratio - a {@link AspectRatio} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int aspectRatioToStringResId(AspectRatio ratio) {
		// The cases must match aspectRatioToMenuId so the label and the checked item stay in step.
		int ret;
		
		switch (ratio) {
			case TALL:
				ret = R.string.search_filter_aspect_tall;
				break;
			case SQUARE:
				ret = R.string.search_filter_aspect_square;
				break;
			case WIDE:
				ret = R.string.search_filter_aspect_wide;
				break;
			case PANORAMIC:
				ret = R.string.search_filter_aspect_panoramic;
				break;
			case ANY:
			default:
				ret = R.string.search_filter_aspect_any;
				break;
		}

		return ret;
	}
	
	/**
	 * Gets a {@link AspectRatio} from a menu id.
	 * 
	 * @param menuId - a {@code int} representing the resource id value
	 * 
	 * @return a {@link AspectRatio}
	 */
	public static AspectRatio menuIdToAspectRatio(int menuId) {
		AspectRatio ret;
		
		switch (menuId) {
			case R.id.search_filter_aspect_tall:
				ret = AspectRatio.TALL;
				break;
			case R.id.search_filter_aspect_square:
				ret = AspectRatio.SQUARE;
				break;
			case R.id.search_filter_aspect_wide:
				ret = AspectRatio.WIDE;
				break;
			case R.id.search_filter_aspect_panoramic:
				ret = AspectRatio.PANORAMIC;
				break;
			// Unrecognised ids yield AspectRatio.ANY rather than an error.
			case R.id.search_filter_aspect_any:
			default:
				ret = AspectRatio.ANY;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link FileType} menu id.
	 * 
	 * @param fileType - a {@link FileType} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int fileTypeToMenuId(FileType fileType) {
		// FileType picks a single format, so only one of the listed types can be selected at a
		// time. A new constant needs a case in all three FileType methods.
		int ret;
		
		// A null FileType throws NullPointerException here.
		switch (fileType) {
			case JPG:
				ret = R.id.search_filter_file_type_jpg;
				break;
			case GIF:
				ret = R.id.search_filter_file_type_gif;
				break;
			case PNG:
				ret = R.id.search_filter_file_type_png;
				break;
			case BMP:
				ret = R.id.search_filter_file_type_bmp;
				break;
			case SVG:
				ret = R.id.search_filter_file_type_svg;
				break;
			case WEBP:
				ret = R.id.search_filter_file_type_webp;
				break;
			case ICO:
				ret = R.id.search_filter_file_type_ico;
				break;
			// ANY shares the default branch, so an unlisted format shows as the any item.
			case ANY:
			default:
				ret = R.id.search_filter_file_type_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link FileType} string resource id.
	 * 
	 * @param fileType - a {@link FileType} to convert
	 * 
	 * @return a {@code int}, the corresponding resource id 
	 */
	public static int fileTypeToStringResId(FileType fileType) {
		// The cases must match fileTypeToMenuId so the label and the checked item stay in step.
		int ret;
		
		switch (fileType) {
			case JPG:
				ret = R.string.search_filter_file_type_jpg;
				break;
			case GIF:
				ret = R.string.search_filter_file_type_gif;
				break;
			case PNG:
				ret = R.string.search_filter_file_type_png;
				break;
			case BMP:
				ret = R.string.search_filter_file_type_bmp;
				break;
			case SVG:
				ret = R.string.search_filter_file_type_svg;
				break;
			case WEBP:
				ret = R.string.search_filter_file_type_webp;
				break;
			case ICO:
				ret = R.string.search_filter_file_type_ico;
				break;
			case ANY:
			default:
				ret = R.string.search_filter_file_type_any;
				break;
		}
		
		return ret;
	}
	
	/**
	 * Gets a {@link FileType} from a menu id.
	 * 
	 * @param menuId - a {@code int} representing the resource id value
	 * 
	 * @return a {@link FileType}
	 */
	public static FileType menuIdToFileType(int menuId) {
		FileType ret;
		
		switch (menuId) {
			case R.id.search_filter_file_type_jpg:
				ret = FileType.JPG;
				break;
			case R.id.search_filter_file_type_gif:
				ret = FileType.GIF;
				break;
			case R.id.search_filter_file_type_png:
				ret = FileType.PNG;
				break;
			case R.id.search_filter_file_type_bmp:
				ret = FileType.BMP;
				break;
			case R.id.search_filter_file_type_svg:
				ret = FileType.SVG;
				break;
			case R.id.search_filter_file_type_webp:
				ret = FileType.WEBP;
				break;
			case R.id.search_filter_file_type_ico:
				ret = FileType.ICO;
				break;
			// Ids from other filter groups fall through to FileType.ANY.
			case R.id.search_filter_file_type_any:
			default:
				ret = FileType.ANY;
				break;
		}
		
		return ret;
	}

}
