package com.fenrivik.picfinder.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.fenrivik.picfinder.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoomable image of one pager page. While it is zoomed in, the pager's paging is off, so that
 * horizontal drags pan the image; back at the fitted scale, paging is on again.
 */
public class ZoomableImageView extends ImageViewTouch {
	private int mPosition = 0;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);
		// Requires the context to be an Activity holding a CustomViewPager with id pager.
		CustomViewPager pager = (CustomViewPager) ((Activity) getContext()).findViewById(R.id.pager);
		if (pager != null) {
			pager.setPagingEnabled(scale <= getMinScale() + MIN_SCALE_DIFF, mPosition);
		}
	}
}
