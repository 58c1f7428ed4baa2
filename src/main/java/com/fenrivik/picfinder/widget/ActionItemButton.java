package com.fenrivik.picfinder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ImageButton;

import com.fenrivik.picfinder.R;

/**
 * An image button styled as an action bar item, for the action bar's custom view.
 */
public class ActionItemButton extends ImageButton {

	public ActionItemButton(Context context) {
		super(context);
		TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.actionBarItemBackground });
		setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		setMinimumWidth((int) (56 * getResources().getDisplayMetrics().density));
		setScaleType(ScaleType.CENTER);
	}
}
