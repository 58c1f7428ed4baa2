/*
 * Shows a list of data settings and carries out each one when it is tapped. Rows come from three
 * parallel resource arrays read by position: titles, a layout type for each row, and keys. The
 * activity keeps its own copy of the key array to dispatch taps. Checkbox rows flip a static
 * PreferenceHolder flag and write it to the default SharedPreferences, and the download folder row
 * opens SelectDirectoryActivity and stores the path it returns. Cache figures are loaded
 * asynchronously into both the activity and the adapter, and clearing the cache runs
 * CacheDeleteTask, whose callback drives the window progress bar and then reloads those figures.
 */
package com.fenrivik.picfinder.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fenrivik.picfinder.util.StringUtil;

/**
 * データ設定画面
 *
 */
public class SettingsDataActivity extends SherlockListActivity {
	/*************************************************************************************************
	*　定数
	*************************************************************************************************/
	/** Activity REQUEST_CODE */
	private static final int REQUEST_SELECT_DOWNLOAD_DIRECTORY = 20001;


	/*************************************************************************************************
	*　メンバ変数
	*************************************************************************************************/
	/** ListItemのKey */
	private String[] mKey = null;
	/** ListAdapter */
	private SettingsAdapter mAdapter = null;
	/** SharedPreference */
	private SharedPreferences mPref = null;
	/** キャッシュのファイルサイズ */
	private long mCacheFileSize = 0L;


