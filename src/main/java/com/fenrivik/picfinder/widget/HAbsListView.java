/*
 * Gives sideways adapter views the scroll reporting of AbsListView. Subclasses supply the first
 * visible position and the visible count; invokeOnScroll passes these, with the adapter's item
 * count, to a single listener. reportScrollStateChange tells the listener only when the state
 * actually changes.
 */
package com.fenrivik.picfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Base of the sideways scrolling lists: tells a listener of scrolling as AbsListView does.
 */
public abstract class HAbsListView extends HAdapterView<ListAdapter> {

	public interface OnScrollListener {
		/**
		 * These state values are the same as those of AbsListView.OnScrollListener.
		 */
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(HAbsListView view, int scrollState);

		void onScroll(HAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener mOnScrollListener = null;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public HAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		// A new listener is told the current position at once, without waiting for a scroll.
		invokeOnScroll();
	}

	/**
	 * Rebuilds and redraws every child view.
	 */
	public abstract void invalidateViews();

	public abstract int getFirstVisiblePosition();

	protected abstract int getVisibleCount();

	protected void invokeOnScroll() {
		if (mOnScrollListener != null) {
			ListAdapter adapter = getAdapter();
			// Without an adapter the total count is reported as 0.
			mOnScrollListener.onScroll(this, getFirstVisiblePosition(), getVisibleCount(),
					adapter == null ? 0 : adapter.getCount());
		}
	}

	protected void reportScrollStateChange(int state) {
		// A state equal to the last one is dropped, and the stored state starts idle, so the first
		// report of idle is never sent.
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}
}
