package com.fenrivik.picfinder.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * The sideways adapter views used from Honeycomb on, as their listeners see them. IHGridView is
 * one, built on HGridView.
 */
public interface IHAdapterView<T extends Adapter> {

	interface OnItemClickListener {
		void onItemClick(IHAdapterView<?> parent, View view, int position, long id);
	}

	interface OnItemLongClickListener {
		boolean onItemLongClick(IHAdapterView<?> parent, View view, int position, long id);
	}
}
