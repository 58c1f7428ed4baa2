/*
 * Builds a search-filter menu in code and keeps it in step with the stored search settings. When
 * onFinishInflate runs, addMenu inflates each menu group and its radio items and gives every
 * header and item its own id. ButterKnife then binds the click handlers to those ids, and update
 * draws the stored values. A header click opens or closes its group. An item click turns the view
 * id into a settings value through SearchSettingsConverter, saves it with SearchSettingsUtils and
 * collapses the group. Item handlers never call update themselves, so checks and subtitles change
 * only when update runs again.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ReSearchEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.SearchSettingsConverter;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.utils.Constants;
import com.fenrivik.picfinder.utils.ViewAnimationUtils;

public class NavigationDrawerView extends LinearLayout
{
  /**
   * None of these group fields carries a binding annotation; addMenu assigns every one of them.
   * Any handler or update call that uses them therefore needs onFinishInflate to have run first.
   */
  NDMenuGroupView mReset = null;
  NDMenuGroupView mSimilarImage = null;
  NDMenuGroupView mSize = null;
  NDMenuGroupView mColor = null;
  NDMenuGroupView mType = null;
  NDMenuGroupView mLastUpdate = null;
  NDMenuGroupView mAspectRatio = null;
  NDMenuGroupView mFileTye = null;
  NDMenuSwitchView mSafeSearch = null;

  /**
   * Holds the binding that ButterKnife.bind returns in onFinishInflate.
   */
  private Unbinder unbinder = null;

  /**
   * This two-argument constructor is the one the framework uses when it inflates the view from
   * XML, so the view must be declared in a layout for onFinishInflate to build the menu.
   */
  public NavigationDrawerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // addMenu must come before bind. ButterKnife looks up every @OnClick target id at bind time,
    // and those ids exist only once addMenu has renamed the inflated headers and items. If the
    // order were reversed, binding would not find the views.
    addMenu();
    unbinder = ButterKnife.bind(this);

    // Shows the stored settings at once, including which optional rows (similar image, reset)
    // start visible.
    update();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }

  /**
   * Handles clicks on the six filter headers, whose ids addMenuGroup assigned in place of the
   * shared dummy header id. The similar-image and reset headers are left out of this list. Reset
   * has its own handler, and the similar-image header is made non-clickable in addMenu.
   */
  @OnClick(
      {
          R.id.search_filter_size, R.id.search_filter_color, R.id.search_filter_type, R.id.search_filter_last_update,
          R.id.search_filter_aspect, R.id.search_filter_file_type
      })
  public void onGroupHeaderClick(View view)
  {
    switch (view.getId())
    {
      case R.id.search_filter_size:
        mSize.toggle();
        break;
      case R.id.search_filter_color:
        mColor.toggle();
        break;
      case R.id.search_filter_type:
        mType.toggle();
        break;
      case R.id.search_filter_last_update:
        mLastUpdate.toggle();
        break;
      case R.id.search_filter_aspect:
        mAspectRatio.toggle();
        break;
      case R.id.search_filter_file_type:
        mFileTye.toggle();
        break;
    }
  }

  /**
   * Only writes the default settings. The reset row and the checked items do not change here; they
   * change when update is next called.
   */
  @OnClick(
      {
          R.id.search_filter_reset
      })
  public void onResetClick(View view)
  {
    SearchSettingsUtils.setDefault(getContext());
  }

  /**
   * Stores the current query again through setQuery and then posts a ReSearchEvent. Unlike the
   * other two similar-image handlers, this one has no early return, so every click posts an event.
   */
  @OnClick(
      {
          R.id.similar_image_all
      })
  public void onSimilarImageAllClick(View view)
  {
    SearchSettingsUtils.setQuery(getContext(), SearchSettingsUtils.getQuery(getContext()));
    EventBusHolder.get().postDelayed(new ReSearchEvent());
  }

  @OnClick(
      {
          R.id.similar_image_similar
      })
  public void onSimilarImageSimilarClick(View view)
  {
    // Reads the stored prefix first, so the guard below can compare it with the prefix this option
    // would set.
    String prefix = SearchSettingsUtils.getSimilarImagePrefix(getContext());
    // This returns early when the option is already selected, so no redundant re-search is posted.
    if (prefix != null && prefix.equals(Constants.SIMILAR_IMAGE_PREFIX)) return;

    SearchSettingsUtils.setSimilarImagePrefix(getContext(), Constants.SIMILAR_IMAGE_PREFIX);
    EventBusHolder.get().postDelayed(new ReSearchEvent());
  }

  @OnClick(
      {
          R.id.similar_image_size
      })
  public void onSimilarImageOtherSizeClick(View view)
  {
    String prefix = SearchSettingsUtils.getSimilarImagePrefix(getContext());
    // This is the same early return as the other similar-image option.
    if (prefix != null && prefix.equals(Constants.OTHER_SIZE_PREFIX)) return;

    SearchSettingsUtils.setSimilarImagePrefix(getContext(), Constants.OTHER_SIZE_PREFIX);
    EventBusHolder.get().postDelayed(new ReSearchEvent());
  }

  /**
   * Every id listed must have a mapping in SearchSettingsConverter.menuIdToSize, because the
   * clicked view's id is what gets converted.
   */
  @OnClick(
      {
          R.id.search_filter_size_any,
          R.id.search_filter_size_large,
          R.id.search_filter_size_medium,
          R.id.search_filter_size_icon,
          R.id.search_filter_size_lt_qsvga,
          R.id.search_filter_size_lt_vga,
          R.id.search_filter_size_lt_svga,
          R.id.search_filter_size_lt_xga,
          R.id.search_filter_size_lt_2mp,
          R.id.search_filter_size_lt_4mp,
          R.id.search_filter_size_lt_6mp,
          R.id.search_filter_size_lt_8mp,
          R.id.search_filter_size_lt_10mp,
          R.id.search_filter_size_lt_12mp,
          R.id.search_filter_size_lt_15mp,
          R.id.search_filter_size_lt_20mp,
          R.id.search_filter_size_lt_40mp,
          R.id.search_filter_size_lt_70mp
      })
  public void onSizeClick(View view)
  {
    // Converts the clicked item's id into a Size. For example, a click on search_filter_size_large
    // passes that id to menuIdToSize, and the result is saved. The group is then collapsed without
    // redrawing its check mark.
    SearchSettingsUtils.Size size = SearchSettingsConverter.menuIdToSize(view.getId());
    SearchSettingsUtils.setSize(getContext(), size);
    mSize.collapse();
  }

  @OnClick(
      {
          R.id.search_filter_color_any,
          R.id.search_filter_color_full,
          R.id.search_filter_color_black_and_white,
          R.id.search_filter_color_transparent
      })
  public void onColorClick(View view)
  {
    // Follows the same id-to-value, save, collapse steps as onSizeClick, applied to the color
    // group.
    SearchSettingsUtils.Color color = SearchSettingsConverter.menuIdToColor(view.getId());
    SearchSettingsUtils.setColor(getContext(), color);
    mColor.collapse();
  }

  @OnClick(
      {
          R.id.search_filter_type_any,
          R.id.search_filter_type_face,
          R.id.search_filter_type_photo,
          R.id.search_filter_type_clipart,
          R.id.search_filter_type_lineart,
          R.id.search_filter_type_animated
      })
  public void onTypeClick(View view)
  {
    // Follows the same id-to-value, save, collapse steps, applied to the type group.
    SearchSettingsUtils.Type type = SearchSettingsConverter.menuIdToType(view.getId());
    SearchSettingsUtils.setType(getContext(), type);
    mType.collapse();
  }

  @OnClick(
      {
          R.id.search_filter_last_update_any,
          R.id.search_filter_last_update_day,
          R.id.search_filter_last_update_week,
          R.id.search_filter_last_update_month,
          R.id.search_filter_last_update_year
      })
  public void onLastUpdateClick(View view)
  {
    // Follows the same id-to-value, save, collapse steps, applied to the last-update group.
    SearchSettingsUtils.LastUpdate lastUpdate = SearchSettingsConverter.menuIdToLastUpdate(view.getId());
    SearchSettingsUtils.setLastUpdate(getContext(), lastUpdate);
    mLastUpdate.collapse();
  }

  @OnClick(
      {
          R.id.search_filter_aspect_any,
          R.id.search_filter_aspect_tall,
          R.id.search_filter_aspect_square,
          R.id.search_filter_aspect_wide,
          R.id.search_filter_aspect_panoramic
      })
  public void onAspectRatioClick(View view)
  {
    // Follows the same id-to-value, save, collapse steps, applied to the aspect-ratio group.
    SearchSettingsUtils.AspectRatio aspectRatio = SearchSettingsConverter.menuIdToAspectRatio(view.getId());
    SearchSettingsUtils.setAspectRatio(getContext(), aspectRatio);
    mAspectRatio.collapse();
  }

  @OnClick(
      {
          R.id.search_filter_file_type_any,
          R.id.search_filter_file_type_jpg,
          R.id.search_filter_file_type_gif,
          R.id.search_filter_file_type_png,
          R.id.search_filter_file_type_bmp,
          R.id.search_filter_file_type_svg,
          R.id.search_filter_file_type_webp,
          R.id.search_filter_file_type_ico
      })
  public void onFileTypeClick(View view)
  {
    // Follows the same id-to-value, save, collapse steps, applied to the file-type group.
    SearchSettingsUtils.FileType fileType = SearchSettingsConverter.menuIdToFileType(view.getId());
    SearchSettingsUtils.setFileType(getContext(), fileType);
    mFileTye.collapse();
  }

  /**
   * The click target is the switch row's header, which addMenuGroupSwitch renamed to
   * search_filter_safe_search. The switch itself is found inside mSafeSearch.
   */
  @OnClick(
      {
          R.id.search_filter_safe_search
      })
  public void onSafeSearchClick(View view)
  {
    SwitchCompat switchCompat = (SwitchCompat) mSafeSearch.findViewById(R.id.switch_compat);
    // The state is read before the switch is flipped, so the stored value is the opposite of the
    // current state. If the switch is checked, OFF is stored and the switch becomes unchecked. If
    // it is unchecked, STRICT is stored and the switch becomes checked. This matches update, where
    // checked means STRICT.
    boolean isChecked = switchCompat.isChecked();
    SearchSettingsUtils.SafeSearch safeSearch = isChecked ? SearchSettingsUtils.SafeSearch.OFF : SearchSettingsUtils.SafeSearch.STRICT;
    SearchSettingsUtils.setSafeSearch(getContext(), safeSearch);
    switchCompat.setChecked(!isChecked);
  }

  public void update()
  {
    // The visibility checks stop the animation from running again when the reset row is already in
    // the target state. addMenu leaves the row GONE, so with default settings the first update
    // does not animate at all.
    if (SearchSettingsUtils.isDefault(getContext()))
    {
      if (mReset.getVisibility() != GONE)
      {
        ViewAnimationUtils.collapse(mReset, false);
      }
    }
    else
    {
      if (mReset.getVisibility() != VISIBLE)
      {
        ViewAnimationUtils.expand(mReset);
      }
    }

    String prefix = SearchSettingsUtils.getSimilarImagePrefix(getContext());
    // A null prefix hides the whole similar-image group. A non-null prefix matching neither
    // prefix leaves the group visible with every option unchecked, since clearAll runs first.
    if (prefix != null)
    {
      mSimilarImage.setVisibility(VISIBLE);
      mSimilarImage.clearAll();
      if (prefix.equals(Constants.SIMILAR_IMAGE_PREFIX))
      {
        NDMenuItemCheckBoxView ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mSimilarImage.findViewById(R.id.similar_image_similar);
        if (ndMenuItemCheckBoxView != null)
        {
          ndMenuItemCheckBoxView.setChecked(true);
        }
      }
      else if (prefix.equals(Constants.OTHER_SIZE_PREFIX))
      {
        NDMenuItemCheckBoxView ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mSimilarImage.findViewById(R.id.similar_image_size);
        if (ndMenuItemCheckBoxView != null)
        {
          ndMenuItemCheckBoxView.setChecked(true);
        }
      }
    }
    else
    {
      mSimilarImage.setVisibility(GONE);
    }

    // Each filter group follows the same three steps: set the subtitle to the label of the stored
    // value, clear every item, then check the item whose id the converter maps from that value.
    // clearAll must run first so that only one item stays checked.
    mSize.setSubtitle(SearchSettingsConverter.sizeToStringResId(SearchSettingsUtils.getSize(getContext())));
    mSize.clearAll();
    NDMenuItemCheckBoxView ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mSize.findViewById(SearchSettingsConverter.sizeToMenuId(SearchSettingsUtils.getSize(getContext())));
    // findViewById searches only within this group, so a mapped id that matches no item here
    // leaves the group with no checked item instead of failing.
    if (ndMenuItemCheckBoxView != null)
    {
      ndMenuItemCheckBoxView.setChecked(true);
    }

    mColor.setSubtitle(SearchSettingsConverter.colorToStringResId(SearchSettingsUtils.getColor(getContext())));
    mColor.clearAll();
    // The ndMenuItemCheckBoxView variable is reused for each later group, so each lookup replaces
    // the previous reference.
    ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mColor.findViewById(SearchSettingsConverter.colorToMenuId(SearchSettingsUtils.getColor(getContext())));
    if (ndMenuItemCheckBoxView != null)
    {
      ndMenuItemCheckBoxView.setChecked(true);
    }

    mType.setSubtitle(SearchSettingsConverter.typeToStringResId(SearchSettingsUtils.getType(getContext())));
    mType.clearAll();
    ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mType.findViewById(SearchSettingsConverter.typeToMenuId(SearchSettingsUtils.getType(getContext())));
    if (ndMenuItemCheckBoxView != null)
    {
      ndMenuItemCheckBoxView.setChecked(true);
    }

    mLastUpdate.setSubtitle(SearchSettingsConverter.lastUpdateToStringResId(SearchSettingsUtils.getLastUpdate(getContext())));
    mLastUpdate.clearAll();
    ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mLastUpdate.findViewById(SearchSettingsConverter.lastUpdateToMenuId(SearchSettingsUtils.getLastUpdate(getContext())));
    if (ndMenuItemCheckBoxView != null)
    {
      ndMenuItemCheckBoxView.setChecked(true);
    }

    mAspectRatio.setSubtitle(SearchSettingsConverter.aspectRatioToStringResId(SearchSettingsUtils.getAspectRatio(getContext())));
    mAspectRatio.clearAll();
    ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mAspectRatio.findViewById(SearchSettingsConverter.aspectRatioToMenuId(SearchSettingsUtils.getAspectRatio(getContext())));
    if (ndMenuItemCheckBoxView != null)
    {
      ndMenuItemCheckBoxView.setChecked(true);
    }

    mFileTye.setSubtitle(SearchSettingsConverter.fileTypeToStringResId(SearchSettingsUtils.getFileType(getContext())));
    mFileTye.clearAll();
    ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) mFileTye.findViewById(SearchSettingsConverter.fileTypeToMenuId(SearchSettingsUtils.getFileType(getContext())));
    if (ndMenuItemCheckBoxView != null)
    {
      ndMenuItemCheckBoxView.setChecked(true);
    }

    // The switch is checked only for STRICT. Any other stored value shows it unchecked.
    mSafeSearch.setChecked(SearchSettingsUtils.getSafeSearchOn(getContext()) == SearchSettingsUtils.SafeSearch.STRICT);
  }


  /**
   * The groups are added to this layout in call order, and that order is their order on screen:
   * similar image, size, color, type, last update, aspect ratio, file type, safe search, and reset
   * last.
   */
  private void addMenu()
  {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    // A single LayoutInflater from this view's context is shared by every group and item inflated
    // below.
    mSimilarImage = addMenuGroup(this, inflater, R.id.similar_image, R.string.similar_image);

    // 類似画像の親メニューのクリック不可
    mSimilarImage.findViewById(R.id.frame_group_header).setClickable(false);

    addChildRadioButton(mSimilarImage, inflater, R.id.similar_image_all, R.string.similar_image_all);
    addChildRadioButton(mSimilarImage, inflater, R.id.similar_image_similar, R.string.similar_image_similar);
    addChildRadioButton(mSimilarImage, inflater, R.id.similar_image_size, R.string.similar_image_size);
    // The similar-image group starts GONE. update makes it visible only when a similar-image
    // prefix is stored.
    mSimilarImage.setVisibility(GONE);
    mSimilarImage.show();

    // Each item id below must match an id listed on onSizeClick, or its clicks will have no
    // handler.
    mSize = addMenuGroup(this, inflater, R.id.search_filter_size, R.string.search_filter_size);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_any, R.string.search_filter_size_any);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_large, R.string.search_filter_size_large);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_medium, R.string.search_filter_size_medium);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_icon, R.string.search_filter_size_icon);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_qsvga, R.string.search_filter_size_lt_qsvga);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_vga, R.string.search_filter_size_lt_vga);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_svga, R.string.search_filter_size_lt_svga);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_xga, R.string.search_filter_size_lt_xga);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_2mp, R.string.search_filter_size_lt_2mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_4mp, R.string.search_filter_size_lt_4mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_6mp, R.string.search_filter_size_lt_6mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_8mp, R.string.search_filter_size_lt_8mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_10mp, R.string.search_filter_size_lt_10mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_12mp, R.string.search_filter_size_lt_12mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_15mp, R.string.search_filter_size_lt_15mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_20mp, R.string.search_filter_size_lt_20mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_40mp, R.string.search_filter_size_lt_40mp);
    addChildRadioButton(mSize, inflater, R.id.search_filter_size_lt_70mp, R.string.search_filter_size_lt_70mp);

    mColor = addMenuGroup(this, inflater, R.id.search_filter_color, R.string.search_filter_color);
    addChildRadioButton(mColor, inflater, R.id.search_filter_color_any, R.string.search_filter_color_any);
    addChildRadioButton(mColor, inflater, R.id.search_filter_color_full, R.string.search_filter_color_full);
    addChildRadioButton(mColor, inflater, R.id.search_filter_color_black_and_white, R.string.search_filter_color_black_and_white);
    addChildRadioButton(mColor, inflater, R.id.search_filter_color_transparent, R.string.search_filter_color_transparent);

    mType = addMenuGroup(this, inflater, R.id.search_filter_type, R.string.search_filter_type);
    addChildRadioButton(mType, inflater, R.id.search_filter_type_any, R.string.search_filter_type_any);
    addChildRadioButton(mType, inflater, R.id.search_filter_type_face, R.string.search_filter_type_face);
    addChildRadioButton(mType, inflater, R.id.search_filter_type_photo, R.string.search_filter_type_photo);
    addChildRadioButton(mType, inflater, R.id.search_filter_type_clipart, R.string.search_filter_type_clipart);
    addChildRadioButton(mType, inflater, R.id.search_filter_type_lineart, R.string.search_filter_type_line_art);
    addChildRadioButton(mType, inflater, R.id.search_filter_type_animated, R.string.search_filter_type_animated);

    mLastUpdate = addMenuGroup(this, inflater, R.id.search_filter_last_update, R.string.search_filter_last_update);
    addChildRadioButton(mLastUpdate, inflater, R.id.search_filter_last_update_any, R.string.search_filter_last_update_any);
    addChildRadioButton(mLastUpdate, inflater, R.id.search_filter_last_update_day, R.string.search_filter_last_update_day);
    addChildRadioButton(mLastUpdate, inflater, R.id.search_filter_last_update_week, R.string.search_filter_last_update_week);
    addChildRadioButton(mLastUpdate, inflater, R.id.search_filter_last_update_month, R.string.search_filter_last_update_month);
    addChildRadioButton(mLastUpdate, inflater, R.id.search_filter_last_update_year, R.string.search_filter_last_update_year);

    mAspectRatio = addMenuGroup(this, inflater, R.id.search_filter_aspect, R.string.search_filter_aspect);
    addChildRadioButton(mAspectRatio, inflater, R.id.search_filter_aspect_any, R.string.search_filter_aspect_any);
    addChildRadioButton(mAspectRatio, inflater, R.id.search_filter_aspect_tall, R.string.search_filter_aspect_tall);
    addChildRadioButton(mAspectRatio, inflater, R.id.search_filter_aspect_square, R.string.search_filter_aspect_square);
    addChildRadioButton(mAspectRatio, inflater, R.id.search_filter_aspect_wide, R.string.search_filter_aspect_wide);
    addChildRadioButton(mAspectRatio, inflater, R.id.search_filter_aspect_panoramic, R.string.search_filter_aspect_panoramic);

    mFileTye = addMenuGroup(this, inflater, R.id.search_filter_file_type, R.string.search_filter_file_type);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_any, R.string.search_filter_file_type_any);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_jpg, R.string.search_filter_file_type_jpg);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_gif, R.string.search_filter_file_type_gif);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_png, R.string.search_filter_file_type_png);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_bmp, R.string.search_filter_file_type_bmp);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_svg, R.string.search_filter_file_type_svg);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_webp, R.string.search_filter_file_type_webp);
    addChildRadioButton(mFileTye, inflater, R.id.search_filter_file_type_ico, R.string.search_filter_file_type_ico);

    mSafeSearch = addMenuGroupSwitch(this, inflater, R.id.search_filter_safe_search, R.string.search_filter_safe_search);
    // The reset row is added last, so when it appears it sits below every filter group.
    mReset = addMenuGroup(this, inflater, R.id.search_filter_reset, R.string.search_filter_reset);

    // Starts hidden so that update can decide whether to expand it based on whether the settings
    // are at their defaults.
    mReset.setVisibility(GONE);
  }

  /**
   * Calls hide on the six filter groups only. The similar-image group, the safe-search switch and
   * the reset row are not touched.
   */
  public void hideAll()
  {
    mSize.hide();
    mColor.hide();
    mType.hide();
    mLastUpdate.hide();
    mAspectRatio.hide();
    mFileTye.hide();
  }

  private static NDMenuGroupView addMenuGroup(NavigationDrawerView parent, LayoutInflater inflater, int id, int titleId)
  {
    NDMenuGroupView ndMenuView = (NDMenuGroupView) inflater.inflate(R.layout.nd_menu_group, parent, false);
    ndMenuView.findViewById(R.id.dummy_nd_menu_header).setId(id);
    ndMenuView.setTitle(titleId);
    parent.addView(ndMenuView);
    return ndMenuView;
  }

  /**
   * The given id goes on the item's root view. That is the view clicks are bound to, and the view
   * update looks up to check.
   */
  private static void addChildRadioButton(NDMenuGroupView parent, LayoutInflater inflater, int id, int titleId)
  {
    NDMenuItemCheckBoxView ndMenuItemCheckBoxView = (NDMenuItemCheckBoxView) inflater.inflate(R.layout.nd_menu_item_radio_button, parent, false);
    ndMenuItemCheckBoxView.setId(id);
    ndMenuItemCheckBoxView.setTitle(titleId);
    parent.addMenuItem(ndMenuItemCheckBoxView);
  }

  /**
   * Works the same as addChildRadioButton, but inflates the color variant of the item layout and
   * also sets its color.
   */
  private static void addChildRadioButtonColor(NDMenuGroupView parent, LayoutInflater inflater, int id, int titleId, int color)
  {
    NDMenuItemCheckBoxColorView ndMenuItemCheckBoxView = (NDMenuItemCheckBoxColorView) inflater.inflate(R.layout.nd_menu_item_radio_button_color, parent, false);
    ndMenuItemCheckBoxView.setId(id);
    ndMenuItemCheckBoxView.setTitle(titleId);
    ndMenuItemCheckBoxView.setColor(color);
    parent.addMenuItem(ndMenuItemCheckBoxView);
  }

  /**
   * Works like addMenuGroup, except that the frame_group_header view is renamed instead. That lets
   * onSafeSearchClick bind to the whole switch row header.
   */
  private static NDMenuSwitchView addMenuGroupSwitch(NavigationDrawerView parent, LayoutInflater inflater, int id, int titleId)
  {
    NDMenuSwitchView ndMenuSwitchView = (NDMenuSwitchView) inflater.inflate(R.layout.nd_menu_switch, parent, false);
    ndMenuSwitchView.findViewById(R.id.frame_group_header).setId(id);
    ndMenuSwitchView.setTitle(titleId);
    parent.addView(ndMenuSwitchView);
    return ndMenuSwitchView;
  }
}
