/*
 * Assigns NDMenuSwitchView's title and switch fields from ids looked up under a source view, and
 * on unbind nulls both fields and its own target.
 */
package com.fenrivik.picfinder.views;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

public class NDMenuSwitchView_ViewBinding implements Unbinder {
  private NDMenuSwitchView target;

  public NDMenuSwitchView_ViewBinding(NDMenuSwitchView target) {
    // Uses the view itself as the root for the id lookups.
    this(target, target);
  }

  public NDMenuSwitchView_ViewBinding(NDMenuSwitchView target, View source) {
    this.target = target;

    // Uses the same title id as the group view's title, so both layouts must define a TextView
    // with that id.
    target.mGroupTitle = Utils.findRequiredViewAsType(source, R.id.text_group_title, "field 'mGroupTitle'", AppCompatTextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch_compat, "field 'mSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    NDMenuSwitchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeated unbind throws at the check above.
    this.target = null;

    target.mGroupTitle = null;
    target.mSwitch = null;
  }
}
