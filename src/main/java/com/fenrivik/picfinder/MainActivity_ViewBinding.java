/*
 * Fills the main activity's drawer layout, toolbar and app bar fields with views found by ID under
 * a source view, and stores the system's medium animation duration in another field. unbind clears
 * the three view fields and detaches the binding, so a second call throws.
 */
package com.fenrivik.picfinder;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.views.ActivityView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // With no source given, views are looked up under the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mActivityView = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mActivityView'",
        ActivityView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);

    Context context = source.getContext();
    Resources resources = context.getResources();
    target.mMediumAnimTime = resources.getInteger(android.R.integer.config_mediumAnimTime);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mActivityView = null;
    target.mToolbar = null;
    target.mAppBar = null;
  }
}
