/*
 * ButterKnife binder for MenuItemCheckBoxView, also used as the base of the color variant's
 * binder. The title text and the radio button are both required views cast to their field types,
 * and unbind resets both to null.
 */
package com.fenrivik.picfinder.views;

import android.view.View;

import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuItemCheckBoxView$$ViewBinder<T extends MenuItemCheckBoxView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.text_title, "field 'mTextTitle'");
    view = finder.findRequiredView(source, R.id.radio_compat, "field 'mRadioButton'");
    target.mRadioButton = finder.castView(view, R.id.radio_compat, "field 'mRadioButton'");
  }

  @Override public void unbind(T target) {
    target.mTextTitle = null;
    target.mRadioButton = null;
  }
}
