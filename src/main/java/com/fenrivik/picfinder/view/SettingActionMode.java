/*
 * Runs a contextual action bar that edits the image-search filters held by a Searcher and reports
 * results to a host through the nested Callback. onCreateActionMode builds a nested menu once.
 * Each string resource ID serves as both an item's ID and its title, and each parent submenu's ID
 * serves as the group of its options, so every option list becomes a single-choice group.
 * onPrepareActionMode reads the Searcher's current values and ticks the matching items.
 * onActionItemClicked sends a clicked ID back to the matching Searcher setter. When any setter
 * reports a change, the mode is finished and the host is asked to search again; ending the mode
 * calls Callback.destroy.
 */
package com.fenrivik.picfinder.view;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.Searcher;
import com.fenrivik.picfinder.util.PreferenceHolder;

/**
 * One instance serves as the callback for an action mode and keeps no references to menu items
 * between callbacks. Every later lookup goes through findItem on the menu passed in, using the
 * same R.string constant that was used to create the item.
 */
public class SettingActionMode implements ActionMode.Callback {

    /**
     * Source and target of the filter state: it is read in onPrepareActionMode and written in
     * onActionItemClicked. Its setters take the clicked item's resource ID, and their boolean
     * result is treated as "search again".
     */
    private Searcher mSearcher;
    /**
     * Host that handles what this class does not: the site and rate items, running the new search,
     * and the end of the mode.
     */
    private Callback mCallback;

    /**
     * Neither argument is checked for null. A null Searcher fails at the first prepare, and a null
     * Callback fails at the first click that reaches it or when the mode is destroyed.
     */
    public SettingActionMode(Searcher search, Callback call) {
        super();
        this.mSearcher = search;
        this.mCallback = call;
    }

    /**
     * Builds the whole tree in one pass. A settings submenu holds reset, the single-choice
     * submenus, the site item and an "other" submenu, and a rate item sits at the top level. Every
     * item uses Menu.NONE as its order, so entries appear in insertion order. Nothing is checked
     * here; check marks come only from onPrepareActionMode.
     */
    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        // The mode title reuses the same string resource as the settings submenu, and the subtitle
        // is cleared so only the title shows.
        mode.setTitle(R.string.search_settings);
        mode.setSubtitle(null);

        // The submenu's ID equals its title resource. Every item below follows this pattern, so
        // the ID that onActionItemClicked receives is the same R.string constant used here.
        final SubMenu settings = menu.addSubMenu(Menu.NONE,
                                                 R.string.search_settings,
                                                 Menu.NONE,
                                                 R.string.search_settings);
        // PreferenceHolder.IS_DARK is read only here, when the menu is built, to pick the dark or
        // light icon variant.
        settings.setIcon(PreferenceHolder.IS_DARK ? R.drawable.ic_action_sort_by_size_holo_dark
                                 : R.drawable.ic_action_sort_by_size_holo_light);


        //|========================================================================================|
        //|| RESET                                                                               ||
        //|========================================================================================|
        settings.add(Menu.NONE, R.string.settings_reset, Menu.NONE, R.string.settings_reset);


        //|========================================================================================|
        //|| SAFE SEARCH                                                                          ||
        //|========================================================================================|
        final SubMenu safe_search = settings.addSubMenu(Menu.NONE,
                                                        R.string.settings_safe_search,
                                                        Menu.NONE,
                                                        R.string.settings_safe_search);
        // Each option's group ID is the enclosing submenu's ID, R.string.settings_safe_search. The
        // setGroupCheckable call below keys on that same value, so an option added with a
        // different group would fall outside the radio behaviour.
        safe_search.add(R.string.settings_safe_search,
                        R.string.safe_search_off,
                        Menu.NONE,
                        R.string.safe_search_off);
        safe_search.add(R.string.settings_safe_search,
                        R.string.safe_search_moderate,
                        Menu.NONE,
                        R.string.safe_search_moderate);
        safe_search.add(R.string.settings_safe_search,
                        R.string.safe_search_strict,
                        Menu.NONE,
                        R.string.safe_search_strict);
        // With checkable and exclusive both true, the three options act as radio buttons. Checking
        // one in onPrepareActionMode unchecks the other two.
        safe_search.setGroupCheckable(R.string.settings_safe_search, true, true);


