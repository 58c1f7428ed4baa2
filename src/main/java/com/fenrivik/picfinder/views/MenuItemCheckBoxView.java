/*
 * Menu row pairing a title with a radio button that serves as its check mark. Fields are bound
 * after inflation and cleared on detach, and the setters do nothing while unbound.
 * MenuGroupView.clearAll unchecks rows of this type, including the color subclass.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuItemCheckBoxView extends RelativeLayout {
	@Bind(R.id.text_title)
	AppCompatTextView mTextTitle = null;
	@Bind(R.id.radio_compat)
	AppCompatRadioButton mRadioButton = null;

	public MenuItemCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		ButterKnife.unbind(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);
	}

	/**
	 * Sets the radio button's state from code in either direction, as clearAll does with false.
	 */
	public void setChecked(boolean checked) {
		if (null != mRadioButton) {
			mRadioButton.setChecked(checked);
		}
	}

	/**
	 * Resource-id overload; the CharSequence overload below takes text built at runtime.
	 */
	public void setTitle(int resId) {
		if (null != mTextTitle) {
			mTextTitle.setText(resId);
		}
	}

	public void setTitle(CharSequence text) {
		if (null != mTextTitle) {
			mTextTitle.setText(text);
		}
	}
}
