/*
 * Shows the look-and-feel and cleanup settings as a list whose rows come from three parallel
 * resource arrays (titles, row types and keys), all indexed by list position. Tapping a row does
 * one of four things: it opens SingleChoiceActivity or SeekBarActivity for a result, flips a
 * boolean held both in PreferenceHolder's static fields and in the default SharedPreferences,
 * clears search history directly, or starts a background cache deletion. Picker results come back
 * through onActivityResult, are committed to preferences, and the list is redrawn so each summary
 * rereads them. Cache count and size arrive from CacheInfoLoader through mCacheInfoCallback, and a
 * finished CacheDeleteTask triggers a fresh load.
 */
package com.fenrivik.picfinder.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.tasks.AbstractAsyncTask;
import com.fenrivik.picfinder.tasks.CacheDeleteTask;
import com.fenrivik.picfinder.tasks.CacheInfoLoader;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;

public class SettingsLnFActivity extends SherlockListActivity {

	/**
	 * Request codes tell onActivityResult which picker returned, so each must be distinct within
	 * the one switch.
	 */
	private static final int REQUEST_CODE_THEME = 10001;
	private static final int REQUEST_CODE_DISPLAY_MODE = 10002;
	private static final int REQUEST_CODE_COLUMN_COUNT = 10003;
	private static final int REQUEST_CODE_COLUMN_COUNT_WIDE = 10004;
	private static final int REQUEST_CODE_SLIDESHOW_DURATION = 10005;
	private static final int REQUEST_CODE_SCROLL_DIRECTION = 10006;
	private static final int REQUEST_CODE_GRID_SPACING = 10007;
	private static final int REQUEST_CODE_SLIDE_ANIMATION = 10008;
	
	/**
	 * Keys from settings_lnf_key, indexed by list position; onListItemClick relies on this
	 * matching the adapter's own title, type and key arrays in length and order.
	 */
	private String[] mKey = null;
	private SettingsAdapter mAdapter = null;
	private SharedPreferences mPref = null;
	
	/**
	 * Last known cache size in bytes. It stays 0 until CacheInfoLoader reports and is zeroed when
	 * a delete starts, so clear_cache taps are ignored while the cache is empty, not yet measured,
	 * or being cleared.
	 */
	private long mCacheFileSize = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and the progress window feature must be set before super.onCreate builds the
		// window, or they are ignored or the feature request is rejected.
		setTheme(PreferenceHolder.THEME);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		mKey = getResources().getStringArray(R.array.settings_lnf_key);
		
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		getListView().setScrollingCacheEnabled(false);
		getListView().setVerticalFadingEdgeEnabled(false);
		
		mAdapter = new SettingsAdapter(this);
		setListAdapter(mAdapter);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The progress bar is shown only while CacheDeleteTask runs, through mCallback.
		setSupportProgressBarVisibility(false);
		
