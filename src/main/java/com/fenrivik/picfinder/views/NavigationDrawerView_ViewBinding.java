/*
 * Connects a NavigationDrawerView to the clickable views inside it, and later disconnects it. The
 * two-argument constructor looks up 57 views under a source view by resource id, in a fixed order.
 * It gives each view a debouncing click listener that forwards the clicked view to one of the
 * target's handler methods. It keeps each view in its own field so that unbind() can later remove
 * every listener. Filter groups share one handler per group, so the target has to tell options
 * apart by the view it receives. The instance is single-use: after unbind() the target reference
 * is gone and a second unbind() throws.
 */
package com.fenrivik.picfinder.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

/**
 * Implements ButterKnife's Unbinder, so whoever creates this object keeps it and calls unbind()
 * when the drawer's views should stop calling back into the target. Fields and binding steps
 * follow the same order, and each field is written exactly once, in the constructor.
 */
public class NavigationDrawerView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). unbind() uses null as its "already cleared" flag,
   * so nothing else may null it.
   */
  private NavigationDrawerView target;

  /**
   * Every View field below holds one clicked view found in the constructor. It exists only so
   * unbind() can detach that view's listener; no handler reads these fields. Adding a binding
   * means adding a field, a lookup-and-listener block, and a matching pair of lines in unbind().
   */
  private View view2131296555;

  private View view2131296521;

  private View view2131296574;

  private View view2131296547;

  private View view2131296515;

  private View view2131296538;

  private View view2131296553;

  private View view2131296590;

  private View view2131296591;

  private View view2131296592;

  private View view2131296556;

  /**
   * Fields from here through the size group hold the size options, declared in the same order the
   * constructor binds them.
   */
  private View view2131296558;

  private View view2131296573;

  private View view2131296557;

  private View view2131296569;

  private View view2131296571;

  private View view2131296570;

  private View view2131296572;

  private View view2131296563;

  private View view2131296565;

  private View view2131296566;

  private View view2131296568;

  private View view2131296559;

  private View view2131296560;

  private View view2131296561;

  private View view2131296562;

  private View view2131296564;

  private View view2131296567;

  /**
   * Fields from here on hold the color, type, last-update, aspect and file-type options, followed
   * by the safe-search toggle.
   */
  private View view2131296522;

  private View view2131296527;

  private View view2131296524;

  private View view2131296535;

  private View view2131296576;

  private View view2131296578;

  private View view2131296580;

  private View view2131296577;

  private View view2131296579;

  private View view2131296575;

  private View view2131296548;

  private View view2131296549;

  private View view2131296551;

  private View view2131296550;

  private View view2131296552;

  private View view2131296516;

  private View view2131296519;

  private View view2131296518;

  private View view2131296520;

  private View view2131296517;

  private View view2131296539;

  private View view2131296543;

  private View view2131296541;

  private View view2131296544;

  private View view2131296540;

  private View view2131296545;

  private View view2131296546;

  private View view2131296542;

  private View view2131296554;

  /**
   * Passes the drawer as both the owner of the handlers and the root to search. This compiles only
   * because NavigationDrawerView is itself a View, and it means every id must be found inside the
   * drawer's own hierarchy.
   */
  public NavigationDrawerView_ViewBinding(NavigationDrawerView target) {
    this(target, target);
  }

  /**
   * Binds each view in source order: find it, store it, attach a listener. If a required id is
   * absent, findRequiredView throws. Views bound before that point keep their listeners, and no
   * Unbinder is returned to clear them.
   */
  public NavigationDrawerView_ViewBinding(final NavigationDrawerView target, View source) {
    // Set before any lookup, so a fully built instance always passes the null check in unbind().
    this.target = target;

    // One local is reused for every lookup. The matching field is assigned right after each
    // lookup, before the local is overwritten by the next one.
    View view;
    // findRequiredView fails with an exception rather than returning null. The quoted string names
    // the handler and is used only in that failure message.
    view = Utils.findRequiredView(source, R.id.search_filter_size, "method 'onGroupHeaderClick'");
    view2131296555 = view;
    // ButterKnife's DebouncingOnClickListener runs doClick for a click only while debouncing is
    // enabled. It then turns debouncing off for every such listener until the main thread
    // re-enables it, so a quick double tap on two filter rows triggers just one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls through the final constructor parameter, not the field, so clearing the field in
        // unbind() would not stop this call. Removing the listener there is what stops it.
        target.onGroupHeaderClick(v);
      }
    });
    // The six group headers (size, color, type, last update, aspect, file type) all call
    // onGroupHeaderClick. The handler must use the passed view, for example its id, to know which
    // group was tapped.
    view = Utils.findRequiredView(source, R.id.search_filter_color, "method 'onGroupHeaderClick'");
    view2131296521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupHeaderClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_type, "method 'onGroupHeaderClick'");
    view2131296574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupHeaderClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_last_update, "method 'onGroupHeaderClick'");
    view2131296547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupHeaderClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_aspect, "method 'onGroupHeaderClick'");
    view2131296515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupHeaderClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type, "method 'onGroupHeaderClick'");
    view2131296538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGroupHeaderClick(v);
      }
    });
    // The reset view has its own handler. It is bound after the group headers but has no other
    // ordering link to them.
    view = Utils.findRequiredView(source, R.id.search_filter_reset, "method 'onResetClick'");
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetClick(v);
      }
    });
    // Each of the three similar-image views has its own handler, so, unlike the filter groups, no
    // id check is needed to tell them apart.
    view = Utils.findRequiredView(source, R.id.similar_image_all, "method 'onSimilarImageAllClick'");
    view2131296590 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSimilarImageAllClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.similar_image_similar, "method 'onSimilarImageSimilarClick'");
    view2131296591 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSimilarImageSimilarClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.similar_image_size, "method 'onSimilarImageOtherSizeClick'");
    view2131296592 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSimilarImageOtherSizeClick(v);
      }
    });
    // Eighteen size options, from "any" down to the "lt_70mp" entry, all go to onSizeClick. The
    // handler receives the clicked view and must map its id to a size setting itself.
    view = Utils.findRequiredView(source, R.id.search_filter_size_any, "method 'onSizeClick'");
    view2131296556 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_large, "method 'onSizeClick'");
    view2131296558 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_medium, "method 'onSizeClick'");
    view2131296573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_icon, "method 'onSizeClick'");
    view2131296557 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    // The fourteen "lt_" size ids start here. Each is bound in the same way as the named sizes
    // above, still through onSizeClick.
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_qsvga, "method 'onSizeClick'");
    view2131296569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_vga, "method 'onSizeClick'");
    view2131296571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_svga, "method 'onSizeClick'");
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_xga, "method 'onSizeClick'");
    view2131296572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_2mp, "method 'onSizeClick'");
    view2131296563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_4mp, "method 'onSizeClick'");
    view2131296565 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_6mp, "method 'onSizeClick'");
    view2131296566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    // Renaming or removing any of these ids in the layout makes this constructor throw as soon as
    // the drawer is bound, not when the option is tapped.
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_8mp, "method 'onSizeClick'");
    view2131296568 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_10mp, "method 'onSizeClick'");
    view2131296559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_12mp, "method 'onSizeClick'");
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_15mp, "method 'onSizeClick'");
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_20mp, "method 'onSizeClick'");
    view2131296562 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_40mp, "method 'onSizeClick'");
    view2131296564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    // The last size option. The color group follows.
    view = Utils.findRequiredView(source, R.id.search_filter_size_lt_70mp, "method 'onSizeClick'");
    view2131296567 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSizeClick(v);
      }
    });
    // Four color options share onColorClick, which tells them apart by the clicked view.
    view = Utils.findRequiredView(source, R.id.search_filter_color_any, "method 'onColorClick'");
    view2131296522 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onColorClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_color_full, "method 'onColorClick'");
    view2131296527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onColorClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_color_black_and_white, "method 'onColorClick'");
    view2131296524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onColorClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_color_transparent, "method 'onColorClick'");
    view2131296535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onColorClick(v);
      }
    });
    // Six image-type options share onTypeClick.
    view = Utils.findRequiredView(source, R.id.search_filter_type_any, "method 'onTypeClick'");
    view2131296576 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_type_face, "method 'onTypeClick'");
    view2131296578 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_type_photo, "method 'onTypeClick'");
    view2131296580 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_type_clipart, "method 'onTypeClick'");
    view2131296577 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_type_lineart, "method 'onTypeClick'");
    view2131296579 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_type_animated, "method 'onTypeClick'");
    view2131296575 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeClick(v);
      }
    });
    // Five last-update options share onLastUpdateClick. Here the field assignment order (day,
    // week, month, year) is not in numeric order of the field names, which is harmless since each
    // field is used only in unbind().
    view = Utils.findRequiredView(source, R.id.search_filter_last_update_any, "method 'onLastUpdateClick'");
    view2131296548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLastUpdateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_last_update_day, "method 'onLastUpdateClick'");
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLastUpdateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_last_update_week, "method 'onLastUpdateClick'");
    view2131296551 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLastUpdateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_last_update_month, "method 'onLastUpdateClick'");
    view2131296550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLastUpdateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_last_update_year, "method 'onLastUpdateClick'");
    view2131296552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLastUpdateClick(v);
      }
    });
    // Five aspect options share onAspectRatioClick.
    view = Utils.findRequiredView(source, R.id.search_filter_aspect_any, "method 'onAspectRatioClick'");
    view2131296516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAspectRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_aspect_tall, "method 'onAspectRatioClick'");
    view2131296519 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAspectRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_aspect_square, "method 'onAspectRatioClick'");
    view2131296518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAspectRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_aspect_wide, "method 'onAspectRatioClick'");
    view2131296520 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAspectRatioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_aspect_panoramic, "method 'onAspectRatioClick'");
    view2131296517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAspectRatioClick(v);
      }
    });
    // Eight file-type options share onFileTypeClick, from "any" through "ico".
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_any, "method 'onFileTypeClick'");
    view2131296539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_jpg, "method 'onFileTypeClick'");
    view2131296543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_gif, "method 'onFileTypeClick'");
    view2131296541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_png, "method 'onFileTypeClick'");
    view2131296544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_bmp, "method 'onFileTypeClick'");
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_svg, "method 'onFileTypeClick'");
    view2131296545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_webp, "method 'onFileTypeClick'");
    view2131296546 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_filter_file_type_ico, "method 'onFileTypeClick'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileTypeClick(v);
      }
    });
    // The safe-search view is the last view bound and has its own handler. If an earlier lookup
    // throws, it is never reached.
    view = Utils.findRequiredView(source, R.id.search_filter_safe_search, "method 'onSafeSearchClick'");
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSafeSearchClick(v);
      }
    });
  }

  /**
   * Releases this binding. It must be called at most once per instance, and only after the
   * constructor has finished without throwing.
   */
  @Override
  public void unbind() {
    // A second call finds target already null and throws IllegalStateException instead of
    // dereferencing the view fields, which are nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views, so the binding counts as released even though the rest of the
    // method continues.
    target = null;

    // For each view, the listener is removed first, then the field is dropped. Once its listener
    // is removed, a view no longer holds the anonymous listener that captured the drawer, so a
    // later click on it does not reach a handler.
    view2131296555.setOnClickListener(null);
    view2131296555 = null;
    view2131296521.setOnClickListener(null);
    view2131296521 = null;
    view2131296574.setOnClickListener(null);
    view2131296574 = null;
    view2131296547.setOnClickListener(null);
    view2131296547 = null;
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296538.setOnClickListener(null);
    view2131296538 = null;
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296590.setOnClickListener(null);
    view2131296590 = null;
    view2131296591.setOnClickListener(null);
    view2131296591 = null;
    view2131296592.setOnClickListener(null);
    view2131296592 = null;
    // The size options are released here in the same order they were bound, which makes it easy to
    // check that each field has a matching pair of lines.
    view2131296556.setOnClickListener(null);
    view2131296556 = null;
    view2131296558.setOnClickListener(null);
    view2131296558 = null;
    view2131296573.setOnClickListener(null);
    view2131296573 = null;
    view2131296557.setOnClickListener(null);
    view2131296557 = null;
    view2131296569.setOnClickListener(null);
    view2131296569 = null;
    view2131296571.setOnClickListener(null);
    view2131296571 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296572.setOnClickListener(null);
    view2131296572 = null;
    view2131296563.setOnClickListener(null);
    view2131296563 = null;
    view2131296565.setOnClickListener(null);
    view2131296565 = null;
    view2131296566.setOnClickListener(null);
    view2131296566 = null;
    view2131296568.setOnClickListener(null);
    view2131296568 = null;
    view2131296559.setOnClickListener(null);
    view2131296559 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;
    view2131296562.setOnClickListener(null);
    view2131296562 = null;
    view2131296564.setOnClickListener(null);
    view2131296564 = null;
    view2131296567.setOnClickListener(null);
    view2131296567 = null;
    // Color, type, last-update, aspect and file-type options follow, again in binding order.
    view2131296522.setOnClickListener(null);
    view2131296522 = null;
    view2131296527.setOnClickListener(null);
    view2131296527 = null;
    view2131296524.setOnClickListener(null);
    view2131296524 = null;
    view2131296535.setOnClickListener(null);
    view2131296535 = null;
    view2131296576.setOnClickListener(null);
    view2131296576 = null;
    view2131296578.setOnClickListener(null);
    view2131296578 = null;
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
    view2131296577.setOnClickListener(null);
    view2131296577 = null;
    view2131296579.setOnClickListener(null);
    view2131296579 = null;
    view2131296575.setOnClickListener(null);
    view2131296575 = null;
    view2131296548.setOnClickListener(null);
    view2131296548 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296551.setOnClickListener(null);
    view2131296551 = null;
    view2131296550.setOnClickListener(null);
    view2131296550 = null;
    view2131296552.setOnClickListener(null);
    view2131296552 = null;
    view2131296516.setOnClickListener(null);
    view2131296516 = null;
    view2131296519.setOnClickListener(null);
    view2131296519 = null;
    view2131296518.setOnClickListener(null);
    view2131296518 = null;
    view2131296520.setOnClickListener(null);
    view2131296520 = null;
    view2131296517.setOnClickListener(null);
    view2131296517 = null;
    view2131296539.setOnClickListener(null);
    view2131296539 = null;
    view2131296543.setOnClickListener(null);
    view2131296543 = null;
    view2131296541.setOnClickListener(null);
    view2131296541 = null;
    view2131296544.setOnClickListener(null);
    view2131296544 = null;
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
    view2131296545.setOnClickListener(null);
    view2131296545 = null;
    view2131296546.setOnClickListener(null);
    view2131296546 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
    // The safe-search view is released last. With all 57 fields now null, this instance keeps no
    // references to the drawer or its views.
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
  }
}
