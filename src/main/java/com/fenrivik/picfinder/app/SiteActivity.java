/*
 * Lets the user type or speak a site address, shows saved addresses as a list, and returns the
 * trimmed text to the calling activity. onCreate builds a list backed by QueryAdapter and puts an
 * editor, a done button and, when a speech recognizer exists, a microphone button into the action
 * bar. The done button and the keyboard's Go action both reach goSearch, which writes the text
 * under MainActivity.KEY_QUERY into the launching intent and finishes with RESULT_OK. Tapping a
 * row copies its url into the editor, and a row's delete view removes that entry from the database
 * and reloads the list.
 */
package com.fenrivik.picfinder.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.data.Tables;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;
import com.fenrivik.picfinder.widget.ActionItemButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteActivity extends SherlockActivity implements
		OnClickListener, OnItemClickListener, OnEditorActionListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and before any view is inflated, or the
		// views are built with the manifest theme.
		setTheme(PreferenceHolder.THEME);
		super.onCreate(savedInstanceState);
		
		mListView = new ListView(this);
		
		// The adapter gets this activity as its click listener, so each row's delete view reports
		// back to onClick.
		mAdapter = new QueryAdapter(this, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setScrollingCacheEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		setContentView(mListView);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		// Inflated with no parent because it becomes the action bar's custom view below.
		View view = LayoutInflater.from(this).inflate(R.layout.siteinput, null);
		
		ActionItemButton item = new ActionItemButton(this);
		item.setImageResource(R.drawable.abs__ic_cab_done_holo_dark);
		item.setClickable(true);
		item.setFocusable(true);
		item.setVisibility(View.VISIBLE);
		item.setEnabled(true);
		// A string resource id is reused as the view id, and onClick switches on these same ids,
		// so the two must stay in step.
		item.setId(R.string.menu_search);
		item.setOnClickListener(this);
		ViewGroup layout_item = (ViewGroup) view.findViewById(R.id.layout_site);
		layout_item.addView(item);
		
		/* Show the microphone button only when speech recognition is available */
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),0);
		// An empty list means no installed activity handles the speech intent, so the microphone
		// button is never created and startVoiceRecognitionActivity cannot be reached.
		if (activities.size() != 0) {
			item = new ActionItemButton(this);
			item.setImageResource(R.drawable.ic_device_access_mic_holo_dark);
			item.setClickable(true);
			item.setFocusable(true);
			item.setVisibility(View.VISIBLE);
			item.setEnabled(true);
			item.setId(R.string.menu_mic);
			item.setOnClickListener(this);
			layout_item = (ViewGroup) view.findViewById(R.id.layout_mic);
			layout_item.addView(item);
			// The microphone container is made visible only here, after its button is added.
			layout_item.setVisibility(View.VISIBLE);
		}
		
		mEditor = (EditText) view.findViewById(R.id.text_url);
		
		getSupportActionBar().setCustomView(view);
		
		Intent intent = getIntent();
		// A query passed in by the caller is shown pre-selected, so typing replaces it while Go
		// returns it unchanged.
		final String query = intent.getStringExtra(MainActivity.KEY_QUERY);
		if (query != null) {
			mEditor.setText(query);
			mEditor.selectAll();
		}
		
		mEditor.setOnEditorActionListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled recognition and other request codes skip the editor update but are still
		// passed to super.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			/* Put the best recognition result into the editor */
		    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		    // The first candidate is taken, a trailing space is added, and the whole text is
		    // selected.
		    if (matches.size() > 0) {
		    	mEditor.setText(matches.get(0) + " ");
		    	mEditor.selectAll();
		    }
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		
		// Ids are matched against the values set in onCreate and getView; any other view id falls
		// through and does nothing.
		switch (v.getId()) {
		case R.string.menu_search:
			setQuery();
			break;
		case R.string.menu_mic:
			startVoiceRecognitionActivity();
			break;
		case R.id.delete:
			onDeleteClick(v);
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tables.SiteHistory data = (Tables.SiteHistory) parent.getItemAtPosition(position);
		final String query = data.url;
		mEditor.setText(query);
		mEditor.selectAll();
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false reports that no search was started, so the search key does not open the
		// default search UI here.
		return false;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		boolean result = false;
		
		// Only IME_ACTION_GO submits and returns true to consume the event; every other action
		// returns false so the editor handles it as usual.
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			setQuery();
			result = true;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	private void setQuery() {
		goSearch(mEditor.getText().toString());
	}
	
	private void goSearch(String str) {
		
		/* Trim leading and trailing whitespace, including full-width spaces */
		str = str.replaceAll("^[\\s\u3000]*", "");
		str = str.replaceAll("[\\s\u3000]*$", "");
		
		// The launching intent is reused, so any extras it already carried go back to the caller
		// alongside KEY_QUERY.
		Intent intent = this.getIntent();
		intent.putExtra(MainActivity.KEY_QUERY, str);
		
		setResult(RESULT_OK, intent);
		// setResult must come before finish so the caller receives RESULT_OK with the query.
		finish();
	}
	
	private void startVoiceRecognitionActivity() {
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getText(R.string.app_name));
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());
	    // The request code must match the check in onActivityResult; up to five candidates are
	    // requested in the device's default language.
	    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}
	
	private void onDeleteClick(View v) {
		// The tag is the row position stored by getView on each bind; the item at that position
		// supplies the database id to delete.
		int position = ((Integer)v.getTag()).intValue();
		Tables.SiteHistory data = (Tables.SiteHistory) mListView.getItemAtPosition(position);
		
		DatabaseUtil.getInstance().deleteSiteHistory(data.id);
		
		// The adapter's copy is reloaded from the database before notifyDataSetChanged, otherwise
		// the list would keep showing the deleted row.
		mAdapter.reflesh();
		mAdapter.notifyDataSetChanged();
		mListView.invalidateViews();
	}
	
	/**
	 * Keeps its own list of SiteHistory rows, filled from DatabaseUtil at construction and again
	 * on reflesh, so database changes appear only after reflesh. Being static, it holds the
	 * context and listener explicitly.
	 */
	private static class QueryAdapter extends BaseAdapter {
		
		private ArrayList<Tables.SiteHistory> mQuery = new ArrayList<Tables.SiteHistory>();
		private Context mContext = null;
		private OnClickListener mListener = null;
		
		/*
		 * Constructor
		 */
		public QueryAdapter(Context c, OnClickListener listener) {
			mContext = c;
			mListener = listener;
			mQuery.addAll(DatabaseUtil.getInstance().getSiteHistory());
		}
		
		@Override
		public int getCount() {
			return mQuery.size();
		}

		@Override
		public Object getItem(int position) {
			return mQuery.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id; the database id stays inside the
			// SiteHistory object.
			return position;
		}
		
		public void reflesh() {
			mQuery.clear();
			mQuery.addAll(DatabaseUtil.getInstance().getSiteHistory());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView text = null;
			
			// A recycled convertView keeps the layout it was inflated with, so IS_DARK only
			// matters for newly inflated rows.
			if (view == null) {
				if (PreferenceHolder.IS_DARK) {
					view = LayoutInflater.from(mContext).inflate(
							R.layout.simple_list_item_delete_1_dark, parent, false);
				} else {
					view = LayoutInflater.from(mContext).inflate(
							R.layout.simple_list_item_delete_1_light, parent, false);
				}
			}
			
			text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(mQuery.get(position).url);
			
			/* The row position is kept in the tag for onDeleteClick */
			View delete = view.findViewById(R.id.delete);
			delete.setOnClickListener(mListener);
			// The tag is rewritten on every bind because a recycled row may now show a different
			// position.
			delete.setTag(Integer.valueOf(position));
			delete.setVisibility(View.VISIBLE);

			return view;
		}
	}
	
	/**
	 * Request code for the speech recognizer, checked in onActivityResult.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 10002;
	
	private ListView mListView = null;
	private QueryAdapter mAdapter = null;
	private EditText mEditor = null;
	
}
