/*
 * Shows a titled list of radio rows from a string array resource and marks the row at the given
 * default index. A tap returns that row's position under RESULT_ID with RESULT_OK, then finishes.
 * Callers pass the title and array resource ids and the default index as int extras.
 */
package com.fenrivik.picfinder.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.PreferenceHolder;

public class SingleChoiceActivity extends SherlockActivity
        implements OnItemClickListener {
	
	/**
	 * Extra keys carry the class name as a prefix so they cannot clash with other extras on the
	 * same intent.
	 */
	public static final String KEY_TITLE =
	        SingleChoiceActivity.class.getName() + ".key.title.id";
	
	public static final String KEY_TITLES_ARRAY_ID =
	        SingleChoiceActivity.class.getName() + ".key.titles.array.id";
	
	public static final String KEY_DEFAULT_VALUE =
	        SingleChoiceActivity.class.getName() + ".key.default.value";
	
	public static final String RESULT_ID =
	        SingleChoiceActivity.class.getName() + ".result.id";
	
	private String mTitle = null;
	private String[] mTitles = null;
	private int mDefaultValue = 0;
	private ListView mListView = null;
	private DialogListAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(PreferenceHolder.DIALOG_THEME);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Resources r = getResources();
		
		// Callers must supply both resource ids; there is no fallback title or list.
		mTitle = r.getString(intent.getIntExtra(KEY_TITLE, 0));
		mTitles = r.getStringArray(intent.getIntExtra(KEY_TITLES_ARRAY_ID, 0));
		mDefaultValue = intent.getIntExtra(KEY_DEFAULT_VALUE, 0);
		
		setTitle(mTitle);
		
		mListView = new ListView(this);
		mAdapter = new DialogListAdapter(mTitles, mDefaultValue, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		setContentView(mListView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The launching intent is reused as the reply, so its own extras travel back along with
		// RESULT_ID.
		Intent data = getIntent();
		data.putExtra(RESULT_ID, position);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 *  static inner class for adapter
	 */
	private static class DialogListAdapter extends BaseAdapter {
		
		private String[] mTitles = null;
		private Context mContext = null;
		private int mDefaultValue = 0;
		
		public DialogListAdapter(String[] title, int defaultValue, Context context) {
			mTitles = title;
			mDefaultValue = defaultValue;
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the radio state is set explicitly on both branches below;
			// otherwise a recycled row would keep its old check.
			View view = convertView;
			
			if(view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.simple_list_item_radio_1, parent, false);
			}
			
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			RadioButton r = (RadioButton)view.findViewById(android.R.id.checkbox);
			
			tv.setText(mTitles[position]);
			
			// Only the preselected default is ever checked; a tap finishes the screen instead of
			// moving the check.
			if(position == mDefaultValue) {
				r.setChecked(true);
			} else {
				r.setChecked(false);
			}
			
			return view;
		}
	}
}
