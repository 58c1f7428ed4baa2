/*
 * Binds the fragment's error banner by id on construction and clears it on unbind, nulling its
 * target so a second unbind throws IllegalStateException.
 */
package com.fenrivik.picfinder.app.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

public class PagerItemFragment_ViewBinding implements Unbinder {
  private PagerItemFragment target;

  @UiThread
  public PagerItemFragment_ViewBinding(PagerItemFragment target, View source) {
    this.target = target;

    // Throws if frame_error_parent is missing from the view or is not an AppCompatTextView.
    target.mFloatError = Utils.findRequiredViewAsType(source, R.id.frame_error_parent, "field 'mFloatError'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PagerItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFloatError = null;
  }
}
