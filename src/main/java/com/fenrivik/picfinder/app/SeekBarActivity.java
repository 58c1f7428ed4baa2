/*
 * Shows a dialog-themed screen where the user picks an integer between a minimum and a maximum
 * passed in the launching Intent, and returns that integer to the caller. onCreate reads the title
 * resource id and the range from the extras, then builds a ListView with two rows: the adapter
 * puts a SeekBar in the first row and OK/Cancel buttons in the second. The activity listens to
 * both rows. Each SeekBar move updates mCurrentValue and shows it in one reused Toast, and OK
 * returns that value under KEY_RESULT_VALUE.
 */
package com.fenrivik.picfinder.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;

/**
 * Each extra key is prefixed with this class's fully qualified name, which keeps this screen's
 * extras apart from other keys in the same Intent.
 */
public class SeekBarActivity extends SherlockActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/** タイトルリソースID のKEY */
	public static final String KEY_TITLE = SeekBarActivity.class.getName() + ".key.title.id";
	/** 最小値 のKEY */
	public static final String KEY_MIN_VALUE = SeekBarActivity.class.getName() + ".key.min.value";
	/** 最大値 のKEY */
	public static final String KEY_MAX_VALUE = SeekBarActivity.class.getName() + ".key.max.value";
	/** 既定値 のKEY */
	public static final String KEY_DEFAULT_VALUE = SeekBarActivity.class.getName() + ".key.default.value";

	/** 結果値 のKEY */
	public static final String KEY_RESULT_VALUE = SeekBarActivity.class.getName() + ".key.result.value";
	/** 結果取得のKEY */
	public static final String RESULT_ID = SeekBarActivity.class.getName() + ".result.id";

	/** ListView */
	private ListView mListView = null;
	/** ListView のアダプタ */
	private DialogListAdapter mAdapter = null;

	/** ダイアログのタイトル */
	private String mTitle = null;
	/** 最小値 */
	private int mMinValue = 0;
	/** 最大値 */
	private int mMaxValue = 0;
	/** 既定値 */
	private int mDefaultValue = 0;
	/** 現在の値 */
	private int mCurrentValue = 0;

	/** ステータス表示Toast */
	private Toast mToast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog theme has to be set before super.onCreate so the window is created with it.
		this.setTheme(PreferenceHolder.DIALOG_THEME);
		super.onCreate(savedInstanceState);

		// パラメータ取得
		final Intent intent = this.getIntent();
		final Resources r = this.getResources();
		// The title extra has no usable fallback, because its default of 0 goes straight into
		// getString. Callers must always supply a valid string resource id.
		this.mTitle = r.getString(intent.getIntExtra(KEY_TITLE, 0));
		this.mMinValue = intent.getIntExtra(KEY_MIN_VALUE, 0);
		this.mMaxValue = intent.getIntExtra(KEY_MAX_VALUE, 0);
		this.mDefaultValue = intent.getIntExtra(KEY_DEFAULT_VALUE, 0);
		// The current value starts at the default, so pressing OK without moving the bar returns
		// the default value.
		this.mCurrentValue = intent.getIntExtra(KEY_DEFAULT_VALUE, 0);
		this.setTitle(this.mTitle);

		// ListView
		this.mListView = new ListView(this);
		// The activity is passed twice, once as the click listener for both buttons and once as
		// the SeekBar change listener.
		this.mAdapter = new DialogListAdapter(this, this.mMinValue, this.mMaxValue, this.mDefaultValue, this, this);
		this.mListView.setAdapter(this.mAdapter);
		this.setContentView(this.mListView);

		// Toast
		this.mToast = Toast.makeText(this, null, Toast.LENGTH_LONG);
		// The Toast is created once and reused, so fast progress changes update a single Toast
		// instead of queueing new ones. It is centred and offset by -200 on the y axis.
		this.mToast.setGravity(Gravity.CENTER, 0, -200);
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids from the adapter's second row are handled, and any other view id
		// is ignored.
		switch(v.getId()) {
		case R.id.button_cancel:
			// The activity finishes without calling setResult, so the caller receives
			// RESULT_CANCELED and no value. The Toast is cancelled so it does not stay visible
			// after the dialog closes.
			this.finish();
			this.mToast.cancel();
			break;

		case R.id.button_ok:
			// The launching Intent is reused as the result, so the caller gets back its own extras
			// plus KEY_RESULT_VALUE.
			final Intent intent = this.getIntent();
			intent.putExtra(KEY_RESULT_VALUE, this.mCurrentValue);
			this.setResult(RESULT_OK, intent);
			this.finish();
			this.mToast.cancel();
			break;
		}
	}

	@Override
	public boolean onSearchRequested() {
		// 検索を抑制
		return false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress runs from 0 to max - min, and adding the minimum maps it back to the real
		// value. For example, with min 10 and max 50, progress 0 gives 10 and progress 40 gives
		// 50.
		this.mCurrentValue = this.mMinValue + progress;
		this.mToast.setText(String.valueOf(this.mCurrentValue));
		this.mToast.show();
	}


	/***********************************************************************************************
	*　内部クラス
	***********************************************************************************************/
	/** ListView 用 Adapter */
	private static class DialogListAdapter extends BaseAdapter {
		/** Context */
		private Context mContext = null;
		/** SeekBarの最小値 */
		private int mMinValue = 0;
		/** SeekBarの最大値 */
		private int mMaxValue = 0;
		/** SeekBarの既定値 */
		private int mDefaultValue = 0;
		/** OKボタン、Cancelボタンにセットするクリックリスナ */
		private View.OnClickListener mClickListener = null;
		/** SeekBarにセットする変更リスナ */
		private SeekBar.OnSeekBarChangeListener mSeekbarListener = null;

		/**
		 * コンストラクタ
		 * @param c Context
		 * @param minvalue SeekBarの最小値
		 * @param maxvalue SeekBarの最大値
		 * @param defaultvalue SeekBarの既定値
		 * @param listener OKボタン、CancelボタンにセットするOnClickListener
		 * @param seekListener SeekBarにセットするOnSeekBarChangeListener
		 */
		public DialogListAdapter(Context c, int minvalue, int maxvalue, int defaultvalue, View.OnClickListener listener, SeekBar.OnSeekBarChangeListener seekListener) {
			super();
			this.mContext = c;
			this.mMinValue = minvalue;
			this.mMaxValue = maxvalue;
			this.mDefaultValue = defaultvalue;
			this.mClickListener = listener;
			this.mSeekbarListener = seekListener;
		}

		@Override
		public int getCount() {
			// The row count is fixed at two, so getView is only asked for position 0 (the SeekBar)
			// and position 1 (the buttons).
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if(position == 0) {
				// A new row is inflated on every call and convertView is never reused, because the
				// two rows use different layouts.
				view = LayoutInflater.from(this.mContext).inflate(R.layout.simple_list_item_seek_1, parent, false);
				final SeekBar seek = (SeekBar)view.findViewById(R.id.seekbar);
				// A SeekBar always starts at 0, so the range is shifted down by the minimum. With
				// min 10, max 50 and default 20, the bar gets max 40 and progress 10.
				seek.setMax(this.mMaxValue - this.mMinValue);
				seek.setProgress(this.mDefaultValue - this.mMinValue);
				// The listener is attached after setProgress, so setting the initial position does
				// not call onProgressChanged or show a Toast.
				seek.setOnSeekBarChangeListener(this.mSeekbarListener);

			} else if(position == 1) {
				view = LayoutInflater.from(this.mContext).inflate(R.layout.simple_list_item_ok_cancel_dark, parent, false);
				view.findViewById(R.id.button_cancel).setOnClickListener(this.mClickListener);
				view.findViewById(R.id.button_ok).setOnClickListener(this.mClickListener);
			}

			return view;
		}
	}
}
