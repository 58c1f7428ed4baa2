/*
 * Adapter for the image grid, backed by a shared list of ImageData whose checked flags hold the
 * selection state. getView sizes each cell as the window width divided by the column count for the
 * current orientation, then asks the LazyImageLoader to fill the cell. The selection methods
 * update the flags, persist them through DatabaseUtil, and cap the number of selected images at
 * the activity's MAX.
 */
package com.fenrivik.picfinder.widget;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.app.MainActivity;
import com.fenrivik.picfinder.lazy.LazyImageLoader;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
	
	private MainActivity mAct = null;
	private ArrayList<ImageData> mList = null;
	private LazyImageLoader mLoader = null;
	
	
	public ImageGridAdapter(MainActivity act, ArrayList<ImageData> list, LazyImageLoader loader) {
		mAct = act;
		mList = list;
		mLoader = loader;
	}
	
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageData data = mList.get(position);
		
		final int orientation = mAct.getResources().getConfiguration().orientation;
		int columnWidth = 0;
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Example: a 1080 px wide window with 3 columns gives 360 px cells. Before layout the
			// width is 0, so no image is requested.
			columnWidth = mAct.getWindow().getDecorView().getWidth() / PreferenceHolder.COLUMN_COUNT;
		} else {
			columnWidth = mAct.getWindow().getDecorView().getWidth() / PreferenceHolder.COLUMN_COUNT_WIDE;
		}
		
		View view;
		// Recycled views keep their earlier state, so the background and checkbox are set below
		// for every position.
		if (convertView == null) {
			view = LayoutInflater.from(mAct).inflate(R.layout.grid_item, parent, false);
		} else {
			view = convertView;
		}
		
		if (data.checked) {
			view.setBackgroundColor(mAct.getResources().getColor(R.color.abs__holo_blue_light));
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		
		ImageView img = (ImageView) view.findViewById(R.id.image);
		
		// Any other DISPLAY_MODE value leaves the scale type the view already had.
		if (PreferenceHolder.DISPLAY_MODE == 0) {
			img.setScaleType(ScaleType.CENTER_CROP);
		} else if (PreferenceHolder.DISPLAY_MODE == 1) {
			img.setScaleType(ScaleType.FIT_CENTER);
		}
		
		if (columnWidth != 0) {
			mLoader.display(data, img, columnWidth, columnWidth);
		}
		
		CheckBox check = (CheckBox) view.findViewById(android.R.id.checkbox);
		if (data.checked) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	
	/**
	 * Fails once MAX items are selected, even if this item is already one of them.
	 */
	public boolean setChecked(int position) {
		boolean result = true;
		// At most MAX images can be selected
		if (getSelectedCount() >= mAct.MAX) {
			result = false;
		} else {
			ImageData data = mList.get(position);
			data.checked = true;
			DatabaseUtil.getInstance().updateSelected(data);
		}
		return result;
	}
	
	public boolean toggleChecked(int position) {
		ImageData data = mList.get(position);
		
		// Only checking is capped; unchecking always succeeds.
		if (!data.checked) {
			if (getSelectedCount() >= mAct.MAX) {
				return false;
			}
		}
		
		data.checked = !data.checked;
		DatabaseUtil.getInstance().updateSelected(data);
		return true;
	}
	
	/**
	 * Counted by a full scan of the list on every call.
	 */
	public int getSelectedCount() {
		int selected = 0;
		for (ImageData data : mList) {
			if (data.checked) {
				selected += 1;
			}
		}
		return selected;
	}
	
	/**
	 * Clears every flag both in memory and in the database.
	 */
	public void clearSelection() {
		for (ImageData data : mList) {
			data.checked = false;
		}
		
		DatabaseUtil.getInstance().clearSelection();
	}
	
	/**
	 * Returns a new list, in grid order, of the checked items.
	 */
	public ArrayList<ImageData> getSelectedItems() {
		ArrayList<ImageData> items = new ArrayList<ImageData>();
		for (ImageData data : mList) {
			if (data.checked) {
				items.add(data);
			}
		}
		return items;
	}
}
