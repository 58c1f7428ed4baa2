/*
 * Extends the checkbox item binding by one field: the super constructor binds the title and radio
 * button first, then mColor is found by id. On unbind, mColor is cleared before the parent unbind
 * runs.
 */
package com.fenrivik.picfinder.views;

import android.view.View;

import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

public class NDMenuItemCheckBoxColorView_ViewBinding extends NDMenuItemCheckBoxView_ViewBinding {
  private NDMenuItemCheckBoxColorView target;

  public NDMenuItemCheckBoxColorView_ViewBinding(NDMenuItemCheckBoxColorView target) {
    this(target, target);
  }

  public NDMenuItemCheckBoxColorView_ViewBinding(NDMenuItemCheckBoxColorView target, View source) {
    super(target, source);

    this.target = target;

    // Found without a type cast, so any view with this id is accepted.
    target.mColor = Utils.findRequiredView(source, R.id.radio_color, "field 'mColor'");
  }

  @Override
  public void unbind() {
    NDMenuItemCheckBoxColorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColor = null;

    // The parent keeps its own target, so it runs its own once-only check and clears the title and
    // radio fields.
    super.unbind();
  }
}
