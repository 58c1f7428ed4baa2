package com.fenrivik.picfinder.app;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.lazy.FileCache;
import com.fenrivik.picfinder.lazy.LazyImageLoader;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;

import java.util.ArrayList;

/**
 * Full-screen pager over the search results, opened on the image at the "position" extra. It
 * answers MainActivity with the current image's similar-image id under KEY_SIMILAR_ID or
 * KEY_MORE_SIZE_ID.
 */
public class PagerActivity extends SherlockFragmentActivity {

	private ArrayList<ImageData> mList = null;
	private FileCache mFileCache = null;
	private LazyImageLoader mLazyLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for the window to use it.
		setTheme(PreferenceHolder.THEME);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mList = DatabaseUtil.getInstance().getSearchResult();
		mFileCache = FileCache.create();
		mLazyLoader = LazyImageLoader.create(mFileCache);

		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt("position", getIntent().getIntExtra("position", 0));
			PagerFragmentEx pager = new PagerFragmentEx();
			pager.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, pager, "pager").commit();
		}
	}

	public ArrayList<ImageData> getDataList() {
		return mList;
	}

	public LazyImageLoader getLazyLoader() {
		return mLazyLoader;
	}

	/**
	 * The path of the cached file of the image with the given thumbnail id.
	 */
	public String getCacheFileName(String tbnid) {
		return mFileCache.getFile(tbnid).getAbsolutePath();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are the string resource ids of their titles, as elsewhere in the app.
		menu.add(0, R.string.menu_similar_image, 0, R.string.menu_similar_image);
		menu.add(0, R.string.menu_more_size, 0, R.string.menu_more_size);
		menu.add(0, R.string.menu_info, 0, R.string.menu_info);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Similar images and other sizes need the image's similar-image id.
		boolean similar = getCurrentData() != null && getCurrentData().simg != null;
		menu.findItem(R.string.menu_similar_image).setVisible(similar);
		menu.findItem(R.string.menu_more_size).setVisible(similar);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.string.menu_similar_image:
			finishWith(MainActivity.KEY_SIMILAR_ID);
			return true;
		case R.string.menu_more_size:
			finishWith(MainActivity.KEY_MORE_SIZE_ID);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private ImageData getCurrentData() {
		PagerFragmentEx pager = (PagerFragmentEx) getSupportFragmentManager().findFragmentByTag("pager");
		int position = pager == null ? -1 : pager.getCurrentPosition();
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	private void finishWith(String key) {
		ImageData data = getCurrentData();
		if (data != null) {
			setResult(RESULT_OK, new Intent().putExtra(key, data.simg));
			finish();
		}
	}
}
