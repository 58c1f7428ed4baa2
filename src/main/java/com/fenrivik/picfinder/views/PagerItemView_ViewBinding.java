/*
 * Connects PagerItemView's three view fields to the views with ids image_main, progress_pager_item
 * and frame_error_parent, and findRequiredViewAsType fails if one is missing or of another type.
 * unbind sets them back to null, which PagerItemView's posted tasks check for, and a second unbind
 * throws.
 */
package com.fenrivik.picfinder.views;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PagerItemView_ViewBinding implements Unbinder {
  private PagerItemView target;

  public PagerItemView_ViewBinding(PagerItemView target) {
    // A PagerItemView is itself a View, so it serves as the root searched for its children.
    this(target, target);
  }

  public PagerItemView_ViewBinding(PagerItemView target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image_main, "field 'mImage'", ImageViewTouch.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_pager_item, "field 'mProgress'", ProgressBar.class);
    target.mFloatError = Utils.findRequiredViewAsType(source, R.id.frame_error_parent, "field 'mFloatError'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    PagerItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mProgress = null;
    target.mFloatError = null;
  }
}