	/*************************************************************************************************
	*　オーバーライド
	*************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 表示を設定(親)
		this.setTheme(PreferenceHolder.THEME);
		// ProgressBarを使用する
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		// The progress feature is requested before super.onCreate, because window features must be
		// requested before any content is added.
		super.onCreate(savedInstanceState);

		// キーを保存
		this.mKey = this.getResources().getStringArray(R.array.settings_data_key);

		// SharedPreferenceを取得
		this.mPref = PreferenceManager.getDefaultSharedPreferences(this);

		// ListViewを設定
		this.getListView().setScrollingCacheEnabled(false);
		this.getListView().setVerticalFadingEdgeEnabled(false);

		// AdapterとListViewの関連づけ
		this.mAdapter = new SettingsAdapter(this);
		// The adapter reads the same settings_data_key array as mKey, so each list position maps
		// to the same key in both.
		this.setListAdapter(this.mAdapter);

		// アクションバー設定
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// ProgressBar設定
		this.setSupportProgressBarVisibility(false);

		// キャッシュ情報を更新する
		final CacheInfoLoader loader = new CacheInfoLoader(this.mCacheInfoCallback);
		// Until this loader reports back, mCacheFileSize stays 0. During that time a tap on the
		// clear cache row is ignored and the row shows the empty-cache text.
		loader.execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Actions are chosen by key string, so the order of rows in the resource arrays does not
		// change which action runs.
		final String key = this.mKey[position];

		// タップしたのが検索履歴削除の場合
		if(key.equals("clear_history")) {
			DatabaseUtil.getInstance().deleteSearchHistory();

			Toast.makeText(this, R.string.message_search_history_cleared, Toast.LENGTH_LONG).show();

		// タップしたのがキャッシュ削除の場合
		} else if(key.equals("clear_cache")) {
			// ファイルサイズが0の場合
			if(this.mCacheFileSize == 0L) {
				// A cache size of zero bytes means there is nothing to delete, so no task is
				// started.
				return;
			}

			// キャッシュのファイルサイズを0にする
			this.mCacheFileSize = 0L;

			// キャッシュを削除する
			final CacheDeleteTask task = new CacheDeleteTask(this.mCallback);
			// The size is zeroed before the task starts, so further taps while it runs return
			// early. onPostExecute reloads the real figure afterwards.
			task.execute();

		// タップしたのが終了時にキャッシュ削除設定の場合
		} else if(key.equals("clear_cache_on_exit")) {
			// 値をToggle
			this.toggleClearCacheOnExit();

		// タップしたのが終了時に検索履歴削除設定の場合
		} else if(key.equals("clear_history_on_exit")) {
			// 値をToggle
			this.toggleClearHistoryOnExit();

		// タップしたのがダウンロードディレクトリ変更の場合
		} else if(key.equals("download_directory")) {
			// ディレクトリ選択画面を起動する
			final Intent intent = new Intent(this, SelectDirectoryActivity.class);
			// The picker starts at the current download folder and returns the new folder under
			// the same key.
			intent.putExtra(SelectDirectoryActivity.KEY_BASE_DIRECTORY, PreferenceHolder.DATA_DIR);
			this.startActivityForResult(intent, REQUEST_SELECT_DOWNLOAD_DIRECTORY);

		// タップしたのがサブディレクトリ作成設定の場合
		} else if(key.equals("create_sub_directory")) {
			// 値をToggle
			this.toggleCreateSubDirectory();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// OK以外は何もしない
		if(resultCode != RESULT_OK) {
			return;
		}

		// 要求種別を振り分け
		switch(requestCode) {
		// 新しいダウンロードフォルダを設定した場合
		case REQUEST_SELECT_DOWNLOAD_DIRECTORY:
			// 変更したディレクトリを取得
			final String value = data.getStringExtra(SelectDirectoryActivity.KEY_BASE_DIRECTORY);
			// An empty path is ignored and the old download folder stays in place.
			if(!StringUtil.isEmpty(value)) {
				// 変更したディレクトリ名を設定
				PreferenceHolder.DATA_DIR = value;

				// 設定を保存
				final SharedPreferences.Editor e = this.mPref.edit();
				// The preference key is the same string as the row key, and commit writes it
				// synchronously.
				e.putString("download_directory", value);
				e.commit();

				// 表示を更新
				this.mAdapter.notifyDataSetChanged();
				this.getListView().invalidateViews();
			}
			break;
		}

		// 表示を更新
		this.mAdapter.notifyDataSetChanged();
		// The list is refreshed after every OK result, not only after a folder change.
		this.getListView().invalidateViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;

		// 事前処理
		final int id = item.getItemId();

		switch(id) {
		// 前の画面に戻る
		case android.R.id.home:
			// The action bar home button, enabled in onCreate, just closes this screen.
			this.finish();
			break;

		default:
			// Other items fall back to the default handling, and its return value is passed on.
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	@Override
	public boolean onSearchRequested() {
		// 検索を抑制
		return false;
	}


	/*************************************************************************************************
	*　プライベートメソッド
	*************************************************************************************************/
	/**
	 * 終了時にキャッシュ削除のオンオフを切り替える
	 */
	private void toggleClearCacheOnExit() {
		// 値をToggle
		PreferenceHolder.CLEAR_CACHE_ON_EXIT = !PreferenceHolder.CLEAR_CACHE_ON_EXIT;

		// 設定を保存
		final SharedPreferences.Editor e = this.mPref.edit();
		// The static flag is changed first and then persisted, so code reading PreferenceHolder
		// sees the new value straight away.
		e.putBoolean("clear_cache_on_exit", PreferenceHolder.CLEAR_CACHE_ON_EXIT);
		e.commit();

		// 表示を更新
		this.mAdapter.notifyDataSetChanged();
		// Refreshing the list runs getView again, which reads each checkbox state back from
		// PreferenceHolder.
		this.getListView().invalidateViews();
	}

	/**
	 * 終了時に履歴削除のオンオフを切り替える
	 */
	private void toggleClearHistoryOnExit() {
		// 値をToggle
		PreferenceHolder.CLEAR_HISTORY_ON_EXIT = !PreferenceHolder.CLEAR_HISTORY_ON_EXIT;

		// 設定を保存
		final SharedPreferences.Editor e = this.mPref.edit();
		e.putBoolean("clear_history_on_exit", PreferenceHolder.CLEAR_HISTORY_ON_EXIT);
		e.commit();

		// 表示を更新
		this.mAdapter.notifyDataSetChanged();
		this.getListView().invalidateViews();
	}

	/**
	 * サブディレクトリ作成のオンオフを切り替える
	 */
	private void toggleCreateSubDirectory() {
		// 値をToggle
		PreferenceHolder.CREATE_SUB_DIRECTORY = !PreferenceHolder.CREATE_SUB_DIRECTORY;

		// 設定を保存
		final SharedPreferences.Editor e = this.mPref.edit();
		// The sub-directory flag follows the same sequence as the other two switches: toggle,
		// persist, refresh.
		e.putBoolean("create_sub_directory", PreferenceHolder.CREATE_SUB_DIRECTORY);
		e.commit();

		// 表示を更新
		this.mAdapter.notifyDataSetChanged();
		this.getListView().invalidateViews();
	}

