/*
 * Looks up the group title, subtitle and child frame of an NDMenuGroupView by id, stores them in
 * the view's package-visible fields, and sets them back to null on unbind.
 */
package com.fenrivik.picfinder.views;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivik.picfinder.R;

public class NDMenuGroupView_ViewBinding implements Unbinder {
  private NDMenuGroupView target;

  public NDMenuGroupView_ViewBinding(NDMenuGroupView target) {
    // The view is its own search root, so its inflated children must carry each of the three ids.
    this(target, target);
  }

  public NDMenuGroupView_ViewBinding(NDMenuGroupView target, View source) {
    this.target = target;

    target.mGroupTitle = Utils.findRequiredViewAsType(source, R.id.text_group_title, "field 'mGroupTitle'", AppCompatTextView.class);
    target.mGroupSubtitle = Utils.findRequiredViewAsType(source, R.id.text_group_child_subtitle, "field 'mGroupSubtitle'", AppCompatTextView.class);
    target.mFrameChild = Utils.findRequiredViewAsType(source, R.id.frame_child, "field 'mFrameChild'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NDMenuGroupView target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupTitle = null;
    target.mGroupSubtitle = null;
    target.mFrameChild = null;
  }
}
