/*
 * Fills NDMenuItemCheckBoxView's title and radio button fields from views found by id under a
 * source view, and nulls them on unbind. NDMenuItemCheckBoxColorView's binding extends this class
 * and calls both this constructor and this unbind.
 */
package com.fenrivik.picfinder.views;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

public class NDMenuItemCheckBoxView_ViewBinding implements Unbinder {
  private NDMenuItemCheckBoxView target;

  public NDMenuItemCheckBoxView_ViewBinding(NDMenuItemCheckBoxView target) {
    this(target, target);
  }

  public NDMenuItemCheckBoxView_ViewBinding(NDMenuItemCheckBoxView target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes this lookup fail here, while binding.
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", AppCompatTextView.class);
    target.mRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_compat, "field 'mRadioButton'", AppCompatRadioButton.class);
  }

  @Override
  public void unbind() {
    NDMenuItemCheckBoxView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind throws instead of nulling the fields a second time.
    this.target = null;

    target.mTextTitle = null;
    target.mRadioButton = null;
  }
}