	/**
	 * サイズを文字列化する
	 * @param bytes サイズ(Byte)
	 * @return 文字列化したサイズ
	 */
	private static String formatBytes(double bytes) {
		// MB
		if(bytes > 1000 * 1000) {
			// The int cast truncates to whole thousands before scaling. For example, 1,500,000
			// bytes becomes 1500 and then "1.50 MB". String.format uses the default locale, so the
			// decimal separator can vary.
			return String.format("%.2f MB", (int)(bytes / 1000) / 1000F);

		// KB
		} else if(bytes > 1024) {
			// Above 1024 bytes the value is shown in thousands. (int)(bytes / 10) drops the last
			// digit and / 100F scales the rest. For example, 5,000 becomes 500 and then "5.00 KB",
			// and 1,025 becomes 102 and then "1.02 KB".
			return String.format("%.2f KB", (int)(bytes / 10) / 100F);

		// Byte
		} else {
			// Sizes of 1024 bytes or less are shown as a whole number, for example "1024 bytes".
			return String.format("%d bytes", (int)bytes);
		}
	}

	/**
	 * キャッシュ情報を更新する
	 * @param count ファイルカウント
	 * @param size ファイルサイズ(Byte)
	 */
	private void setCacheSize(int count, long size) {
		// The activity's copy guards the clear-cache tap and the adapter's copy feeds the row
		// summary, so both must be set together.
		this.mCacheFileSize = size;
		this.mAdapter.setCacheSize(count, size);
	}


	/*************************************************************************************************
	*　Callbackインスタンス
	*************************************************************************************************/
	/** キャッシュ削除タスクのCallback */
	private AbstractAsyncTask.Callback<Integer, Integer> mCallback = new AbstractAsyncTask.Callback<Integer, Integer>() {
		@Override
		public void onPreExecute() {
			// ProgressBarを表示状態にする
			SettingsDataActivity.this.setSupportProgressBarVisibility(true);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			// Only the first progress value is passed to the window progress bar.
			SettingsDataActivity.this.setSupportProgress(values[0]);
		}

		@Override
		public void onPostExecute(Integer result) {
			// ProgressBarを非表示にする
			SettingsDataActivity.this.setSupportProgressBarVisibility(false);

			// Toastを表示
			final String msg = SettingsDataActivity.this.getString(R.string.message_file_deleted, result);
			// The task's result is inserted into the message_file_deleted format string.
			Toast.makeText(SettingsDataActivity.this, msg, Toast.LENGTH_LONG).show();

			// キャッシュ情報を取得
			final CacheInfoLoader loader = new CacheInfoLoader(SettingsDataActivity.this.mCacheInfoCallback);
			// Reloading the cache info replaces the zero set before deletion with what is actually
			// left on disk.
			loader.execute();
		}
	};

