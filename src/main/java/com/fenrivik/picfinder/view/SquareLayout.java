/*
 * Grid cell layout that is square along the scroll axis and padded on every side by the global
 * GRID_SPACING value.
 */
package com.fenrivik.picfinder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenrivik.picfinder.util.PreferenceHolder;

public class SquareLayout extends RelativeLayout {
	
	/**
	 * Padding is read once at construction, so changing GRID_SPACING later affects only newly
	 * created cells.
	 */
	public SquareLayout(Context context) {
		super(context);
		setPadding(PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING);
	}
	
	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING);
	}
	
	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPadding(PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING, PreferenceHolder.GRID_SPACING);
	}
	
	/**
	 * Scroll direction is read on every measure pass, unlike the padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (PreferenceHolder.SCROLL_DIRECTION == PreferenceHolder.SCROLL_DIRECTION_VERTICAL) {
			// Passing one spec for both axes makes the cell square: width-based for vertical
			// scrolling, height-based otherwise.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}
}
