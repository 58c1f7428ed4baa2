/*
 * Runs the main image search screen. It builds one of three grid widgets, chosen by scroll
 * direction and API level, and fills a shared image list from stored results through a loader and
 * from a background search task. Item taps open a pager screen or drive a multi-select mode that
 * sends the chosen images to a download service. Each search restart cancels the running task,
 * clears the list and the stored results, then runs the task again. Changes to the list are
 * followed by notifyDataSetChanged and invalidateViews on whichever grid is non-null. More results
 * are fetched when the grid reaches its end, and a flag queues one fetch while another is running.
 */
package com.fenrivik.picfinder.app;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.Searcher;
import com.fenrivik.picfinder.lazy.FileCache;
import com.fenrivik.picfinder.lazy.LazyImageLoader;
import com.fenrivik.picfinder.tasks.AbstractAsyncTask;
import com.fenrivik.picfinder.tasks.CacheDeleteTask;
import com.fenrivik.picfinder.tasks.GoogleImageSearchTask;
import com.fenrivik.picfinder.util.ActionModeTag;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;
import com.fenrivik.picfinder.util.StringUtil;
import com.fenrivik.picfinder.view.MultiSelectActionMode;
import com.fenrivik.picfinder.view.SettingActionMode;
import com.fenrivik.picfinder.widget.ActionItemButton;
import com.fenrivik.picfinder.widget.HAbsListView;
import com.fenrivik.picfinder.widget.HAdapterView;
import com.fenrivik.picfinder.widget.HGridView;
import com.fenrivik.picfinder.widget.IHAbsListView;
import com.fenrivik.picfinder.widget.IHAdapterView;
import com.fenrivik.picfinder.widget.IHGridView;
import com.fenrivik.picfinder.widget.ImageGridAdapter;
import com.fenrivik.picfinder.widget.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * メイン画面を表示するアクティビティクラス
 */
public class MainActivity extends AbstractAdActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, MenuBuilder.Callback, ImagePagerAdapter.Callback
{
	/**
	 * Request codes let onActivityResult tell which started screen returned, since each case there
	 * reads a different extra from the result intent.
	 */
	private static final int REQUEST_CODE_SEARCH = 1000;

	private static final int REQUEST_CODE_SETTINGS = 1001;

	private static final int REQUEST_CODE_PAGER = 1002;

	private static final int REQUEST_CODE_SITE = 1003;
	
	/**
	 * <li>Type:<tt>{@link String}</tt></li>
	 * <li>Intent: {@link SearchActivity}.</li>
	 * <li>Intent: {@link SiteActivity}.</li>
	 */
	public static final String KEY_QUERY = MainActivity.class.getName() + ".query";
	
	/**
	 * <li>Type:<tt>{@link String}</tt></li>
	 * <li>Intent: {@link PagerActivity}.</li>
	 * 
	 * @deprecated Use {@link #KEY_SIMILAR_ID} or {@link #KEY_MORE_SIZE_ID}.
	 */
	@Deprecated
	public static final String KEY_IMAGE_ID = MainActivity.class.getName() + ".image.id";
	
	/**
	 * <li>Type:<tt>{@link String}</tt></li>
	 * <li>Intent: {@link PagerActivity}.</li>
	 */
	public static final String KEY_SIMILAR_ID = MainActivity.class.getName() + "similar.id";
	
	/**
	 * <li>Type:<tt>{@link String}</tt></li>
	 * <li>Intent: {@link PagerActivity}.</li>
	 */
	public static final String KEY_MORE_SIZE_ID = MainActivity.class.getName() + "more.size.id";
	
	/**
	 * These are static, so every instance shares them and they keep their values when the activity
	 * is recreated in the same process. mFirstCheck turns false on the first search, pause or
	 * configuration change, and from then on onResume keeps the logo hidden.
	 */
	public static boolean mSearchCheck = true;
	public static boolean mFirstCheck = true;
	
	/**
	 * Upper bound on selected images. It appears in the limit message when toggleChecked refuses
	 * an item, and startDownload checks it again before a task is created.
	 */
	public final int MAX = 100;
	
	/** 画像表示用のグリッド(縦スクロール) */
	private GridView mGrid = null;
	
	/**
	 * Logo panel shown before the first search. ButtonView and ButtonViewClose change its
	 * visibility only when it differs from the wanted state, and doSearch hides it.
	 */
	private RelativeLayout mImageLogo = null;
	
	/** グリッドのリスナ(縦スクロール) */
	private GridListener mListener = null;
	
	/** 画像表示用のグリッド(横スクロール, API 11未満) */
	private HGridView mHGrid = null;
	
	/** グリッドのリスナ(横スクロール, API 11未満) */
	private HGridListener mHListener = null;
	
	/** 画像表示用のグリッド(横スクロール, API 11以上) */
	private IHGridView mIGrid = null;
	
	/** グリッドのリスナ(横スクロール, API 11以上) */
	private IHGridListener mIListener = null;
	
	/** グリッド用アダプタ */
	private ImageGridAdapter mGridAdapter = null;
	
	/** 画像リスト */
	private ArrayList<ImageData> mList = new ArrayList<ImageData>();
	
	/** 検索処理にアクセスするモデルクラス */
	private Searcher mSearcher = null;
	
	/** ActionMode(設定メニュー用 or マルチセレクト用) */
	private ActionMode mAction = null;
	