	/** キャッシュ情報取得タスクのCallback */
	private AbstractAsyncTask.Callback<Void, long[]> mCacheInfoCallback = new AbstractAsyncTask.Callback<Void, long[]>() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(long[] result) {
			// result[0] is the file count, cast down to int, and result[1] is the size in bytes,
			// matching what setCacheSize expects.
			SettingsDataActivity.this.setCacheSize((int)result[0], result[1]);
			SettingsDataActivity.this.mAdapter.notifyDataSetChanged();
			SettingsDataActivity.this.getListView().invalidateViews();
		}
	};


	/*************************************************************************************************
	*　Adapter用クラス
	*************************************************************************************************/
	/**
	 * 設定のDataAdapter
	 *
	 */
	private static class SettingsAdapter extends BaseAdapter {
		/** Resource */
		private Resources mR = null;
		/** LayoutInflater */
		private LayoutInflater mInf = null;
		/** 各項目のTitle */
		private String[] mTitle = null;
		/** 各項目のLayoutType */
		private int[] mType = null;
		/** 各項目のKey */
		private String[] mKey = null;

		/** Cacheのファイル数 */
		private int mCacheFileCount = 0;
		/** Cacheのファイルサイズ */
		private long mCacheFileSize = 0L;

		/**
		 * All three arrays must have the same length, because getCount uses the titles while
		 * getView indexes the types and keys by the same position.
		 */
		public SettingsAdapter(Context c) {
			this.mR = c.getResources();
			this.mInf = LayoutInflater.from(c);
			this.mTitle = this.mR.getStringArray(R.array.settings_data);
			this.mType = this.mR.getIntArray(R.array.settings_data_type);
			this.mKey = this.mR.getStringArray(R.array.settings_data_key);
		}

		@Override
		public int getCount() {
			return this.mTitle.length;
		}

		@Override
		public Object getItem(int position) {
			return this.mTitle[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public boolean isEnabled(int position) {
			// Every row is clickable except grouping_menu, which is disabled while
			// PreferenceHolder.SPLIT_ACTIONBAR is true.
			return !this.mKey[position].equals("grouping_menu") || !PreferenceHolder.SPLIT_ACTIONBAR;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, and each row is inflated fresh so rows of different
			// layouts are not mixed.
			View view = null;
			TextView title = null;
			TextView summary = null;
			CheckBox checkbox = null;

			// The type picks the layout and the key picks the content. Only type 2 gives a summary
			// view and only type 3 gives a checkbox, so each key below must be paired with the
			// matching type in the resources. A type outside 1 to 3 leaves title null.
			final String key = this.mKey[position];

			// 種別に応じてViewを作る
			switch (this.mType[position]) {
			// Title のみの場合
			case 1:
				view = this.mInf.inflate(R.layout.simple_list_item_1, parent, false);
				title = (TextView)view.findViewById(android.R.id.text1);
				break;

			// Title & Summary の場合
			case 2:
				view = this.mInf.inflate(R.layout.simple_list_item_2, parent, false);
				title = (TextView)view.findViewById(android.R.id.text1);
				summary = (TextView)view.findViewById(android.R.id.text2);
				break;

			// Title & Checkbox の場合
			case 3:
				view = this.mInf.inflate(R.layout.simple_list_item_checked_1, parent, false);
				title = (TextView)view.findViewById(android.R.id.text1);
				checkbox = (CheckBox)view.findViewById(android.R.id.checkbox);
				break;
			}

			// 共通要素を設定
			title.setText(this.mTitle[position]);

			// 要素ごとの処理
			if(key.equals("clear_cache")) {
				// キャッシュフォルダが空の場合
				if(this.mCacheFileCount == 0 && this.mCacheFileSize == 0L) {
					// The empty message appears only when both the count and the size are zero. If
					// either one is non-zero, the size line is shown instead.
					summary.setText(R.string.message_cache_directory_empty);

				// ファイルが存在する場合
				} else {
					// The count and the formatBytes text, for example 3 and "5.00 KB", fill the
					// message_cache_size_info format.
					summary.setText(this.mR.getString(R.string.message_cache_size_info, this.mCacheFileCount, formatBytes(this.mCacheFileSize)));
				}

			} else if(key.equals("download_directory")) {
				// The folder is read from PreferenceHolder on each redraw, so it shows the value
				// set in onActivityResult.
				summary.setText(PreferenceHolder.DATA_DIR);

			} else if(key.equals("clear_cache_on_exit")) {
				checkbox.setChecked(PreferenceHolder.CLEAR_CACHE_ON_EXIT);

			} else if(key.equals("clear_history_on_exit")) {
				checkbox.setChecked(PreferenceHolder.CLEAR_HISTORY_ON_EXIT);

			} else if(key.equals("create_sub_directory")) {
				checkbox.setChecked(PreferenceHolder.CREATE_SUB_DIRECTORY);
			}

			return view;
		}

		/**
		 * キャッシュ情報を更新する
		 * @param count ファイル数
		 * @param size ファイルサイズ(Byte)
		 */
		private void setCacheSize(int count, long size) {
			// This only stores the values, so the caller must refresh the list for them to appear.
			this.mCacheFileCount = count;
			this.mCacheFileSize = size;
		}
	}
}