        //|========================================================================================|
        //|| LAST UPDATE                                                                         ||
        //|========================================================================================|
        final SubMenu last_update = settings.addSubMenu(Menu.NONE,
                                                        R.string.settings_last_update,
                                                        Menu.NONE,
                                                        R.string.settings_last_update);
        // Five period choices. They are matched one-to-one by the Searcher.LastUpdate switch in
        // onPrepareActionMode and by the setPeriod cases in onActionItemClicked, so adding a
        // period means updating all three places.
        last_update.add(R.string.settings_last_update,
                        R.string.last_update_any,
                        Menu.NONE,
                        R.string.last_update_any);
        last_update.add(R.string.settings_last_update,
                        R.string.last_update_day,
                        Menu.NONE,
                        R.string.last_update_day);
        last_update.add(R.string.settings_last_update,
                        R.string.last_update_week,
                        Menu.NONE,
                        R.string.last_update_week);
        last_update.add(R.string.settings_last_update,
                        R.string.last_update_month,
                        Menu.NONE,
                        R.string.last_update_month);
        last_update.add(R.string.settings_last_update,
                        R.string.last_update_year,
                        Menu.NONE,
                        R.string.last_update_year);
        // Makes the five period options one exclusive group keyed by
        // R.string.settings_last_update.
        last_update.setGroupCheckable(R.string.settings_last_update, true, true);

