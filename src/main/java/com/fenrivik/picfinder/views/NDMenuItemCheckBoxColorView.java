package com.fenrivik.picfinder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A checkbox menu item of the navigation drawer with an extra view whose background shows a color.
 */
public class NDMenuItemCheckBoxColorView extends NDMenuItemCheckBoxView {

	View mColor = null;

	public NDMenuItemCheckBoxColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing before binding. The color is an ARGB int, not a resource id.
	 */
	public void setColor(int color) {
		if (null != mColor) {
			mColor.setBackgroundColor(color);
		}
	}
}
