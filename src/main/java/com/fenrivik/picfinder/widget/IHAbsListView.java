package com.fenrivik.picfinder.widget;

import android.widget.ListAdapter;

/**
 * The sideways lists used from Honeycomb on, as their scroll listeners see them.
 */
public interface IHAbsListView extends IHAdapterView<ListAdapter> {

	interface OnScrollListener {
		void onScrollStateChanged(IHAbsListView view, int scrollState);

		void onScroll(IHAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
