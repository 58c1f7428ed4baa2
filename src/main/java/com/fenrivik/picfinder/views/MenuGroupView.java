/*
 * Collapsible menu group with a title, a subtitle and a container of child item views. ButterKnife
 * binds the three fields after inflation and clears them on detach. Every method therefore checks
 * for null and does nothing when called before onFinishInflate or after detach. The child
 * container is shown or hidden instantly through show and hide, or animated through collapse and
 * toggle via ViewAnimationUtils.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.utils.ViewAnimationUtils;

public class MenuGroupView extends RelativeLayout {
	@Bind(R.id.text_group_title)
	AppCompatTextView mGroupTitle = null;
	@Bind(R.id.text_group_subtitle)
	AppCompatTextView mGroupSubtitle = null;
	@Bind(R.id.frame_menu_child)
	LinearLayout mFrameChild = null;

	public MenuGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMenuItem(View item) {
		if (null != mFrameChild) {
			mFrameChild.addView(item);
		}
	}

	/**
	 * Unchecks only children that are MenuItemCheckBoxView or a subclass of it; other child views
	 * are left untouched.
	 */
	public void clearAll() {
		if (null != mFrameChild) {
			View item;
			final int childCount = mFrameChild.getChildCount();
			for (int i = 0; i < childCount; i++) {
				item = mFrameChild.getChildAt(i);
				if (item instanceof MenuItemCheckBoxView) {
					((MenuItemCheckBoxView) item).setChecked(false);
				}
			}
		}
	}

	/**
	 * Always animates closed, passing true as the second argument, whereas toggle passes false.
	 */
	public void collapse() {
		if (null != mFrameChild) {
			ViewAnimationUtils.collapse(mFrameChild, true);
		}
	}

	public void hide() {
		if (null != mFrameChild) {
			mFrameChild.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unbinding before the super call nulls the fields, so later calls on this view are
		// ignored.
		ButterKnife.unbind(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding after super.onFinishInflate relies on the layout's children already being in
		// place.
		ButterKnife.bind(this);
	}

	public void setSubtitle(int resId) {
		if (null != mGroupSubtitle) {
			mGroupSubtitle.setText(resId);
		}
	}

	public void setTitle(int resId) {
		if (null != mGroupTitle) {
			mGroupTitle.setText(resId);
		}
	}

	public void show() {
		if (null != mFrameChild) {
			mFrameChild.setVisibility(View.VISIBLE);
		}
	}

	public void toggle() {
		if (null != mFrameChild) {
			// The current visibility decides the direction: a VISIBLE container collapses, while
			// GONE or INVISIBLE expands.
			if (mFrameChild.getVisibility() == View.VISIBLE) {
				ViewAnimationUtils.collapse(mFrameChild, false);
			} else {
				ViewAnimationUtils.expand(mFrameChild);
			}
		}
	}


}
