/*
 * Extends the check box item binder: super binds the title and radio button first, then this adds
 * the required color view. The color view is kept as a plain View, so no cast is needed. Unbind
 * clears the parent's fields and then mColor.
 */
package com.fenrivik.picfinder.views;

import android.view.View;

import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuItemCheckBoxColorView$$ViewBinder<T extends MenuItemCheckBoxColorView> extends MenuItemCheckBoxView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.radio_color, "field 'mColor'");
    target.mColor = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mColor = null;
  }
}
