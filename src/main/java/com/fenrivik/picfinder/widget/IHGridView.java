/*
 * Lets callers use the IH listener interfaces with HGridView. Each setter wraps the given listener
 * in the matching H listener and passes it to the inherited setter, so events arrive carrying this
 * grid as the IH view. A null listener is passed through as null, which clears the inherited one,
 * and each call replaces the listener set before.
 */
package com.fenrivik.picfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sideways grid used from Honeycomb on: HGridView, telling IH listeners.
 */
public class IHGridView extends HGridView implements IHAbsListView {

	public IHGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overloads the inherited setter by parameter type, so a bare null argument needs a cast
	 * to pick one.
	 */
	public void setOnItemClickListener(final IHAdapterView.OnItemClickListener listener) {
		// A null listener is passed through as null instead of being wrapped, so the base class's
		// null check skips the click sound and the call.
		setOnItemClickListener(listener == null ? null : new HAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(HAdapterView<?> parent, View view, int position, long id) {
				// IHGridView.this is passed in place of parent; both are the same grid, typed for
				// the IH listener.
				listener.onItemClick(IHGridView.this, view, position, id);
			}
		});
	}

	public void setOnItemLongClickListener(final IHAdapterView.OnItemLongClickListener listener) {
		setOnItemLongClickListener(listener == null ? null : new HAdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(HAdapterView<?> parent, View view, int position, long id) {
				// The listener's result is passed back so that haptic feedback follows only a long
				// press it used.
				return listener.onItemLongClick(IHGridView.this, view, position, id);
			}
		});
	}

	/**
	 * The inherited setter calls onScroll at once, so the new listener hears the current position
	 * through this wrapper.
	 */
	public void setOnScrollListener(final IHAbsListView.OnScrollListener listener) {
		setOnScrollListener(listener == null ? null : new HAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(HAbsListView view, int scrollState) {
				listener.onScrollStateChanged(IHGridView.this, scrollState);
			}

			@Override
			public void onScroll(HAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(IHGridView.this, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
}
