/*
 * ButterKnife binder that fills the three annotated view fields of a MenuGroupView from its
 * inflated layout and clears them again. Each field is looked up as a required view, so a layout
 * lacking any of the ids fails at bind time. The view is then cast to the field's declared type.
 */
package com.fenrivik.picfinder.views;

import android.view.View;

import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuGroupView$$ViewBinder<T extends MenuGroupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_group_title, "field 'mGroupTitle'");
    target.mGroupTitle = finder.castView(view, R.id.text_group_title, "field 'mGroupTitle'");
    view = finder.findRequiredView(source, R.id.text_group_subtitle, "field 'mGroupSubtitle'");
    target.mGroupSubtitle = finder.castView(view, R.id.text_group_subtitle, "field 'mGroupSubtitle'");
    view = finder.findRequiredView(source, R.id.frame_menu_child, "field 'mFrameChild'");
    target.mFrameChild = finder.castView(view, R.id.frame_menu_child, "field 'mFrameChild'");
  }

  /**
   * Once these are null, the view's null checks turn every public method into a no-op.
   */
  @Override public void unbind(T target) {
    target.mGroupTitle = null;
    target.mGroupSubtitle = null;
    target.mFrameChild = null;
  }
}
