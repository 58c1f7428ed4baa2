/*
 * A RelativeLayout menu row that shows a title and a radio button. ButterKnife fills both fields
 * only once inflation finishes, so setTitle and setChecked check for null and do nothing if called
 * before that.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Class Navigation Drawer Menu Item with SingleChoice. Example: Group of RadioButton
 * Title of RadioButton set by method setTitle.
 */
public class NDMenuItemCheckBoxView extends RelativeLayout {
	/**
	 * These fields are package-visible and not final so that the binding class in this package can
	 * assign them and later set them to null.
	 */
	AppCompatTextView mTextTitle = null;
	AppCompatRadioButton mRadioButton = null;

	private Unbinder unbinder = null;


	public NDMenuItemCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binds after the super call, so the lookups run once the inflated children are in place.
		unbinder = ButterKnife.bind(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setTitle(CharSequence title) {
		if (mTextTitle != null)
			mTextTitle.setText(title);
	}

	public void setTitle(int resid) {
		if (mTextTitle != null)
			mTextTitle.setText(resid);
	}

	public void setChecked(boolean checked) {
		if (mRadioButton != null)
			mRadioButton.setChecked(checked);
	}
}