		// Loads cache count and size in the background; until mCacheInfoCallback delivers them,
		// the clear_cache row shows the empty-cache message.
		CacheInfoLoader loader = new CacheInfoLoader(mCacheInfoCallback);
		loader.execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Position maps to a key through the parallel array, so rows are dispatched by key rather
		// than by position; a key with no branch does nothing.
		String key = mKey[position];
		if(key.equals("theme")) {
			Intent intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtra(SingleChoiceActivity.KEY_TITLE, R.string.settings_theme);
			intent.putExtra(SingleChoiceActivity.KEY_TITLES_ARRAY_ID, R.array.theme);
			// The stored index becomes the preselected radio row. Defaults here must match those
			// in the result handlers and in SettingsAdapter.getView, such as 0 for theme and 1 for
			// slide_animation.
			intent.putExtra(SingleChoiceActivity.KEY_DEFAULT_VALUE, mPref.getInt("theme", 0));
			startActivityForResult(intent, REQUEST_CODE_THEME);
			
		} else if(key.equals("display_mode")) {
			Intent intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtra(SingleChoiceActivity.KEY_TITLE, R.string.settings_display_mode);
			intent.putExtra(SingleChoiceActivity.KEY_TITLES_ARRAY_ID, R.array.display_mode);
			intent.putExtra(SingleChoiceActivity.KEY_DEFAULT_VALUE, mPref.getInt("display_mode", 0));
			startActivityForResult(intent, REQUEST_CODE_DISPLAY_MODE);
			
		} else if(key.equals("scroll_direction")) {
			Intent intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtra(SingleChoiceActivity.KEY_TITLE, R.string.settings_scroll_direction);
			intent.putExtra(SingleChoiceActivity.KEY_TITLES_ARRAY_ID, R.array.scroll_direction);
			intent.putExtra(SingleChoiceActivity.KEY_DEFAULT_VALUE, mPref.getInt("scroll_direction", 0));
			startActivityForResult(intent, REQUEST_CODE_SCROLL_DIRECTION);
			
		} else if(key.equals("column_count")) {
			Intent intent = new Intent(this, SeekBarActivity.class);
			intent.putExtra(SeekBarActivity.KEY_TITLE, R.string.settings_column_count);
			// The seek bar range for the normal grid is 2 to 10 columns with a default of 3; the
			// wide variant below uses 3 to 15 with a default of 5.
			intent.putExtra(SeekBarActivity.KEY_MIN_VALUE, 2);
			intent.putExtra(SeekBarActivity.KEY_MAX_VALUE, 10);
			intent.putExtra(SeekBarActivity.KEY_DEFAULT_VALUE, mPref.getInt("column_count", 3));
			startActivityForResult(intent, REQUEST_CODE_COLUMN_COUNT);
			
		} else if(key.equals("column_count_wide")) {
			Intent intent = new Intent(this, SeekBarActivity.class);
			intent.putExtra(SeekBarActivity.KEY_TITLE, R.string.settings_column_count);
			intent.putExtra(SeekBarActivity.KEY_MIN_VALUE, 3);
			intent.putExtra(SeekBarActivity.KEY_MAX_VALUE, 15);
			intent.putExtra(SeekBarActivity.KEY_DEFAULT_VALUE, mPref.getInt("column_count_wide", 5));
			startActivityForResult(intent, REQUEST_CODE_COLUMN_COUNT_WIDE);
			
		} else if(key.equals("slideshow_duration")) {
			Intent intent = new Intent(this, SeekBarActivity.class);
			intent.putExtra(SeekBarActivity.KEY_TITLE, R.string.settings_slideshow_duration);
			intent.putExtra(SeekBarActivity.KEY_MIN_VALUE, 1);
			intent.putExtra(SeekBarActivity.KEY_MAX_VALUE, 60);
			intent.putExtra(SeekBarActivity.KEY_DEFAULT_VALUE, mPref.getInt("slideshow_duration", 5));
			startActivityForResult(intent, REQUEST_CODE_SLIDESHOW_DURATION);
			
		} else if(key.equals("slide_animation")) {
			Intent intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtra(SingleChoiceActivity.KEY_TITLE, R.string.settings_animation);
			intent.putExtra(SingleChoiceActivity.KEY_TITLES_ARRAY_ID, R.array.slide_animation);
			intent.putExtra(SingleChoiceActivity.KEY_DEFAULT_VALUE,
					mPref.getInt("slide_animation", 1));
			
			startActivityForResult(intent, REQUEST_CODE_SLIDE_ANIMATION);
			
		} else if(key.equals("clear_history")) {
			
			DatabaseUtil.getInstance().deleteSearchHistory();
			
			Toast.makeText(this, R.string.message_search_history_cleared, Toast.LENGTH_LONG).show();
			
		} else if(key.equals("clear_cache")) {
			
			// Zeroing the size before starting the task blocks a second delete on a repeat tap;
			// the real value returns when mCallback's onPostExecute reloads the cache info.
			if(mCacheFileSize != 0) {
				mCacheFileSize = 0;
				
				CacheDeleteTask task = new CacheDeleteTask(mCallback);
				task.execute();
			}
		} else if(key.equals("clear_cache_on_exit")) {
			
			toggleClearCacheOnExit();
			
		} else if(key.equals("clear_history_on_exit")) {
			
			toggleClearHistoryOnExit();
			
		} else if(key.equals("action_overlay")) {
			
			toggleActionOverlay();
			
		} else if(key.equals("split_actionbar")) {
			
			toggleSplitActionbar();
			
		} else if(key.equals("grouping_menu")) {
			
			toggleGroupingMenu();
			
		} else if(key.equals("grid_spacing")) {
			
			Intent intent = new Intent(this, SeekBarActivity.class);
			// The range scales with the dimension resource: if it resolves to 8px, the seek bar
			// spans 0 to 16px, with 8px as the fallback default.
			int defValue = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
			intent.putExtra(SeekBarActivity.KEY_TITLE, R.string.settings_grid_spacing);
			intent.putExtra(SeekBarActivity.KEY_MIN_VALUE, 0);
			intent.putExtra(SeekBarActivity.KEY_MAX_VALUE, defValue*2);
			intent.putExtra(SeekBarActivity.KEY_DEFAULT_VALUE, mPref.getInt("grid_spacing", defValue));
			startActivityForResult(intent, REQUEST_CODE_GRID_SPACING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves preferences untouched; only a confirmed pick marks this
		// screen's result as RESULT_OK for whoever started it.
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			
			switch(requestCode) {
				case REQUEST_CODE_THEME:
					
					onThemeResult(data);
					
					break;
					
				case REQUEST_CODE_SLIDE_ANIMATION:
					
					onSlideAnimationResult(data);
					
					break;
					
				case REQUEST_CODE_DISPLAY_MODE:
					
					onDisplayModeResult(data);
					
					break;
					
				case REQUEST_CODE_COLUMN_COUNT:
					
					onColumnCountResult(data);
					
					break;
					
				case REQUEST_CODE_COLUMN_COUNT_WIDE:
					
					onColumnCountWideResult(data);
					
					break;
					
				case REQUEST_CODE_SLIDESHOW_DURATION:
					
					onSlideshowDurationResult(data);
					
					break;
					
				case REQUEST_CODE_SCROLL_DIRECTION:
					
					onScrollDirectionResult(data);
					
					break;
					
				case REQUEST_CODE_GRID_SPACING:
					
					onGridSpacingResult(data);
					
					break;
			}
			
			// Redraw so that getView rereads the values just committed into the summaries.
			mAdapter.notifyDataSetChanged();
			getListView().invalidateViews();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean result = false;
		switch(id) {
			case android.R.id.home:
				
				// Home-as-up only closes this screen and keeps whatever result has already been
				// set.
				this.finish();
				result = true;
				
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false suppresses the search key on this screen.
		return false;
	}
	
	/**
	 * Each result handler reads the index or value the picker returned, using the same fallback as
	 * the launch. It commits synchronously, so the redraw that follows in onActivityResult sees
	 * the new value.
	 */
	private void onThemeResult(Intent data) {
		int value = data.getIntExtra(SingleChoiceActivity.RESULT_ID, 0);
		
		Editor editor = mPref.edit();
		editor.putInt("theme", value);
		editor.commit();
	}
	
	private void onSlideAnimationResult(Intent data) {
		int value = data.getIntExtra(SingleChoiceActivity.RESULT_ID, 1);
		
		Editor editor = mPref.edit();
		editor.putInt("slide_animation", value);
		editor.commit();
	}
	
	private void onDisplayModeResult(Intent data) {
		int value = data.getIntExtra(SingleChoiceActivity.RESULT_ID, 0);
		
		Editor editor = mPref.edit();
		editor.putInt("display_mode", value);
		editor.commit();
	}
	
	private void onScrollDirectionResult(Intent data) {
		int value = data.getIntExtra(SingleChoiceActivity.RESULT_ID, 0);
		
		Editor editor = mPref.edit();
		editor.putInt("scroll_direction", value);
		editor.commit();
	}
	
	private void onColumnCountResult(Intent data) {
		int value = data.getIntExtra(SeekBarActivity.KEY_RESULT_VALUE, 3);
		
		Editor editor = mPref.edit();
		editor.putInt("column_count", value);
		editor.commit();
	}
	
	private void onColumnCountWideResult(Intent data) {
		int value = data.getIntExtra(SeekBarActivity.KEY_RESULT_VALUE, 5);
		
		Editor editor = mPref.edit();
		editor.putInt("column_count_wide", value);
		editor.commit();
	}
	
	private void onSlideshowDurationResult(Intent data) {
		int value = data.getIntExtra(SeekBarActivity.KEY_RESULT_VALUE, 5);
		
		Editor editor = mPref.edit();
		editor.putInt("slideshow_duration", value);
		editor.commit();
	}
	
	private void onGridSpacingResult(Intent data) {
		int value = data.getIntExtra(SeekBarActivity.KEY_RESULT_VALUE,
				getResources().getDimensionPixelSize(R.dimen.grid_spacing));
		
		Editor editor = mPref.edit();
		editor.putInt("grid_spacing", value);
		editor.commit();
	}
	
	/**
	 * Each toggle flips the static PreferenceHolder flag first and then persists that new value,
	 * which keeps memory and storage in step. getView reads the static flags, not the preferences,
	 * for checkbox state.
	 */
	private void toggleClearCacheOnExit() {
		
		PreferenceHolder.CLEAR_CACHE_ON_EXIT = !PreferenceHolder.CLEAR_CACHE_ON_EXIT;
		
		Editor editor = mPref.edit();
		editor.putBoolean("clear_cache_on_exit", PreferenceHolder.CLEAR_CACHE_ON_EXIT);
		editor.commit();
		
		mAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
	}
	
	private void toggleClearHistoryOnExit() {
		
		PreferenceHolder.CLEAR_HISTORY_ON_EXIT = !PreferenceHolder.CLEAR_HISTORY_ON_EXIT;
		
		Editor editor = mPref.edit();
		editor.putBoolean("clear_history_on_exit", PreferenceHolder.CLEAR_HISTORY_ON_EXIT);
		editor.commit();
		
		mAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
	}
	
	private void toggleActionOverlay() {
		
		PreferenceHolder.ACTION_OVERLAY = !PreferenceHolder.ACTION_OVERLAY;
		
		Editor editor = mPref.edit();
		editor.putBoolean("action_overlay", PreferenceHolder.ACTION_OVERLAY);
		editor.commit();
		
		mAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
		
		// The three action bar toggles set RESULT_OK here; the two exit-cleanup toggles do not.
		setResult(RESULT_OK);
	}
	
	private void toggleSplitActionbar() {
		
		PreferenceHolder.SPLIT_ACTIONBAR = !PreferenceHolder.SPLIT_ACTIONBAR;
		
		Editor editor = mPref.edit();
		editor.putBoolean("split_actionbar", PreferenceHolder.SPLIT_ACTIONBAR);
		editor.commit();
		
		mAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
		
		setResult(RESULT_OK);
	}
	
	private void toggleGroupingMenu() {
		
		// This flag can only be flipped while the split action bar is off, because isEnabled
		// disables the row otherwise.
		PreferenceHolder.GROUPING_MENU = !PreferenceHolder.GROUPING_MENU;
		
		Editor editor = mPref.edit();
		editor.putBoolean("grouping_menu", PreferenceHolder.GROUPING_MENU);
		editor.commit();
		
		mAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
		
		setResult(RESULT_OK);
	}
	
	/**
	 *  static inner class for adapter
	 */
	private static class SettingsAdapter extends BaseAdapter {
		
		private Resources mR = null;
		private LayoutInflater mInf = null;
		private SharedPreferences mPref = null;
		/**
		 * Titles, row types and keys are parallel arrays; getCount uses the titles, so the other
		 * two must be at least as long.
		 */
		private String[] mTitle = null;
		private int[] mType = null;
		private String[] mKey = null;
		/**
		 * Cache figures for the clear_cache summary, pushed in through setCacheSize.
		 */
		private int mCacheFileCount = 0;
		private long mCacheFileSize = 0;
		
		public SettingsAdapter(Context context) {
			mR = context.getResources();
			mInf = LayoutInflater.from(context);
			mPref = PreferenceManager.getDefaultSharedPreferences(context);
			mTitle = mR.getStringArray(R.array.settings_lnf);
			mType = mR.getIntArray(R.array.settings_lnf_type);
			mKey = mR.getStringArray(R.array.settings_lnf_key);
		}

		@Override
		public int getCount() {
			return mTitle.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitle[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			String key = mKey[position];
			
			// Grouping is unavailable with a split action bar, so the row cannot be clicked;
			// getView also draws it unchecked in that case.
			if(key.equals("grouping_menu") && PreferenceHolder.SPLIT_ACTIONBAR) {
				// disabled while the action bar is split
				return false;
				
			} else {
				return true;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			TextView title = null;
			TextView summary = null;
			CheckBox checkbox = null;
			String key = mKey[position];
			
			// The row type picks the layout: 1 is a title only, 2 adds a summary line, and 3 adds
			// a checkbox. The key branches below assume their row has the matching type. A fresh
			// row is inflated on every call, so no recycled state needs resetting.
			switch(mType[position]) {
				case 1:
					view = mInf.inflate(R.layout.simple_list_item_1, parent, false);
					title = (TextView)view.findViewById(android.R.id.text1);
					break;
					
				case 2:
					view = mInf.inflate(R.layout.simple_list_item_2, parent, false);
					title = (TextView)view.findViewById(android.R.id.text1);
					summary = (TextView)view.findViewById(android.R.id.text2);
					break;
					
				case 3:
					view = mInf.inflate(R.layout.simple_list_item_checked_1, parent, false);
					title = (TextView)view.findViewById(android.R.id.text1);
					checkbox = (CheckBox)view.findViewById(android.R.id.checkbox);
					break;
			}
			
			title.setText(mTitle[position]);
			
			if(key.equals("theme")) {
				// Stored values are indexes into the label arrays; for example, a theme value of 1
				// shows the second entry of R.array.theme.
				summary.setText(mR.getStringArray(R.array.theme)[mPref.getInt("theme", 0)]);
				
			} else if(key.equals("display_mode")) {
				summary.setText(mR.getStringArray(R.array.display_mode)[mPref.getInt("display_mode", 0)]);
				
			} else if(key.equals("column_count")) {
				summary.setText(String.valueOf(mPref.getInt("column_count", 3)));
				
			} else if(key.equals("column_count_wide")) {
				summary.setText(String.valueOf(mPref.getInt("column_count_wide", 5)));
				
			} else if(key.equals("slideshow_duration")) {
				summary.setText(String.valueOf(mPref.getInt("slideshow_duration", 5)));
				
			} else if(key.equals("slide_animation")) {
				summary.setText(mR.getStringArray(R.array.slide_animation)[mPref.getInt("slide_animation", 1)]);
				
			} else if(key.equals("clear_cache")) {
				
				// Both values being zero covers an empty cache as well as the time before
				// CacheInfoLoader has reported.
				if(mCacheFileCount == 0 && mCacheFileSize == 0) {
					summary.setText(R.string.message_cache_directory_empty);
					
				} else {
					summary.setText(mR.getString(R.string.message_cache_size_info,
							mCacheFileCount, formatBytes(mCacheFileSize)));
				}
				
			} else if(key.equals("clear_cache_on_exit")) {
				checkbox.setChecked(PreferenceHolder.CLEAR_CACHE_ON_EXIT);
				
			} else if(key.equals("clear_history_on_exit")) {
				checkbox.setChecked(PreferenceHolder.CLEAR_HISTORY_ON_EXIT);
				
			} else if(key.equals("action_overlay")) {
				checkbox.setChecked(PreferenceHolder.ACTION_OVERLAY);
				
			} else if(key.equals("split_actionbar")) {
				checkbox.setChecked(PreferenceHolder.SPLIT_ACTIONBAR);
				
			} else if(key.equals("grouping_menu")) {
				// The row is shown checked only when grouping is on and the action bar is not
				// split; the stored flag itself is left unchanged.
				if(!PreferenceHolder.SPLIT_ACTIONBAR && PreferenceHolder.GROUPING_MENU) {
					checkbox.setChecked(true);
					
				} else {
					checkbox.setChecked(false);
				}
			} else if(key.equals("scroll_direction")) {
				summary.setText(mR.getStringArray(R.array.scroll_direction)[mPref.getInt("scroll_direction", 0)]);
				
			} else if(key.equals("grid_spacing")) {
				// Spacing is shown in raw pixels with a px suffix; when it was never set, the
				// dimension resource supplies the value.
				summary.setText(""+mPref.getInt("grid_spacing",
						mR.getDimensionPixelSize(R.dimen.grid_spacing))+"px");
			} 
			
			return view;
		}
		
		/**
		 * Called only from the activity's setCacheSize, which has the list redrawn afterwards.
		 */
		private void setCacheSize(int count, long size) {
			mCacheFileCount = count;
			mCacheFileSize = size;
		}
	}
	
	/**
	 * Above a million bytes the value is divided by 1000 twice; above 1024 it is divided by 1000.
	 * Each path truncates to the third decimal before formatting. For example, 2,500,000 gives
	 * 2.50 MB and 1,500 gives 1.50 KB, while 1024 or less prints plain bytes, such as 1024 bytes.
	 */
	private static String formatBytes(double bytes) {
		if(bytes > 1000*1000) {
			return String.format("%.2f MB", (int)(bytes / 1000) / 1000.0f);
			
		} else if(bytes > 1024) {
			return String.format("%.2f KB", (int)(bytes / 10) / 100.0f);
			
		} else {
			return String.format("%d bytes", (int)bytes);
		}
	}
	
	/**
	 * Drives the progress bar for CacheDeleteTask: shown at the start, set from the first progress
	 * value, and hidden at the end. The Integer result fills the message_file_deleted toast, and
	 * cache info is then reloaded so the summary and mCacheFileSize reflect what remains.
	 */
	private AbstractAsyncTask.Callback<Integer, Integer> mCallback = 
			new AbstractAsyncTask.Callback<Integer, Integer>() {

		@Override
		public void onPreExecute() {
			setSupportProgressBarVisibility(true);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			setSupportProgress(values[0]);
		}

		@Override
		public void onPostExecute(Integer result) {
			setSupportProgressBarVisibility(false);
			
			Toast.makeText(SettingsLnFActivity.this,
					getString(R.string.message_file_deleted, result), Toast.LENGTH_LONG).show();
			
			// refresh
			CacheInfoLoader loader = new CacheInfoLoader(mCacheInfoCallback);
			loader.execute();
		}
	};
	
	/**
	 * Receives file count and total bytes from CacheInfoLoader as a two-element array; the count
	 * is narrowed to int, and the list is redrawn to show the new summary.
	 */
	private AbstractAsyncTask.Callback<Void, long[]> mCacheInfoCallback =
			new AbstractAsyncTask.Callback<Void, long[]>() {

		@Override
		public void onPreExecute() {
			// no-op
		}

		@Override
		public void onProgressUpdate(Void... values) {
			// no-op
		}

		@Override
		public void onPostExecute(long[] result) {
			
			setCacheSize((int)result[0], result[1]);
			mAdapter.notifyDataSetChanged();
			getListView().invalidateViews();
		}
	};
	
	/**
	 * Keeps the activity's own size for the clear_cache guard and forwards both figures to the
	 * adapter for display.
	 */
	private void setCacheSize(int count, long size) {
		mCacheFileSize = size;
		
		mAdapter.setCacheSize(count, size);
	}
}
