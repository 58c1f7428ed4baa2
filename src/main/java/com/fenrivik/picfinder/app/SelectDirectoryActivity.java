/*
 * Lets the user browse external storage for a writable folder and returns its absolute path. The
 * starting path arrives under KEY_BASE_DIRECTORY and is held in mDirectory, which is also saved
 * and restored across rotation. update() refills mList, which the adapter shares by reference,
 * with the existing writable subfolders of mDirectory, then refreshes the list, the path label and
 * the menu. Tapping a row, going up, or creating a folder through InputDirectoryActivity each
 * changes mDirectory and calls update(). The accept action sends mDirectory back under the same
 * KEY_BASE_DIRECTORY key.
 */
package com.fenrivik.picfinder.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;
import com.fenrivik.picfinder.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * ダウンロードディレクトリ選択Activity
 *
 */
public class SelectDirectoryActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	//****************************************************
	//  定数
	//****************************************************
	/** StartActivity 時にベースとなるディレクトリ *INPUT* */
	public static final String KEY_BASE_DIRECTORY = SelectDirectoryActivity.class.getName() + ".key.base.directory";

	/** フォルダ名入力画面起動時のREQUEST_CODE */
	private static final int REQUEST_CODE_INPUT_DIRECTORY= 3001;

	/** rootディレクトリ */
	private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

	//****************************************************
	//  メンバ変数
	//****************************************************
	/** 現在のディレクトリ */
	private String mDirectory = null;
	/** ディレクトリ一覧(ListView) */
	private ListView mListView = null;
	/** ListView Data */
	private ArrayList<String> mList = new ArrayList<String>();
	/** ListView Adapter */
	private DirectoryAdapter mAdapter = null;
	/** 現在のディレクトリ(Text) */
	private TextView mPath = null;


	/**
	 * The launching Intent must carry extras, because getExtras() is dereferenced with no null
	 * check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 親の処理
		this.setTheme(PreferenceHolder.THEME);
		super.onCreate(savedInstanceState);

		// Layout設定
		this.setContentView(R.layout.select_directory);

		// INTENTの取得
		this.mDirectory = this.getIntent().getExtras().getString(KEY_BASE_DIRECTORY);

		// 回転対応
		if(savedInstanceState != null) {
			// After a rotation, the folder the user had navigated to replaces the start folder
			// from the Intent.
			this.mDirectory = savedInstanceState.getString(KEY_BASE_DIRECTORY);
		}

		// 要素の取得
		this.mPath = (TextView)this.findViewById(android.R.id.text1);
		this.mPath.setText(this.mDirectory);
		this.mListView = (ListView)this.findViewById(R.id.list);
		// The adapter gets this same ArrayList instance, so update() only needs to change mList's
		// contents and notify. Assigning a new list to mList would leave the adapter showing the
		// old one.
		this.mAdapter = new DirectoryAdapter(this.mList, this);
		this.mListView.setAdapter(this.mAdapter);

		// リスナを登録
		this.mListView.setOnItemClickListener(this);

		// 表示を更新
		this.update();
	}

	/**
	 * 現在のディレクトリを保存する
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 値を保存
		outState.putString(KEY_BASE_DIRECTORY, this.mDirectory);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// キャンセルの場合は何もしない
		if(resultCode!=RESULT_OK) {
			// Any result other than OK, such as backing out of the input screen, leaves the
			// current folder unchanged.
			return;
		}

		// 要求を振り分け
		switch(requestCode) {
			// ディレクトリ作成画面から戻った場合
			case REQUEST_CODE_INPUT_DIRECTORY:
				// フォルダ名を取得
				final String name = data.getStringExtra(InputDirectoryActivity.KEY_DIRECTORY);

				// 作成しようとしたフォルダ名が未入力の場合
				if(StringUtil.isEmpty(name)) {
					// When no name was entered there is nothing to create and the view stays as it
					// is.
					return;
				}

				// フォルダ名が不正の場合など、例外が発生する可能性がある
				try {
					// The new folder is created inside the folder currently shown. mkdir creates
					// only that one level and returns false if the folder already exists or cannot
					// be made.
					final File f = new File(this.mDirectory, name);

					// 正しくフォルダが作成された場合
					if(f.mkdir()) {
						// On success the screen moves into the new folder, so accepting right away
						// selects it.
						this.mDirectory = f.getAbsolutePath();
						this.update();

					// フォルダが作成されなかった場合(失敗メッセージを表示)
					} else {
						Toast.makeText(this, R.string.message_create_folder_failed, Toast.LENGTH_SHORT).show();
					}

				// 例外が発生した場合(失敗メッセージを表示)
				} catch(Exception e) {
					// Any exception thrown while building or creating the folder shows the same
					// failure message as a false mkdir.
					Toast.makeText(this, R.string.message_create_folder_failed, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Each item id reuses the string resource id of its title, which is why onOptionsItemSelected
	 * switches on R.string values.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 一つ上の階層へ
		MenuItem goup = menu.add(0, R.string.menu_up, 0, R.string.menu_up);
		goup.setIcon(R.drawable.textfield_disabled_focused_holo_dark);
		goup.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// 新しいフォルダを作る
		MenuItem make = menu.add(0, R.string.menu_make_directory, 0, R.string.menu_make_directory);
		make.setIcon(R.drawable.ic_content_new_holo_dark);
		make.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// 確定
		MenuItem apply = menu.add(0, R.string.menu_apply, 0, R.string.menu_apply);
		apply.setIcon(R.drawable.ic_navigation_accept_holo_dark);
		apply.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem goup = menu.findItem(R.string.menu_up);

		final File c = new File(this.mDirectory);
		final File p = c.getParentFile();
		// Up is offered only when the parent passes the same checks that goUp applies. For
		// example, at the filesystem root getParentFile() returns null, so the item is disabled.
		if(p == null || !p.exists() || !p.isDirectory() || !p.canWrite()) {
			// The icon and title are cleared as well as the item being disabled, so the slot shows
			// nothing rather than a greyed icon.
			goup.setIcon(null);
			goup.setTitle(null);
			goup.setEnabled(false);

		} else {
			goup.setIcon(R.drawable.textfield_disabled_focused_holo_dark);
			goup.setTitle(R.string.menu_up);
			goup.setEnabled(true);
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 事前処理
		final int id = item.getItemId();

		// 各ボタンの処理
		switch(id) {
		// 上のフォルダへ
		case R.string.menu_up:
			this.goUp();
			break;

		// ホームディレクトリ
		case R.string.menu_home:
			this.home();
			break;

		// フォルダを新しく作る
		case R.string.menu_make_directory:
			this.makeDir();
			break;

		// 選択完了
		case R.string.menu_apply:
			this.apply();
			break;
		}

		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index mList directly, which matches the adapter's rows because both read the
		// same list.
		final String name = this.mList.get(position);
		final File f = new File(this.mDirectory, name);
		// The folder is checked again at tap time because it may have been removed or lost write
		// access since the list was built. A row that fails the check is ignored.
		if(!f.exists() || !f.isDirectory() || !f.canWrite()) {
			return;
		}

		// 正常の場合
		this.mDirectory = f.getAbsolutePath();
		this.update();
	}

	/**
	 * フォルダ一覧を更新する
	 */
	private void update() {
		// ディレクトリが存在しない場合は、更新しない
		final File dir = new File(this.mDirectory);
		// If the folder no longer exists, the old entries and path label are kept, but the list
		// and menu are still refreshed below.
		if(dir.exists()) {
			this.mPath.setText(this.mDirectory);

			// 表示するリストをクリア
			this.mList.clear();

			// ディレクトリ一覧を取得(読み取れない場合はnull)
			final File[] l = dir.listFiles();
			if(l != null) {
				// Entries keep the order that listFiles returns and are not sorted.
				for(File f : l) {
					// ディレクトリのみ処理
					// 管理者権限など、書き込みを行う上で支障になる場合は無視
					if(!f.exists() || !f.isDirectory() || !f.canWrite()) {
						// Plain files and folders that cannot be written are skipped, so every
						// listed row can be entered.
						continue;
					}

					// ListViewのリストに追加
					this.mList.add(f.getName());
				}
			}
		}

		// 画面表示を更新
		this.mAdapter.notifyDataSetChanged();
		this.mListView.invalidate();
		// Rebuilding the options menu runs onPrepareOptionsMenu again, which decides whether up is
		// available for the new folder.
		this.invalidateOptionsMenu();
	}


	/**
	 * 親階層のフォルダにとぶ
	 */
	private void goUp() {
		final File c = new File(this.mDirectory);
		final File p = c.getParentFile();
		if(p == null || !p.exists() || !p.isDirectory() || !p.canWrite()) {
			return;
		}

		// 正常の場合
		this.mDirectory = p.getAbsolutePath();
		this.update();
	}

	/**
	 * フォルダを新しく作る
	 */
	private void makeDir() {
		final Intent intent = new Intent(this, InputDirectoryActivity.class);
		// The entered name comes back in onActivityResult under REQUEST_CODE_INPUT_DIRECTORY.
		this.startActivityForResult(intent, REQUEST_CODE_INPUT_DIRECTORY);
	}

	/**
	 * ルートフォルダにとぶ
	 */
	private void home() {
		// ROOT_DIR is the external storage root path, read once when the class is loaded.
		this.mDirectory = ROOT_DIR;
		this.update();
	}


	/**
	 * 選択完了
	 */
	private void apply() {
		// The launching Intent is reused as the result, and KEY_BASE_DIRECTORY now holds the
		// chosen folder instead of the start folder. Callers read the answer with the same key
		// they sent.
		final Intent intent = this.getIntent();
		intent.putExtra(KEY_BASE_DIRECTORY, this.mDirectory);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}




	/***********************************************************************************************
	*　内部クラス
	***********************************************************************************************/
	/**
	 * ListViewのAdapter(内部クラス)
	 */
	private static class DirectoryAdapter extends BaseAdapter {
		/** 表示データのArrayList */
		private ArrayList<String> mList = null;
		/** 親のActivity(LayoutInflaterを取得するために使用) */
		private Activity mAct = null;

		/**
		 * コンストラクタ
		 * @param list 表示データのArrayList
		 * @param act 親のActivity(LayoutInflaterを取得するために使用)
		 */
		public DirectoryAdapter(ArrayList<String> list, Activity act) {
			super();

			this.mList = list;
			this.mAct = act;
		}

		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// All rows share one layout, so a recycled view is reused and only its text is
			// replaced.
			if(convertView == null) {
				view = LayoutInflater.from(this.mAct).inflate(R.layout.directory_list_item, parent, false);
			} else {
				view = convertView;
			}

			final TextView text = (TextView)view.findViewById(android.R.id.text1);
			text.setText(this.mList.get(position));

			return view;
		}
	}
}
