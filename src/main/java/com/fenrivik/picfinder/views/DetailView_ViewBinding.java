/*
 * Binds DetailView's pager field to the view with id frame_pager, looked up from the source view,
 * and clears that field on unbind. The one-argument constructor uses the target itself as the
 * source, and a second unbind throws because the target reference is cleared on the first.
 */
package com.fenrivik.picfinder.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

public class DetailView_ViewBinding implements Unbinder {
  private DetailView target;

  @UiThread
  public DetailView_ViewBinding(DetailView target) {
    this(target, target);
  }

  @UiThread
  public DetailView_ViewBinding(DetailView target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.frame_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
