/*
 * ViewPager that can switch off swiping, keeps that flag across state restore, and draws pages
 * with a custom transform chosen by the global SLIDE_ANIMATION setting. addView puts pages that
 * come before the current item at child index 0, and getChildDrawingOrder draws children in
 * reverse index order, so those pages are drawn last, on top.
 */
package com.fenrivik.picfinder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivik.picfinder.util.PreferenceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomViewPager extends ViewPager {
	
	/**
	 * When false, touch events are neither handled nor intercepted, so the user cannot swipe.
	 */
	private boolean mPagerEnabled = true;
	/**
	 * Colour channels of the theme background, used to tint the incoming page during the fade
	 * transform.
	 */
	private int red;
	private int green;
	private int blue;
	
	public CustomViewPager(Context context) {
		this(context, null);
	}
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, getChildDrawingOrder below is never consulted.
		setChildrenDrawingOrderEnabled(true);
		// Reads the theme's colorBackground and falls back to black when it is unset.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.colorBackground});
		int color = a.getColor(0, Color.BLACK);
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPagerEnabled ? super.onTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPagerEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
	
	/**
	 * The saved state is a Bundle wrapping the parent state, and onRestoreInstanceState casts back
	 * to Bundle, so the two methods must change together.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parent = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("parent", parent);
		bundle.putBoolean("mPagerEnabled", mPagerEnabled);
		return bundle;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		Bundle savedState = (Bundle) state;
		Parcelable parent = savedState.getParcelable("parent");
		super.onRestoreInstanceState(parent);
		mPagerEnabled = savedState.getBoolean("mPagerEnabled");
	}
	
	public void setPagingEnabled(boolean enabled) {
		mPagerEnabled = enabled;
	}
	
	/**
	 * Ignored unless position is the current item, so a page can change paging only while it is
	 * shown.
	 */
	public void setPagingEnabled(boolean enabled, int position) {
		if (position == getCurrentItem()) {
			mPagerEnabled = enabled;
		}
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		
		// No animation
		if (PreferenceHolder.SLIDE_ANIMATION == PreferenceHolder.SLIDE_ANIMATION_NONE) {
			return super.drawChild(canvas, child, drawingTime);
		
		// Zoom out
		} else if (PreferenceHolder.SLIDE_ANIMATION == PreferenceHolder.SLIDE_ANIMATION_FADE) {
			final int count = getChildCount();
			canvas.save();
			float scaleFactor = -1;
			for (int i = 0; i < count; i++) {
				if (child != null && child.equals(getChildAt(i))) {
					final int left = child.getLeft();
					final int right = child.getRight();
					final int currentX = getScrollX();
					final int pageWidth = getWidth();
					// Only the page entering from the right is transformed, meaning its left edge
					// lies within one page width past the scroll offset. Example with width 1000,
					// scrollX 1800 and left 2000: f = -200, so the page is pinned to the viewport.
					// scaleFactor = -0.2 gives a scale of 0.96 about the page centre, and the
					// overlay alpha is 255 × 0.3 ≈ 76. At scrollX 1300 the alpha reaches 255.
					if (left > currentX && left - pageWidth < currentX) {
						final int width = right - left;
						final int f = currentX - left;
						canvas.translate(f, 0);
						scaleFactor = (float) f / width;
						canvas.scale(1 + scaleFactor / 5, 1 + scaleFactor / 5, getWidth() / 2 + left, getHeight() / 2);
					}
					break;
				}
			}
			final boolean invalidate = super.drawChild(canvas, child, drawingTime);
			// The value -1 means no transform was applied, so only the incoming page gets the
			// background-coloured overlay.
			if (scaleFactor != -1) {
				canvas.drawARGB((int) (255 * Math.min(-scaleFactor * 1.5, 1)), red, green, blue);
			}
			canvas.restore();
			return invalidate;
		
		// Zoom in
		} else {
			final int count = getChildCount();
			canvas.save();
			for (int i = 0; i < count; i++) {
				if (child != null && child.equals(getChildAt(i))) {
					final int left = child.getLeft();
					final int currentX = getScrollX();
					final int pageWidth = getWidth();
					final int f = currentX - left;
					// A page partly to the right, or any page to the left, is shifted by f/1.1
					// away from the viewport. For example, scrollX 1300 and left 1000 give f = 300
					// and a shift of about -273 px.
					if (left > currentX && left - pageWidth < currentX) {
						canvas.translate(-f / 1.1f, 0);
					} else if (left < currentX) {
						canvas.translate(-f / 1.1f, 0);
					}
					break;
				}
			}
			final boolean invalidate = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return invalidate;
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Pages before the current item go to index 0. A failed lookup returns -1, which also
		// lands at 0.
		int myPosition = getPosition(child);
		int currentItem = getCurrentItem();
		int newIndex = 0;
		if (myPosition >= currentItem) {
			newIndex = index;
		}
		super.addView(child, newIndex, params);
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Reverses the index order; the three-child switch gives the same result as the general
		// formula.
		if (childCount == 3) {
			switch (i) {
				case 0:
					return 2;
					
				case 1:
					return 1;
				
				case 2:
					return 0;
					
				default:
					return 0;
			}
		} else {
			return childCount - i - 1;
		}
	}
	
	/**
	 * Calls ViewPager's private infoForChild and reads its position field by reflection. Any
	 * failure, including a child with no info, yields -1.
	 */
	private int getPosition(View child) {
		int position = -1;
		try {
			Method infoForChild = ViewPager.class.getDeclaredMethod("infoForChild", new Class<?>[] {View.class});
			infoForChild.setAccessible(true);
			Object object = infoForChild.invoke(this, child);
			Field positionField = object.getClass().getDeclaredField("position");
			positionField.setAccessible(true);
			position = positionField.getInt(object);
		} catch (Exception e) {
		}
		return position;
	}
}