        //|========================================================================================|
        //|| SIZE                                                                                ||
        //|========================================================================================|
        final SubMenu size = settings.addSubMenu(Menu.NONE,
                                                 R.string.settings_size,
                                                 Menu.NONE,
                                                 R.string.settings_size);
        // The plain size options share group settings_size with the lt_size submenu entry added
        // below. "Less than" is therefore one more choice in the same exclusive set as any, large,
        // medium and icon.
        size.add(R.string.settings_size, R.string.size_any, Menu.NONE, R.string.size_any);
        size.add(R.string.settings_size, R.string.size_large, Menu.NONE, R.string.size_large);
        size.add(R.string.settings_size, R.string.size_medium, Menu.NONE, R.string.size_medium);
        size.add(R.string.settings_size, R.string.size_icon, Menu.NONE, R.string.size_icon);
        // The submenu entry belongs to group settings_size, while its own options form a second
        // group keyed by R.string.size_lt. Showing an exact limit therefore needs two checks: the
        // size_lt entry in the outer group and the limit inside it. onPrepareActionMode does
        // exactly this.
        final SubMenu lt_size = size.addSubMenu(R.string.settings_size,
                                                R.string.size_lt,
                                                Menu.NONE,
                                                R.string.size_lt);
        // Runs after lt_size has been added, so the "less than" entry is among the items made
        // exclusive in the outer size group.
        size.setGroupCheckable(R.string.settings_size, true, true);
        // Fourteen upper limits, all in group R.string.size_lt. Each one is routed straight to
        // setSize in onActionItemClicked, like the four plain sizes.
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_qsvga,
                    Menu.NONE,
                    R.string.size_lt_qsvga);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_vga,
                    Menu.NONE,
                    R.string.size_lt_vga);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_svga,
                    Menu.NONE,
                    R.string.size_lt_svga);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_xga,
                    Menu.NONE,
                    R.string.size_lt_xga);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_2mp,
                    Menu.NONE,
                    R.string.size_lt_2mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_4mp,
                    Menu.NONE,
                    R.string.size_lt_4mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_6mp,
                    Menu.NONE,
                    R.string.size_lt_6mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_8mp,
                    Menu.NONE,
                    R.string.size_lt_8mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_10mp,
                    Menu.NONE,
                    R.string.size_lt_10mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_12mp,
                    Menu.NONE,
                    R.string.size_lt_12mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_15mp,
                    Menu.NONE,
                    R.string.size_lt_15mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_20mp,
                    Menu.NONE,
                    R.string.size_lt_20mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_40mp,
                    Menu.NONE,
                    R.string.size_lt_40mp);
        lt_size.add(R.string.size_lt,
                    R.string.size_lt_70mp,
                    Menu.NONE,
                    R.string.size_lt_70mp);
        // Gives the limits their own radio behaviour, separate from the outer size group. Checking
        // one limit clears only other limits.
        lt_size.setGroupCheckable(R.string.size_lt, true, true);

        //|========================================================================================|
        //|| TYPE                                                                                ||
        //|========================================================================================|
        final SubMenu type = settings.addSubMenu(Menu.NONE,
                                                 R.string.settings_type,
                                                 Menu.NONE,
                                                 R.string.settings_type);
        // Six type choices in group settings_type. They are mirrored by the Searcher.Type switch
        // in onPrepareActionMode and by the setType cases in onActionItemClicked.
        type.add(R.string.settings_type, R.string.type_any, Menu.NONE, R.string.type_any);
        type.add(R.string.settings_type, R.string.type_face, Menu.NONE, R.string.type_face);
        type.add(R.string.settings_type, R.string.type_photo, Menu.NONE, R.string.type_photo);
        type.add(R.string.settings_type, R.string.type_clipart, Menu.NONE, R.string.type_clipart);
        type.add(R.string.settings_type, R.string.type_lineart, Menu.NONE, R.string.type_lineart);
        type.add(R.string.settings_type, R.string.type_animated, Menu.NONE, R.string.type_animated);
        // Makes the six type options mutually exclusive.
        type.setGroupCheckable(R.string.settings_type, true, true);

        //|========================================================================================|
        //|| COLOR                                                                               ||
        //|========================================================================================|
        final SubMenu colors = settings.addSubMenu(Menu.NONE,
                                                   R.string.settings_color,
                                                   Menu.NONE,
                                                   R.string.settings_color);
        // "Any", "full color" and "black and white" are direct choices, while single hues sit one
        // level deeper in a submenu, the same layout used for the size limits.
        colors.add(R.string.settings_color,
                   R.string.color_any,
                   Menu.NONE,
                   R.string.color_any);
        colors.add(R.string.settings_color,
                   R.string.color_full_color,
                   Menu.NONE,
                   R.string.color_full_color);
        colors.add(R.string.settings_color,
                   R.string.color_black_and_white,
                   Menu.NONE,
                   R.string.color_black_and_white);
        // The specific-color submenu entry joins group settings_color, so it competes with any,
        // full color and black and white. A chosen hue shows as this entry checked plus the hue
        // checked inside group color_specific.
        final SubMenu specific_color = colors.addSubMenu(R.string.settings_color,
                                                         R.string.color_specific,
                                                         Menu.NONE,
                                                         R.string.color_specific);
        // Called after specific_color is added, so the submenu entry is part of the exclusive
        // color group.
        colors.setGroupCheckable(R.string.settings_color, true, true);
        // Twelve hues, all in group R.string.color_specific. Each one maps to a Searcher.Color
        // constant in onPrepareActionMode and is passed to setColor on click.
        specific_color.add(R.string.color_specific,
                           R.string.color_red,
                           Menu.NONE,
                           R.string.color_red);
        specific_color.add(R.string.color_specific,
                           R.string.color_orange,
                           Menu.NONE,
                           R.string.color_orange);
        specific_color.add(R.string.color_specific,
                           R.string.color_yellow,
                           Menu.NONE,
                           R.string.color_yellow);
        specific_color.add(R.string.color_specific,
                           R.string.color_green,
                           Menu.NONE,
                           R.string.color_green);
        specific_color.add(R.string.color_specific,
                           R.string.color_teal,
                           Menu.NONE,
                           R.string.color_teal);
        specific_color.add(R.string.color_specific,
                           R.string.color_blue,
                           Menu.NONE,
                           R.string.color_blue);
        specific_color.add(R.string.color_specific,
                           R.string.color_purple,
                           Menu.NONE,
                           R.string.color_purple);
        specific_color.add(R.string.color_specific,
                           R.string.color_pink,
                           Menu.NONE,
                           R.string.color_pink);
        specific_color.add(R.string.color_specific,
                           R.string.color_white,
                           Menu.NONE,
                           R.string.color_white);
        specific_color.add(R.string.color_specific,
                           R.string.color_gray,
                           Menu.NONE,
                           R.string.color_gray);
        specific_color.add(R.string.color_specific,
                           R.string.color_black,
                           Menu.NONE,
                           R.string.color_black);
        specific_color.add(R.string.color_specific,
                           R.string.color_brown,
                           Menu.NONE,
                           R.string.color_brown);
        // Radio behaviour among the hues only, independent of the outer color group.
        specific_color.setGroupCheckable(R.string.color_specific, true, true);

        //|========================================================================================|
        //|| SITE                                                                                ||
        //|========================================================================================|
        settings.add(Menu.NONE,
                     R.string.other_site_or_domain,
                     Menu.NONE,
                     R.string.other_site_or_domain);

        //|========================================================================================|
        //|| OTHER                                                                               ||
        //|========================================================================================|
        final SubMenu other = settings.addSubMenu(Menu.NONE,
                                                  R.string.settings_other,
                                                  Menu.NONE,
                                                  R.string.settings_other);

        // Aspect ratio and file type sit under the extra "other" level. As elsewhere, each option
        // list's group ID is its own submenu's ID.
        final SubMenu aspect = other.addSubMenu(Menu.NONE,
                                                R.string.other_aspect,
                                                Menu.NONE,
                                                R.string.other_aspect);
        aspect.add(R.string.other_aspect,
                   R.string.aspect_any,
                   Menu.NONE,
                   R.string.aspect_any);
        aspect.add(R.string.other_aspect,
                   R.string.aspect_tall,
                   Menu.NONE,
                   R.string.aspect_tall);
        aspect.add(R.string.other_aspect,
                   R.string.aspect_square,
                   Menu.NONE,
                   R.string.aspect_square);
        aspect.add(R.string.other_aspect,
                   R.string.aspect_wide,
                   Menu.NONE,
                   R.string.aspect_wide);
        aspect.add(R.string.other_aspect,
                   R.string.aspect_panoramic,
                   Menu.NONE,
                   R.string.aspect_panoramic);
        // Makes the five aspect options mutually exclusive.
        aspect.setGroupCheckable(R.string.other_aspect, true, true);

        // File-type submenu, a sibling of aspect under "other".
        final SubMenu file_type = other.addSubMenu(Menu.NONE,
                                                   R.string.other_file_type,
                                                   Menu.NONE,
                                                   R.string.other_file_type);
        // Eight file-type choices in group other_file_type, mirrored by the Searcher.FileType
        // switch and the setFileType cases.
        file_type.add(R.string.other_file_type,
                      R.string.file_type_any,
                      Menu.NONE,
                      R.string.file_type_any);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_jpg,
                      Menu.NONE,
                      R.string.file_type_jpg);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_gif,
                      Menu.NONE,
                      R.string.file_type_gif);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_png,
                      Menu.NONE,
                      R.string.file_type_png);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_bmp,
                      Menu.NONE,
                      R.string.file_type_bmp);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_svg,
                      Menu.NONE,
                      R.string.file_type_svg);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_webp,
                      Menu.NONE,
                      R.string.file_type_webp);
        file_type.add(R.string.other_file_type,
                      R.string.file_type_ico,
                      Menu.NONE,
                      R.string.file_type_ico);
        // Makes the file-type options mutually exclusive.
        file_type.setGroupCheckable(R.string.other_file_type, true, true);


        //|========================================================================================|
        //|| RATE IT                                                                             ||
        //|========================================================================================|
        MenuItem rate_it = menu.add(Menu.NONE,
                                    R.string.rate_settings,
                                    Menu.NONE,
                                    R.string.rate_settings);
        // the same icon is used for both themes
        if (PreferenceHolder.IS_DARK) {
            rate_it.setIcon(R.drawable.ic_rate_it);
        } else {
            rate_it.setIcon(R.drawable.ic_rate_it);
        }

        // Returning true lets the action mode start; returning false would cancel it.
        return true;
    }

    /**
     * Only syncs the menu with mSearcher: reset visibility and one check per setting. It never
     * changes the Searcher. Each findItem call depends on the lookup searching nested submenus,
     * because every item except rate sits inside settings. The reset item is hidden when
     * isDefault() is true. Returning true reports that the menu was updated.
     */
    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // reset option
        menu.findItem(R.string.settings_reset).setVisible(!mSearcher.isDefault());

        // safe search
        final Searcher.SafeSearch safeSearch = mSearcher.getSafeSearch();
        // A single setChecked(true) is enough, because the exclusive group clears the option's
        // siblings. A value that matches no case leaves the existing marks unchanged.
        switch (safeSearch) {
            case OFF:
                menu.findItem(R.string.safe_search_off).setChecked(true);
                break;
            case MODERATE:
                menu.findItem(R.string.safe_search_moderate).setChecked(true);
                break;
            case STRICT:
                menu.findItem(R.string.safe_search_strict).setChecked(true);
        }

        // period
        final Searcher.LastUpdate update = mSearcher.getPeriod();
        // Same pattern for the period. The last case ends the switch, so it needs no break.
        switch (update) {
            case ANY:
                menu.findItem(R.string.last_update_any).setChecked(true);
                break;
            case DAY:
                menu.findItem(R.string.last_update_day).setChecked(true);
                break;
            case WEEK:
                menu.findItem(R.string.last_update_week).setChecked(true);
                break;
            case MONTH:
                menu.findItem(R.string.last_update_month).setChecked(true);
                break;
            case YEAR:
                menu.findItem(R.string.last_update_year).setChecked(true);
        }

        // size
        final Searcher.Size size = mSearcher.getSize();
        // Exact-limit sizes check two items. For example, LT_2MP first checks size_lt, which
        // unchecks any, large, medium and icon in the outer exclusive group, then checks
        // size_lt_2mp inside the limits group. Plain sizes check only their own item.
        switch (size) {
            case ANY:
                menu.findItem(R.string.size_any).setChecked(true);
                break;
            case LARGE:
                menu.findItem(R.string.size_large).setChecked(true);
                break;
            case MEDIUM:
                menu.findItem(R.string.size_medium).setChecked(true);
                break;
            case ICON:
                menu.findItem(R.string.size_icon).setChecked(true);
                break;
            case LT_QSVGA:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_qsvga).setChecked(true);
                break;
            case LT_VGA:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_vga).setChecked(true);
                break;
            case LT_SVGA:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_svga).setChecked(true);
                break;
            // The enum constant is LT_XVGA while the item is size_lt_xga; this case is where the
            // two are paired.
            case LT_XVGA:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_xga).setChecked(true);
                break;
            case LT_2MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_2mp).setChecked(true);
                break;
            case LT_4MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_4mp).setChecked(true);
                break;
            case LT_6MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_6mp).setChecked(true);
                break;
            case LT_8MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_8mp).setChecked(true);
                break;
            case LT_10MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_10mp).setChecked(true);
                break;
            case LT_12MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_12mp).setChecked(true);
                break;
            case LT_15MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_15mp).setChecked(true);
                break;
            case LT_20MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_20mp).setChecked(true);
                break;
            case LT_40MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_40mp).setChecked(true);
                break;
            case LT_70MP:
                menu.findItem(R.string.size_lt).setChecked(true);
                menu.findItem(R.string.size_lt_70mp).setChecked(true);
        }

        // type
        final Searcher.Type type = mSearcher.getType();
        // One item per Searcher.Type value, each in the exclusive settings_type group.
        switch (type) {
            case ANY:
                menu.findItem(R.string.type_any).setChecked(true);
                break;
            case FACE:
                menu.findItem(R.string.type_face).setChecked(true);
                break;
            case PHOTO:
                menu.findItem(R.string.type_photo).setChecked(true);
                break;
            case CLIPART:
                menu.findItem(R.string.type_clipart).setChecked(true);
                break;
            case LINEART:
                menu.findItem(R.string.type_lineart).setChecked(true);
                break;
            case ANIMATED:
                menu.findItem(R.string.type_animated).setChecked(true);
        }

        // color
        final Searcher.Color color = mSearcher.getColor();
        // Hues follow the two-check pattern used for size limits. For example, TEAL checks
        // color_specific in group settings_color, clearing any, full color and black and white,
        // and then checks color_teal in group color_specific.
        switch (color) {
            case ANY:
                menu.findItem(R.string.color_any).setChecked(true);
                break;
            case FULL_COLOR:
                menu.findItem(R.string.color_full_color).setChecked(true);
                break;
            case BLACK_AND_WHITE:
                menu.findItem(R.string.color_black_and_white).setChecked(true);
                break;
            case RED:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_red).setChecked(true);
                break;
            case ORANGE:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_orange).setChecked(true);
                break;
            case YELLOW:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_yellow).setChecked(true);
                break;
            case GREEN:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_green).setChecked(true);
                break;
            case TEAL:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_teal).setChecked(true);
                break;
            case BLUE:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_blue).setChecked(true);
                break;
            case PURPLE:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_purple).setChecked(true);
                break;
            case PINK:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_pink).setChecked(true);
                break;
            case WHITE:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_white).setChecked(true);
                break;
            case GRAY:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_gray).setChecked(true);
                break;
            case BLACK:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_black).setChecked(true);
                break;
            case BROWN:
                menu.findItem(R.string.color_specific).setChecked(true);
                menu.findItem(R.string.color_brown).setChecked(true);
        }

        // aspect ratio
        final Searcher.AspectRatio aspect = mSearcher.getAspectRatio();
        // One item per Searcher.AspectRatio value, each in the exclusive other_aspect group.
        switch (aspect) {
            case ANY:
                menu.findItem(R.string.aspect_any).setChecked(true);
                break;
            case TALL:
                menu.findItem(R.string.aspect_tall).setChecked(true);
                break;
            case SQUARE:
                menu.findItem(R.string.aspect_square).setChecked(true);
                break;
            case WIDE:
                menu.findItem(R.string.aspect_wide).setChecked(true);
                break;
            case PANORAMIC:
                menu.findItem(R.string.aspect_panoramic).setChecked(true);
        }

        // file type
        final Searcher.FileType file = mSearcher.getFileType();
        // One item per Searcher.FileType value, each in the exclusive other_file_type group.
        switch (file) {
            case ANY:
                menu.findItem(R.string.file_type_any).setChecked(true);
                break;
            case JPG:
                menu.findItem(R.string.file_type_jpg).setChecked(true);
                break;
            case GIF:
                menu.findItem(R.string.file_type_gif).setChecked(true);
                break;
            case PNG:
                menu.findItem(R.string.file_type_png).setChecked(true);
                break;
            case BMP:
                menu.findItem(R.string.file_type_bmp).setChecked(true);
                break;
            case SVG:
                menu.findItem(R.string.file_type_svg).setChecked(true);
                break;
            case WEBP:
                menu.findItem(R.string.file_type_webp).setChecked(true);
                break;
            case ICO:
                menu.findItem(R.string.file_type_ico).setChecked(true);
        }

        // Always true, whatever the switches matched.
        return true;
    }

    /**
     * Maps the clicked ID to one Searcher setter and passes the resource ID itself, so the
     * Searcher turns the ID into its own value. The local requery records whether anything
     * changed, and only then is the mode closed and a new search requested. IDs of submenu entries
     * such as settings, size_lt or color_specific have no case, so if they arrive here the method
     * only returns true.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        final int itemId = item.getItemId();
        // Stays false for the rate and site paths and for unmatched IDs, so those paths skip the
        // requery block below.
        boolean requery = false;

        switch (itemId) {
            // Hands the rating prompt to the host and closes the mode. No setting changes, so no
            // new search follows.
            case R.string.rate_settings:
                mCallback.showRateIt();
                mode.finish();
                // The tag is cleared right after finish on every closing path here, and again in
                // onDestroyActionMode.
                mode.setTag(null);
                break;
            case R.string.settings_reset:
                // Uses the non-short-circuit | so all eight setters run. With ||, evaluation would
                // stop at the first setter that returned true and leave the later settings
                // unreset. Example: if only the color differed, setColor returns true and the rest
                // return false; the combined result is true and every setter has run. Resets to
                // moderate safe search, "any" for the other filters and a null site.
                requery = mSearcher.setSafeSearch(R.string.safe_search_moderate)
                        | mSearcher.setPeriod(R.string.last_update_any)
                        | mSearcher.setSize(R.string.size_any)
                        | mSearcher.setType(R.string.type_any)
                        | mSearcher.setColor(R.string.color_any)
                        | mSearcher.setAspectRatio(R.string.aspect_any)
                        | mSearcher.setFileType(R.string.file_type_any)
                        | mSearcher.setSite(null);
                break;
            // The clicked ID is passed on unchanged, so setSafeSearch receives one of the three
            // safe_search_* IDs.
            case R.string.safe_search_off:
            case R.string.safe_search_moderate:
            case R.string.safe_search_strict:
                requery = mSearcher.setSafeSearch(itemId);
                break;
            // Each period ID goes straight to setPeriod.
            case R.string.last_update_any:
            case R.string.last_update_day:
            case R.string.last_update_week:
            case R.string.last_update_month:
            case R.string.last_update_year:
                requery = mSearcher.setPeriod(itemId);
                break;
            // The four plain sizes and all fourteen limits go to setSize. The size_lt submenu
            // entry is not among them.
            case R.string.size_any:
            case R.string.size_large:
            case R.string.size_medium:
            case R.string.size_icon:
            case R.string.size_lt_qsvga:
            case R.string.size_lt_vga:
            case R.string.size_lt_svga:
            case R.string.size_lt_xga:
            case R.string.size_lt_2mp:
            case R.string.size_lt_4mp:
            case R.string.size_lt_6mp:
            case R.string.size_lt_8mp:
            case R.string.size_lt_10mp:
            case R.string.size_lt_12mp:
            case R.string.size_lt_15mp:
            case R.string.size_lt_20mp:
            case R.string.size_lt_40mp:
            case R.string.size_lt_70mp:
                requery = mSearcher.setSize(itemId);
                break;
            // Each type ID goes straight to setType.
            case R.string.type_any:
            case R.string.type_face:
            case R.string.type_photo:
            case R.string.type_clipart:
            case R.string.type_lineart:
            case R.string.type_animated:
                requery = mSearcher.setType(itemId);
                break;
            // The three direct color choices and the twelve hues all go to setColor. The
            // color_specific submenu entry is not listed.
            case R.string.color_any:
            case R.string.color_full_color:
            case R.string.color_black_and_white:
            case R.string.color_red:
            case R.string.color_orange:
            case R.string.color_yellow:
            case R.string.color_green:
            case R.string.color_teal:
            case R.string.color_blue:
            case R.string.color_purple:
            case R.string.color_pink:
            case R.string.color_white:
            case R.string.color_gray:
            case R.string.color_black:
            case R.string.color_brown:
                requery = mSearcher.setColor(itemId);
                break;
            // Each aspect ID goes straight to setAspectRatio.
            case R.string.aspect_any:
            case R.string.aspect_tall:
            case R.string.aspect_square:
            case R.string.aspect_wide:
            case R.string.aspect_panoramic:
                requery = mSearcher.setAspectRatio(itemId);
                break;
            // Each file-type ID goes straight to setFileType.
            case R.string.file_type_any:
            case R.string.file_type_jpg:
            case R.string.file_type_gif:
            case R.string.file_type_png:
            case R.string.file_type_bmp:
            case R.string.file_type_svg:
            case R.string.file_type_webp:
            case R.string.file_type_ico:
                requery = mSearcher.setFileType(itemId);
                break;
            // Site entry is handled by the host through showSite. This path closes the mode
            // without a requery, so any new search after a site is entered has to come from the
            // host.
            case R.string.other_site_or_domain:
                mCallback.showSite();
                mode.finish();
                mode.setTag(null);
                break;
        }

        // True only when at least one setter reported a change. Finishing closes the settings bar,
        // which leads to onDestroyActionMode and so to Callback.destroy, in addition to the
        // requery below.
        if (requery) {
            // settings changed, search again
            mode.finish();
            mode.setTag(null);
            mCallback.requery();
        }

        // Returns true even for unmatched IDs, so every click counts as handled.
        return true;
    }

    /**
     * Runs when the mode ends, including after the finish() calls in onActionItemClicked. It
     * clears the tag and tells the host through Callback.destroy.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mode.setTag(null);
        mCallback.destroy();
    }

    /**
     * Hooks the host implements: one for the end of the mode, one for a new search after a
     * settings change, and one each for the two items this class does not handle itself.
     */
    public interface Callback {
        /**
         * Called from onDestroyActionMode each time the mode ends.
         */
        void destroy();
        /**
         * Called only after at least one Searcher setter returned true, right after the mode is
         * finished.
         */
        void requery();
        /**
         * Called when the site item is clicked, just before the mode is finished.
         */
        void showSite();
        /**
         * Called when the rate item is clicked, just before the mode is finished.
         */
        void showRateIt();
    }
}
