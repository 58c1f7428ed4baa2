/*
 * Check box menu item with an extra swatch view whose background shows a color. Its own
 * ButterKnife bind and unbind go through the subclass binder, which delegates to the parent binder
 * for the title and radio button.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenrivik.picfinder.R;

public class MenuItemCheckBoxColorView extends MenuItemCheckBoxView {

	@Bind(R.id.radio_color)
	View mColor = null;

	public MenuItemCheckBoxColorView(Context context, AttributeSet attrs) {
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
	 * Takes a packed color int, not a resource id; ignored while mColor is unbound.
	 */
	public void setColor(int color) {
		if (null != mColor) {
			mColor.setBackgroundColor(color);
		}
	}
}
