/*
 * Action-mode callback for multi-selection that shows the selected count as the title and enables
 * Clear and Download only while something is selected, leaving the actual work to a Callback.
 * onCreateActionMode adds five blank, disabled items. onPrepareActionMode runs again after each
 * invalidate and sets them up from the current count, the orientation and the split-bar setting.
 */
package com.fenrivik.picfinder.view;

import android.content.Context;
import android.content.res.Configuration;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;

public class MultiSelectActionMode implements ActionMode.Callback {
	
	private Context mContext = null;
	private Callback mCallback = null;
	
	
	public MultiSelectActionMode(Context context, Callback callback) {
		mContext = context;
		mCallback = callback;
	}
	
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.setTitle(null);
		mode.setSubtitle(null);
		
		// String resource IDs double as item IDs, which findItem and onActionItemClicked rely on.
		// The three dummy items stay disabled and blank, and are shown only in portrait with a
		// split action bar.
		menu.add(0, R.string.menu_dummy01, 0, R.string.menu_dummy01)
			.setIcon(null).setTitle(null).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(0, R.string.menu_clear, 0, R.string.menu_clear)
			.setIcon(null).setTitle(null).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(0, R.string.menu_dummy02, 0, R.string.menu_dummy02)
			.setIcon(null).setTitle(null).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(0, R.string.menu_download, 0, R.string.menu_download)
			.setIcon(null).setTitle(null).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(0, R.string.menu_dummy03, 0, R.string.menu_dummy03)
			.setIcon(null).setTitle(null).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int count = mCallback.getSelectedCount();
		mode.setTitle(mContext.getString(R.string.message_image_selected, count));
		
		// Actions are only enabled and labelled while something is selected
		MenuItem clearMI = menu.findItem(R.string.menu_clear);
		MenuItem downloadMI = menu.findItem(R.string.menu_download);
		
		// A count of zero blanks and disables both actions, so neither can be clicked with nothing
		// selected.
		if (count == 0) {
			clearMI.setEnabled(false).setTitle(null).setIcon(null);
			downloadMI.setEnabled(false).setTitle(null).setIcon(null);
		} else {
			clearMI.setEnabled(true).setTitle(R.string.menu_clear).setIcon(R.drawable.ic_navigation_cancel_holo_dark);
			downloadMI.setEnabled(true).setTitle(R.string.menu_download).setIcon(R.drawable.ic_av_download_holo_dark);
		}
		
		int orientation = mContext.getResources().getConfiguration().orientation;
		
		MenuItem item01 = menu.findItem(R.string.menu_dummy01);
		MenuItem item02 = menu.findItem(R.string.menu_dummy02);
		MenuItem item03 = menu.findItem(R.string.menu_dummy03);
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			item01.setVisible(true);
			item02.setVisible(true);
			item03.setVisible(true);
		} else {
			item01.setVisible(false);
			item02.setVisible(false);
			item03.setVisible(false);
		}
		
		// Overrides the orientation check: without a split bar the dummy items are hidden in every
		// orientation.
		if (!PreferenceHolder.SPLIT_ACTIONBAR) {
			item01.setVisible(false);
			item02.setVisible(false);
			item03.setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.string.menu_download:
				mCallback.startDownload();
				// Finishing the mode leads to onDestroyActionMode, which clears the selection as
				// well.
				mode.finish();
				mode.setTag(null);
				return true;
				
			case R.string.menu_clear:
				mCallback.clearSelection();
				// Invalidate reruns onPrepareActionMode, so the title and actions reflect the now
				// empty selection.
				mode.invalidate();
				return true;
				
			default:
				return false;
		}
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Ending the mode always clears the selection through the callback.
		mCallback.clearSelection();
		mode.setTag(null);
	}
	
	
	/**
	 * Supplied by the host; getSelectedCount is read on every prepare pass.
	 */
	public interface Callback {
		
		public int getSelectedCount();
		
		public void startDownload();
		
		public void clearSelection();
	}
}