	/** キャッシュにアクセスするモデルクラス */
	private FileCache mCache = null;
	
	/**
	 * Loads grid thumbnails over mCache, which is null when there is no external storage.
	 * onDestroy clears it and then shuts it down.
	 */
	private LazyImageLoader mLazyLoader = null;
	
	/**
	 * Kept across recreation through the saved state bundle under the key "mId".
	 */
	private int mId = 1;
	
	/**
	 * Spinner centred over the content frame. It is visible from a search task's onPreExecute
	 * until its onPostExecute.
	 */
	private View mCircleProgress = null;
	
	/** 画像を追加取得する必要があるか */
	private boolean mNeadUpdate = false;
	
	/**
	 * Back press state: mExitCheck marks that one press is pending, mExitTimeCheck holds that
	 * press time in milliseconds, and mExitHandler clears the flag 2000 ms later.
	 */
	boolean mExitCheck = false;
	private long mExitTimeCheck = 0;
	
	private Handler mExitHandler = new ExitHandler(this);

	/** 現在表示している画像のポジション */
	private int mCurrentPage = -1;
	
	public void ButtonView(){
		if(mImageLogo.getVisibility() != View.VISIBLE){
			mImageLogo.setVisibility(View.VISIBLE);
		}
	}
	
	public void ButtonViewClose(){
		if(mImageLogo.getVisibility() == View.VISIBLE){
			mImageLogo.setVisibility(View.GONE);
		}
	}

