/*
 * ButterKnife binder for MenuSwitchView that pairs the text_group_title id, also bound by
 * MenuGroupView, with a required SwitchCompat. Both lookups fail at bind time if their id is
 * missing, and unbind sets both fields back to null.
 */
package com.fenrivik.picfinder.views;

import android.view.View;

import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuSwitchView$$ViewBinder<T extends MenuSwitchView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_group_title, "field 'mGroupTitle'");
    target.mGroupTitle = finder.castView(view, R.id.text_group_title, "field 'mGroupTitle'");
    view = finder.findRequiredView(source, R.id.switch_compat, "field 'mSwitch'");
    target.mSwitch = finder.castView(view, R.id.switch_compat, "field 'mSwitch'");
  }

  @Override public void unbind(T target) {
    target.mGroupTitle = null;
    target.mSwitch = null;
  }
}