	/**
	 * コンストラクタ
	 */
	public MainActivity()
	{
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run first, because every setting read below comes from PreferenceHolder's fields,
		// including the split action bar option and the theme.
		PreferenceHolder.initialize(getApplication());
		
		// 設定に応じてActionBarを分割表示にする。
		if (PreferenceHolder.SPLIT_ACTIONBAR) {
			// The UI options and the theme are applied before super.onCreate, because the theme
			// must be in place before any view is inflated.
			getSherlock().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}
		
		setTheme(PreferenceHolder.THEME);
		
		super.onCreate(savedInstanceState);
		
		// The scroll direction picks the layout. Both layouts provide R.id.grid, which is cast
		// below to the grid class that matches the direction and API level.
		if (PreferenceHolder.SCROLL_DIRECTION == PreferenceHolder.SCROLL_DIRECTION_VERTICAL) {
			setContentView(R.layout.main);
		} else {
			setContentView(R.layout.main_horizontal);
		}
		
		// FileCache.create returns null when there is no external storage. CACHE_ENABLED then
		// stays false, which disables the search button and makes this activity ignore search and
		// site results returned from other screens.
		mCache = FileCache.create();
		
		if (mCache == null) {
			Toast.makeText(this, R.string.message_no_external_storage, Toast.LENGTH_LONG)
				.show();
			PreferenceHolder.CACHE_ENABLED = false;
		} else {
			PreferenceHolder.CACHE_ENABLED = true;
		}
		
		mLazyLoader = LazyImageLoader.create(mCache);
		mSearcher = Searcher.create(getApplication());
		
		// On recreation, the page, mId and ad visibility come back from the bundle, with ads shown
		// by default. On a first start, the stored search results are deleted and the searcher is
		// reset, so the loader below finds nothing old.
		if (savedInstanceState != null) {
			mId = savedInstanceState.getInt("mId");
			mCurrentPage = savedInstanceState.getInt("mCurrentPage");

			boolean addVisible = savedInstanceState.getBoolean("mAdView", true);
			
			if (addVisible) showAds();
		} else {
			// 初回なので検索結果をデータベースから削除しておく。
			DatabaseUtil.getInstance().deleteSearchResult();

			mSearcher.initialize();
		}
		
		mImageLogo = (RelativeLayout)findViewById(R.id.lLogo);
		
		((ImageButton)findViewById(R.id.img)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogoClicked();
			}
		});
		
		mGridAdapter = new ImageGridAdapter(this, mList, mLazyLoader);
		
		// The column count depends on orientation. The vertical grid uses COLUMN_COUNT in portrait
		// and COLUMN_COUNT_WIDE in landscape, and both horizontal grids use the reverse pairing.
		int orientation = getResources().getConfiguration().orientation;
		
		// Exactly one of mGrid, mHGrid and mIGrid is set here. That is why later refresh code
		// checks them in an if/else-if chain.
		if (PreferenceHolder.SCROLL_DIRECTION == PreferenceHolder.SCROLL_DIRECTION_VERTICAL) {
			mGrid = (GridView)findViewById(R.id.grid);
			
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mGrid.setNumColumns(PreferenceHolder.COLUMN_COUNT);
			} else {
				mGrid.setNumColumns(PreferenceHolder.COLUMN_COUNT_WIDE);
			}

			mGrid.setGravity(Gravity.CENTER);
			
			if(PreferenceHolder.IS_DARK)
				mGrid.setSelector(R.drawable.item_background_holo_dark);
			else
				mGrid.setSelector(R.drawable.item_background_holo_light);
			
			mListener = new GridListener(this);
			mGrid.setAdapter(mGridAdapter);
			mGrid.setOnItemClickListener(mListener);
			mGrid.setOnItemLongClickListener(mListener);
			mGrid.setOnScrollListener(mListener);
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mHGrid = (HGridView)findViewById(R.id.grid);
			
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mHGrid.setNumColumns(PreferenceHolder.COLUMN_COUNT_WIDE);
			} else {
				mHGrid.setNumColumns(PreferenceHolder.COLUMN_COUNT);
			}

			mHGrid.setGravity(Gravity.CENTER);
			
			if(PreferenceHolder.IS_DARK)
				mHGrid.setSelector(R.drawable.item_background_holo_dark);
			else
				mHGrid.setSelector(R.drawable.item_background_holo_light);
			
			mHGrid.setHorizontalScrollBarEnabled(true);
			mHGrid.setHorizontalFadingEdgeEnabled(true);
			
			mHListener = new HGridListener(this);
			mHGrid.setAdapter(mGridAdapter);
			mHGrid.setOnItemClickListener(mHListener);
			mHGrid.setOnItemLongClickListener(mHListener);
			mHGrid.setOnScrollListener(mHListener);
		} else {
			mIGrid = (IHGridView)findViewById(R.id.grid);
			
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mIGrid.setNumColumns(PreferenceHolder.COLUMN_COUNT_WIDE);
			} else {
				mIGrid.setNumColumns(PreferenceHolder.COLUMN_COUNT);
			}

			mIGrid.setGravity(Gravity.CENTER);
			
			if(PreferenceHolder.IS_DARK)
				mIGrid.setSelector(R.drawable.item_background_holo_dark);
			else
				mIGrid.setSelector(R.drawable.item_background_holo_light);
			
			mIGrid.setHorizontalScrollBarEnabled(true);
			mIGrid.setHorizontalFadingEdgeEnabled(true);
			
			mIListener = new IHGridListener(this);
			mIGrid.setAdapter(mGridAdapter);
			mIGrid.setOnItemClickListener(mIListener);
			mIGrid.setOnItemLongClickListener(mIListener);
			mIGrid.setOnScrollListener(mIListener);
		}
		
		// Restores the action mode saved in onSaveInstanceState. Any other value, such as -1 for
		// none, starts nothing.
		if (savedInstanceState != null) {
			int action = savedInstanceState.getInt("mAction");
			
			if (action == ActionModeTag.MULTI_SELECT) {
				mAction = startActionMode(new MultiSelectActionMode(this, mMultiSelectCallback));
				mAction.setTag(ActionModeTag.MULTI_SELECT);
			} else if (action == ActionModeTag.SETTINGS) {
				mAction = startActionMode(new SettingActionMode(mSearcher, mSettingActionModeCallback));
				mAction.setTag(ActionModeTag.SETTINGS);
			}
		}
		
		// Loader id 1 is fetched again in mCallback.onPreExecute to cancel a reload that is still
		// running. Starting the loader reads the stored results from the database into mList, so
		// after a rotation the grid is refilled without a new network search.
		Loader<?> loader = getSupportLoaderManager().initLoader(1, null, mLoaderCallback);
		loader.startLoading();

		// プログレス表示用のViewを設定
		mCircleProgress = new IcsProgressBar(this, null, 0, R.style.Widget_Sherlock_ProgressBar);
		mCircleProgress.setVisibility(View.GONE);

		// プログレスをmainレイアウトの中央に表示
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout layout = (FrameLayout)findViewById(R.id.content);
		layout.addView(mCircleProgress, params);
		
		// A search intent is handled only on a fresh start. After recreation the results come back
		// through the loader, and later intents arrive through onNewIntent.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			
			// The query is the intent's data URI as text when present. Otherwise it is the
			// USER_QUERY extra, falling back to QUERY when that is empty. An empty query starts
			// nothing.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				Uri uri = intent.getData();
				
				if (uri != null) {
					String query = uri.toString();
					
					if (!StringUtil.isEmpty(query)) {
						doSearch(query);
					}
				} else {
					Bundle data = intent.getExtras();
					String query = data.getString(SearchManager.USER_QUERY);
					
					if (StringUtil.isEmpty(query)) {
						query = data.getString(SearchManager.QUERY);
					}
					
					if (!StringUtil.isEmpty(query)) {
						doSearch(query);
					}
				}
			}
		}
	}
	
	/**
	 * Opens the search screen with the current query filled in; the answer comes back as
	 * REQUEST_CODE_SEARCH.
	 */
	public void LogoClicked(){
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(KEY_QUERY, mSearcher.getQuery());
		startActivityForResult(intent, REQUEST_CODE_SEARCH);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Saves the action mode type, which onCreate reads back to reopen the same mode.
		outState.putSerializable("mAction", ActionModeTag.getType(mAction));
		outState.putInt("mId", mId);
		outState.putInt("mCurrentPage", mCurrentPage);
		
		outState.putBoolean("mAdView", isAdsVisible());
		
		// If no search, pause or configuration change has happened yet, saving state hides the
		// logo and clears mSearchCheck.
		if(mFirstCheck){
			ButtonViewClose();
			mSearchCheck = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancels the running search so that its callbacks stop feeding this instance's list.
		GoogleImageSearchTask.cancel();
		
		// The image loader is cleared before it is shut down.
		if (mLazyLoader != null)
		{
			mLazyLoader.clearCache();
		}

		if (mLazyLoader != null)
		{
			mLazyLoader.shutdown();
		}

		// The cache is deleted and the history cleared only when the activity is finishing, not
		// when it is destroyed for a configuration change.
		if (isFinishing() && PreferenceHolder.CLEAR_CACHE_ON_EXIT)
		{
			CacheDeleteTask task = new CacheDeleteTask(null);
			task.execute();
		}

		if (isFinishing() && PreferenceHolder.CLEAR_HISTORY_ON_EXIT)
		{
			DatabaseUtil.getInstance().deleteSearchHistory();
		}

		// Releases the drawables of the whole content view tree.
		cleanupView(findViewById(R.id.content));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Places the search and settings buttons as a custom action bar view instead of menu
		// items. Returning true keeps the menu shown.
		onCreateCustomMenu();

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The search button is found by the string resource id it was given in onCreateCustomMenu.
		// It is enabled only while the file cache is available.
		getSupportActionBar().getCustomView().findViewById(R.string.menu_search).setEnabled(PreferenceHolder.CACHE_ENABLED);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Starts analytics tracking for this activity; onStop ends it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Handles a search intent delivered to the running instance. The data URI text is searched
		// as it is; without a URI, only a non-empty USER_QUERY extra is searched.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			Uri uri = intent.getData();
			
			if (uri != null) {
				String query = uri.toString();
				
				doSearch(query);
			} else {
				Bundle data = intent.getExtras();
				String query = data.getString(SearchManager.USER_QUERY);
				
				if (!StringUtil.isEmpty(query)) {
					doSearch(query);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// データ付きで返ってきているはずなので、取得する
		if (resultCode == RESULT_OK)
		{
			String query = null;

			switch (requestCode)
			{
				// A non-empty query is searched only while the cache is enabled.
				case REQUEST_CODE_SEARCH:
					query = data.getStringExtra(KEY_QUERY);

					if (query != null && query.length() > 0 && PreferenceHolder.CACHE_ENABLED)
					{	
						doSearch(query);
					}
					break;
				case REQUEST_CODE_SETTINGS:
					Toast.makeText(this, R.string.message_setting_changed, Toast.LENGTH_LONG).show();
					break;
				// The pager may return a similar-image id, a more-sizes id, or both. Each id
				// present is stored in the searcher and restarts the search through
				// searchSimilarImage.
				case REQUEST_CODE_PAGER:
					String imgId = data.getStringExtra(KEY_SIMILAR_ID);

					if (imgId != null)
					{
						mSearcher.setSimilarImageId(imgId);
						searchSimilarImage();
					}
					
					imgId = data.getStringExtra(KEY_MORE_SIZE_ID);

					if (imgId != null)
					{
						mSearcher.setMoreSizeImageId(imgId);
						searchSimilarImage();
					}
					break;
				// The site screen returns its value under KEY_QUERY. An empty string passes this
				// check and clears the site filter in setSite.
				case REQUEST_CODE_SITE:
					String url = data.getStringExtra(KEY_QUERY);

					if (url != null && PreferenceHolder.CACHE_ENABLED)
					{
						setSite(url);
					}
					break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Hides the logo and ends the first-start state.
		ButtonViewClose();
		mFirstCheck = false;
	}

	public void onClick(View view)
	{
		// The view ids are the string resource ids set on the custom action bar buttons. Search
		// opens the search screen. Settings starts the settings action mode and tags it so its
		// type can be saved and restored.
		switch (view.getId())
		{
			case R.string.menu_search:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra(KEY_QUERY, mSearcher.getQuery());
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
				break;
			case R.string.menu_settings:
				mAction = startActionMode(new SettingActionMode(mSearcher, mSettingActionModeCallback));
				
				mAction.setTag(ActionModeTag.SETTINGS);
				break;
		}
	}

	/**
	 * 画像表示時に現在表示している画像のポジションを取得します。
	 * 
	 * @return 現在表示している画像のポジション
	 */
	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	/**
	 * Each safe-search item passes its own resource id as the level. The search restarts only when
	 * there is a query and the cache is enabled, and the item is reported as handled either way.
	 * Other ids return false.
	 */
	public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item)
	{
		int id = item.getItemId();
		boolean retValue = false;
		
		switch (id) {
			case R.string.safe_search_off:
			case R.string.safe_search_moderate:
			case R.string.safe_search_strict:
				mSearcher.setSafeSearch(id);
				
				if (mSearcher.hasQuery() && PreferenceHolder.CACHE_ENABLED) {
					GoogleImageSearchTask.cancel();
					
					mList.clear();
					
					mGridAdapter.notifyDataSetChanged();
					
					if (mGrid != null) {
						mGrid.invalidateViews();
					} else if (mHGrid != null) {
						mHGrid.invalidateViews();
					} else if (mIGrid != null) {
						mIGrid.invalidateViews();
					}
					
					DatabaseUtil.getInstance().deleteSearchResult();

					setSubtitle();

					GoogleImageSearchTask.execute(mSearcher, mCallback);
				}
				retValue = true;
				break;
		}
		
		return retValue;
	}

	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
	}
	
	/** 類似画像をクリックしたときの処理 */
	private void searchSimilarImage()
	{
		// A type other than -1 means an action mode is open, so it is finished before the grid is
		// reset.
		if (ActionModeTag.getType(mAction) != -1) mAction.finish();
		
		String title = getString(R.string.menu_similar_image);
		
		// The title becomes the query, then " - ", then the similar-image label.
		getSupportActionBar().setTitle(mSearcher.getQuery() + " - " + title);
		
		// Uses the same reset order as doSearch: cancel, clear the list and the grid, delete the
		// stored results, then run the task with the image id now set in the searcher.
		GoogleImageSearchTask.cancel();
		
		mList.clear();
		
		mGridAdapter.notifyDataSetChanged();
		
		if (mGrid != null) {
			mGrid.invalidateViews();
		} else if (mHGrid != null) {
			mHGrid.invalidateViews();
		} else if (mIGrid != null) {
			mIGrid.invalidateViews();
		}
		
		DatabaseUtil.getInstance().deleteSearchResult();

		setSubtitle();

		GoogleImageSearchTask.execute(mSearcher, mCallback);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Records the position and refreshes the open action mode. On the last image, for example
	 * position 19 of 20, checkUpdate asks for more results.
	 */
	public void onPageSelected(int position)
	{
		mCurrentPage = position;
		
		if (mAction != null)
		{
			mAction.invalidate();
		}
		
		//最後の画像に来たら更新かけてみる
		if(mCurrentPage + 1 == mList.size()){
			checkUpdate();
		}
	}

	public void onPrimaryItemUpdated(int position, Fragment fragment)
	{
	}

	@Override
	public boolean onSearchRequested()
	{
		// Sends the platform search key to the search screen. Returning false means no system
		// search UI is started.
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(KEY_QUERY, mSearcher.getQuery());
		startActivityForResult(intent, REQUEST_CODE_SEARCH);
		return false;
	}

	void onItemClick(View view, int position, long id)
	{
		// In settings mode, a tap only closes the mode. In multi-select it toggles the item
		// instead of opening it. Otherwise the pager opens at the tapped position.
		int mode = ActionModeTag.getType(mAction);
		
		if (mode == ActionModeTag.SETTINGS) {
			mAction.finish();
			mAction = null;
		} else if (mode == ActionModeTag.MULTI_SELECT) {
			// When toggleChecked refuses, the selection limit message is shown and nothing is
			// redrawn.
			if (!mGridAdapter.toggleChecked(position)) {
				Toast.makeText(this, getString(R.string.message_alert_select_count, MAX), Toast.LENGTH_LONG)
					.show();
				return;
			}
			
			mGridAdapter.notifyDataSetChanged();
			
			if (mGrid != null) {
				mGrid.invalidateViews();
			} else if (mHGrid != null) {
				mHGrid.invalidateViews();
			} else if (mIGrid != null) {
				mIGrid.invalidateViews();
			}
			
			mAction.invalidate();
			
			return;
		}
		
		ImageView img = (ImageView)view.findViewById(R.id.image);

		if (img.getId() != R.drawable.ic_launcher)
		{
			showPager(position);
		}
	}

	boolean onItemLongClick(View view, int position, long id)
	{
		// Mode handling matches onItemClick, but every path returns true so that no click follows
		// the long press.
		int mode = ActionModeTag.getType(mAction);
		
		if (mode == ActionModeTag.SETTINGS) {
			mAction.finish();
			mAction = null;
		} else if (mode == ActionModeTag.MULTI_SELECT) {
			if (!mGridAdapter.toggleChecked(position)) {
				Toast.makeText(this, getString(R.string.message_alert_select_count, MAX), Toast.LENGTH_LONG)
					.show();
				return true;
			}
			
			mGridAdapter.notifyDataSetChanged();
			
			if (mGrid != null) {
				mGrid.invalidateViews();
			} else if (mHGrid != null) {
				mHGrid.invalidateViews();
			} else if (mIGrid != null) {
				mIGrid.invalidateViews();
			}
			
			mAction.invalidate();
			
			return true;
		}
		
		// A long press outside multi-select checks the pressed item first, then starts
		// multi-select mode. Returning true consumes the press so no click follows.
		mGridAdapter.setChecked(position);
		
		mGridAdapter.notifyDataSetChanged();
		
		if (mGrid != null) {
			mGrid.invalidateViews();
		} else if (mHGrid != null) {
			mHGrid.invalidateViews();
		} else if (mIGrid != null) {
			mIGrid.invalidateViews();
		}
		
		mAction = startActionMode(new MultiSelectActionMode(this, mMultiSelectCallback));
		mAction.setTag(ActionModeTag.MULTI_SELECT);
		
		return true;
	}

	void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// 最後までスクロールしたら追加取得する
		if(totalItemCount == firstVisibleItem + visibleItemCount){
			checkUpdate();
		}
	}

	/**
	 * 画像取得処理を実行します。
	 * 
	 * @param query 検索クエリ
	 */
	private void doSearch(String query)
	{
		// Hides the logo, ends the first-start state and shows ads, then stores the query in the
		// history with the current time.
		ButtonViewClose();
		mSearchCheck = false;
		mFirstCheck = false;
		
		showAds();
		
		// 検索履歴を追加
		DatabaseUtil.getInstance().addSearchHistory(query, System.currentTimeMillis());

		// 画面上部のタイトルを変更
		getSupportActionBar().setTitle(query);

		// The old task is cancelled before the list is cleared, so no late batch from the previous
		// query is appended. The stored results are deleted, and the new task drops a reload still
		// running, so the loader cannot bring them back.
		GoogleImageSearchTask.cancel();
		
		// The new query is set after the cancel, so the task started below runs with it.
		mSearcher.setQuery(query);
		
		mList.clear();
		
		mGridAdapter.notifyDataSetChanged();
		
		if (mGrid != null) {
			mGrid.invalidateViews();
		} else if (mHGrid != null) {
			mHGrid.invalidateViews();
		} else if (mIGrid != null) {
			mIGrid.invalidateViews();
		}
		
		DatabaseUtil.getInstance().deleteSearchResult();

		setSubtitle();

		GoogleImageSearchTask.execute(mSearcher, mCallback);
	}

	private void setSite(String url)
	{
		// A non-empty site goes into the site history. An empty one is still set, which clears the
		// site filter and the subtitle. The search restarts only when a query exists.
		if (url.length() > 0)
		{
			DatabaseUtil.getInstance().addSiteHistory(url, System.currentTimeMillis());
		}
		
		mSearcher.setSite(url);

		setSubtitle();

		if (mSearcher.hasQuery())
		{
			GoogleImageSearchTask.cancel();
			
			mList.clear();
			
			mGridAdapter.notifyDataSetChanged();
			
			if (mGrid != null) {
				mGrid.invalidateViews();
			} else if (mHGrid != null) {
				mHGrid.invalidateViews();
			} else if (mIGrid != null) {
				mIGrid.invalidateViews();
			}
			
			DatabaseUtil.getInstance().deleteSearchResult();

			setSubtitle();

			GoogleImageSearchTask.execute(mSearcher, mCallback);
		}
	}

	/**
	 * {@link LazyImageLoader}のインスタンスを取得します。
	 * 
	 * @return {@link LazyImageLoader}のインスタンス
	 */
	public LazyImageLoader getLazyLoader()
	{
		return mLazyLoader;
	}
	
	/**
	 * 画像データのリストを取得します。
	 * 
	 * @return 画像のリスト
	 */
	public ArrayList<ImageData> getImageDataList()
	{
		// Returns the live list itself, so callers share every change made here.
		return mList;
	}

	/**
	 * ActionBarに検索・設定ボタンを配置します。
	 */
	private void onCreateCustomMenu()
	{
		Context context = getSupportActionBar().getThemedContext();

		LinearLayout customNav = new LinearLayout(context);
		customNav.setOrientation(LinearLayout.HORIZONTAL);

		ActionItemButton search = new ActionItemButton(this);
		search.setImageResource(PreferenceHolder.IS_DARK ? R.drawable.ic_action_search_holo_dark : R.drawable.ic_action_search_holo_light);
		search.setClickable(true);
		search.setFocusable(true);
		search.setVisibility(View.VISIBLE);
		search.setEnabled(true);
		// The string resource id also serves as the view id, which onClick and
		// onPrepareOptionsMenu match.
		search.setId(R.string.menu_search);
		search.setOnClickListener(this);
		customNav.addView(search);

		ActionItemButton setting = new ActionItemButton(this);
		setting.setImageResource(PreferenceHolder.IS_DARK ? R.drawable.ic_menu_moreoverflow_normal_holo_dark
				: R.drawable.ic_menu_moreoverflow_normal_holo_light);
		setting.setClickable(true);
		setting.setFocusable(true);
		setting.setVisibility(View.VISIBLE);
		setting.setEnabled(true);
		setting.setId(R.string.menu_settings);
		setting.setOnClickListener(this);
		customNav.addView(setting);
		
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		getSupportActionBar().setCustomView(customNav, params);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void showPager(int position)
	{
		// Only the grid position is sent. The pager's answer returns as REQUEST_CODE_PAGER,
		// carrying similar or more-sizes ids.
		Intent intent = new Intent(this, PagerActivity.class);
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_CODE_PAGER);
	}
	
	public void checkUpdate()
	{
		// Fetches the next batch only while the searcher reports more. If a task is running, the
		// request is queued in mNeadUpdate and started from onPostExecute, so several requests
		// during one run collapse into one fetch.
		if (mSearcher.hasMore())
		{
			if (GoogleImageSearchTask.isRunning())
			{
				mNeadUpdate = true;
			}
			else
			{
				setSubtitle();
				GoogleImageSearchTask.execute(mSearcher, mCallback);
			}
		}
	}
	
	public void invalidateActionMode()
	{
		// Does nothing when no action mode is open.
		if (mAction != null)
		{
			mAction.invalidate();
		}
	}
	
	/**
	 * フリーメモリの追加処理<br>
	 * Viewとその子Viewの画像・背景を解放する
	 */
	public static final void cleanupView(View view)
	{
		// Clears the image of image views and the progress and thumb drawables of seek bars. It
		// then clears every view's background and recurses depth first into each child of a
		// ViewGroup.
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton)view;
			
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView)view;
			
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			SeekBar sb = (SeekBar)view;
			
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}
		
		view.setBackgroundDrawable(null);
		
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			for (int i=0,size=vg.getChildCount(); i<size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
	}
	
	/**
	 * サイト指定があればサブタイトルに表示します。
	 */
	private void setSubtitle()
	{
		String url = mSearcher.getSite();
		
		// A non-blank site shows as "site:" followed by the stored value, untrimmed. A null or
		// whitespace-only site, such as "  ", removes the subtitle.
		if (url != null && url.trim().length() > 0) {
			getSupportActionBar().setSubtitle("site:" + url);
		} else {
			getSupportActionBar().setSubtitle(null);
		}
	}
	
	/**
	 * Follows the search task's run: the spinner turns on at the start, each progress batch is
	 * appended to the list, and at the end the spinner turns off and either a queued fetch or an
	 * error message follows.
	 */
	private AbstractAsyncTask.Callback<ImageData, Integer> mCallback = new AbstractAsyncTask.Callback<ImageData, Integer>() {
		
		@Override
		public void onPreExecute() {
			if(mCircleProgress != null) mCircleProgress.setVisibility(View.VISIBLE);
			// A reload of the stored results still running would bring back what a new search
			// has cleared, so its result is dropped.
			((AsyncTaskLoader<?>) getSupportLoaderManager().getLoader(1)).cancelLoad();
		}

		@Override
		public void onProgressUpdate(ImageData... values)
		{
			// The searcher's count grows by the batch size, and its ei takes the first image's
			// value. An empty batch leaves ei unchanged.
			mSearcher.addCount(values.length);

			if (values.length > 0) mSearcher.ei = values[0].ei;

			for (ImageData data : values)
			{
				mList.add(data);
			}

			if (mGrid != null) {
				mGridAdapter.notifyDataSetChanged();
				mGrid.invalidateViews();
			} else if (mHGrid != null) {
				mGridAdapter.notifyDataSetChanged();
				mHGrid.invalidateViews();
			} else if (mIGrid != null) {
				mGridAdapter.notifyDataSetChanged();
				mIGrid.invalidateViews();
			}
		}

		@Override
		public void onPostExecute(Integer result)
		{
			if(mCircleProgress != null) mCircleProgress.setVisibility(View.GONE);
			if (mGrid != null) {
				mGridAdapter.notifyDataSetChanged();
				mGrid.invalidateViews();
			} else if (mHGrid != null) {
				mGridAdapter.notifyDataSetChanged();
				mHGrid.invalidateViews();
			} else if (mIGrid != null) {
				mGridAdapter.notifyDataSetChanged();
				mIGrid.invalidateViews();
			}
			
			// The queued fetch starts only after finish. The flag is cleared before that start, so
			// the start itself is not queued again.
			GoogleImageSearchTask.finish();

			if (mNeadUpdate)
			{
				mNeadUpdate = false;
				setSubtitle();
				GoogleImageSearchTask.execute(mSearcher, mCallback);
			}

			// Other values, the counts of results, show no message.
			if (result == GoogleImageSearchTask.ERROR_NETWORK)
			{
				Toast.makeText(MainActivity.this, R.string.message_network_error, Toast.LENGTH_LONG).show();
			}
			else if (result == GoogleImageSearchTask.ERROR_OTHER)
			{
				Toast.makeText(MainActivity.this, R.string.message_other_error, Toast.LENGTH_LONG).show();
			}
		}
	};

	private SettingActionMode.Callback mSettingActionModeCallback = new SettingActionMode.Callback()
	{
		
		@Override
		public void showRateIt() {
			// Tries the store app's link first. When no activity can handle it,
			// ActivityNotFoundException triggers the web page fallback.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenrivik.picfinder"));
			
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenrivik.picfinder"));
				startActivity(intent);
			}
		}
		
		public void showSite()
		{
			// Opens the site screen with the current site filled in; the answer returns as
			// REQUEST_CODE_SITE.
			Intent intent = new Intent(MainActivity.this, SiteActivity.class);
			intent.putExtra(KEY_QUERY, mSearcher.getSite());
			startActivityForResult(intent, REQUEST_CODE_SITE);
		}

		public void requery()// 再検索
		{
			// Reruns the current query with the searcher's current settings, using the same reset
			// order as doSearch. Nothing happens when there is no query.
			if (mSearcher.hasQuery())
			{
				GoogleImageSearchTask.cancel();
				
				mList.clear();
				
				mGridAdapter.notifyDataSetChanged();
				
				if (mGrid != null) {
					mGrid.invalidateViews();
				} else if (mHGrid != null) {
					mHGrid.invalidateViews();
				} else if (mIGrid != null) {
					mIGrid.invalidateViews();
				}
				
				DatabaseUtil.getInstance().deleteSearchResult();
				
				setSubtitle();
				
				GoogleImageSearchTask.execute(mSearcher, mCallback);
			}
		}

		public void destroy()// ActionModeが無くなる
		{
		}
	};

	/**
	 * マルチセレクト時のコールバック
	 */
	private MultiSelectActionMode.Callback mMultiSelectCallback = new MultiSelectActionMode.Callback()
	{
		// The adapter owns the selection, and the action mode reads the count and clears it
		// through these methods.
		public int getSelectedCount()
		{
			return mGridAdapter.getSelectedCount();
		}

		public void clearSelection()
		{
			mGridAdapter.clearSelection();
			
			mGridAdapter.notifyDataSetChanged();
			
			if (mGrid != null) {
				mGrid.invalidateViews();
			} else if (mHGrid != null) {
				mHGrid.invalidateViews();
			} else if (mIGrid != null) {
				mIGrid.invalidateViews();
			}
		}

		public void startDownload()
		{
			MainApplication app = (MainApplication)getApplication();

			// Only one download task may run at a time. A selection is sent only when it holds 1
			// to MAX items. It is stored as a task in the database, and that task id goes to the
			// service.
			if(app.isDownloadTaskRunning()){
				Toast.makeText(MainActivity.this, R.string.message_alert_task_exists, Toast.LENGTH_LONG).show();
			} else {
				ArrayList<ImageData> selectedItems = mGridAdapter.getSelectedItems();

				if(selectedItems.size() > 0 && selectedItems.size() <= MAX){
					// DB に登録
					long taskId = DatabaseUtil.getInstance().createDownloadTask(selectedItems);
					
					// The service gets the stored task id and the current query; the selected
					// images themselves stay in the database task.
					Intent serviceIntent = new Intent(MainActivity.this, ImageDownloadService.class);
					serviceIntent.putExtra(ImageDownloadService.KEY_TASK_ID, taskId);
					serviceIntent.putExtra(ImageDownloadService.KEY_QUERY, mSearcher.getQuery());
					
					startService(serviceIntent);
				}
			}
		}
	};

	/**
	 * Holds the activity. Message 1, sent 2000 ms after the first back press, clears mExitCheck so
	 * that the next press starts over.
	 */
	private static class ExitHandler extends Handler{
		private MainActivity mAct = null;
		
		public ExitHandler(MainActivity activity) {
			mAct = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAct.mExitCheck = false;
				break;
			}
		}
	}
	
	/**
	 * Forwards the standard GridView's click, long click and scroll events to the activity and
	 * ignores scroll state changes.
	 */
	private static class GridListener implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener
	{
		private MainActivity mAct = null;

		public GridListener(MainActivity main)
		{
			mAct = main;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			mAct.onItemClick(view, position, id);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			return mAct.onItemLongClick(view, position, id);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			mAct.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Forwards events the same way for the horizontal grid used before API 11.
	 */
	private static class HGridListener implements HAbsListView.OnScrollListener, HAdapterView.OnItemClickListener,
			HAdapterView.OnItemLongClickListener
	{
		private MainActivity mAct = null;

		public HGridListener(MainActivity main)
		{
			mAct = main;
		}

		@Override
		public void onItemClick(HAdapterView<?> parent, View view, int position, long id)
		{
			mAct.onItemClick(view, position, id);
		}

		@Override
		public boolean onItemLongClick(HAdapterView<?> parent, View view, int position, long id)
		{
			return mAct.onItemLongClick(view, position, id);
		}

		@Override
		public void onScrollStateChanged(HAbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(HAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			mAct.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Forwards events the same way for the horizontal grid used from API 11.
	 */
	private static class IHGridListener implements IHAbsListView.OnScrollListener, IHAdapterView.OnItemClickListener,
			IHAdapterView.OnItemLongClickListener
	{
		private MainActivity mAct = null;

		public IHGridListener(MainActivity main)
		{
			mAct = main;
		}

		@Override
		public void onItemClick(IHAdapterView<?> parent, View view, int position, long id)
		{
			mAct.onItemClick(view, position, id);
		}

		@Override
		public boolean onItemLongClick(IHAdapterView<?> parent, View view, int position, long id)
		{
			return mAct.onItemLongClick(view, position, id);
		}

		@Override
		public void onScrollStateChanged(IHAbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(IHAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			mAct.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Reads the stored search results in the background. onStartLoading always forces a load, so
	 * every start rereads the database instead of reusing a result already delivered.
	 */
	private static class SearchResultLoader extends AsyncTaskLoader<ArrayList<ImageData>>
	{

		public SearchResultLoader(Context context)
		{
			super(context);
		}

		@Override
		protected void onStartLoading()
		{
			super.onStartLoading();

			forceLoad();
		}

		@Override
		public ArrayList<ImageData> loadInBackground()
		{
			return DatabaseUtil.getInstance().getSearchResult();
		}
	}

	private LoaderManager.LoaderCallbacks<ArrayList<ImageData>> mLoaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<ImageData>>()
	{

		@Override
		public Loader<ArrayList<ImageData>> onCreateLoader(int id, Bundle args)
		{
			// The loader is built with the application context rather than the activity.
			return new SearchResultLoader(getApplication());
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<ImageData>> loader, ArrayList<ImageData> data)
		{
			// The list is replaced, not appended to: it is cleared, then filled with the stored
			// results. An open action mode is refreshed afterwards.
			mList.clear();

			mList.addAll(data);

			mGridAdapter.notifyDataSetChanged();
			
			if (mGrid != null) {
				mGrid.invalidateViews();
			} else if(mHGrid != null) {
				mHGrid.invalidateViews();
			} else if(mIGrid != null) {
				mIGrid.invalidateViews();
			}
			
			if (ActionModeTag.getType(mAction) != -1) {
				mAction.invalidate();
			}
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<ImageData>> loader)
		{
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the first-start state, so onResume hides the logo from then on.
		mFirstCheck = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!mFirstCheck){
			ButtonViewClose();
		}
	}

	@Override
	public void onBackPressed() {
		// 2秒以内に再度押されたら終了する
		if(!mExitCheck){
			mExitCheck = true;
			mExitTimeCheck = Calendar.getInstance().getTimeInMillis();
			Toast.makeText(this, R.string.common_exit, Toast.LENGTH_SHORT).show();
			mExitHandler.sendEmptyMessageDelayed(1, 2000);
		} else {
			mExitCheck = false;
			if(Calendar.getInstance().getTimeInMillis() <= (mExitTimeCheck + 2000)){
				finish();
			}
		}
	}
}
