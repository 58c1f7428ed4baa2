/*
 * Hosts the search screen. It is a SearcherView with a suggestion list, plus a SearchView placed
 * in the toolbar. Typed text goes through SearchViewListener, which either loads suggestions
 * through SuggestionLoader or shows the search history. Submit and close are posted to the Otto
 * bus as ViewClickEvents for other subscribers to handle. Clicks on suggestions arrive back over
 * the bus and set the query or delete a history entry. A voice recognizer result fills the query
 * when a recognizer activity exists. The SearchView is configured after a short delay once the
 * menu has been prepared.
 */
package com.fenrivik.picfinder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.BaseFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.DrawerIconEvent;
import com.fenrivik.picfinder.common.events.SuggestionLoadEvent;
import com.fenrivik.picfinder.common.events.ToolbarEvent;
import com.fenrivik.picfinder.common.events.ViewClickEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.loader.SuggestionLoader;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.views.SearcherView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearcherFragment extends BaseFragment {
	public static final String TAG = SearcherFragment.class.getName();
	/**
	 * onActivityResult uses this code to pick out the recognizer's reply.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 10002;

	/**
	 * Bound to the looper of the thread that creates the fragment. It is used to defer SearchView
	 * setup.
	 */
	final Handler mHandler = new Handler();
	private SearcherView mSearcherView = null;
	private SearchView mSearchView = null;
	/**
	 * A single instance handles the close, focus-change and query-text callbacks.
	 */
	private SearchViewListener mSearchViewListener = new SearchViewListener();

	public static SearcherFragment newInstance() {
		return new SearcherFragment();
	}

	/**
	 * Asks for up to five free-form results in the device language. voiceRecognitionResult uses
	 * only the first one.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getText(R.string.app_name));
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Makes the suggestion list visible and posts DrawerIconEvent(1). onDestroyView posts the
		// value back as 0.
		RecyclerView view = (RecyclerView) mSearcherView.findViewById(R.id.recycler_suggestion);
		view.setVisibility(View.VISIBLE);
		EventBusHolder.get().post(new DrawerIconEvent(1));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			voiceRecognitionResult(resultCode, data);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_searcher, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Integer.MAX_VALUE lets the expanded search field fill the whole toolbar width.
		mSearchView.setMaxWidth(Integer.MAX_VALUE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSearcherView = (SearcherView) inflater.inflate(R.layout.fragment_search, container, false);
		EventBusHolder.get().register(this);
		return mSearcherView;
	}

	@Override
	public void onDestroyView() {
		EventBusHolder.get().unregister(this);
		super.onDestroyView();
		mSearcherView = null;
		EventBusHolder.get().post(new DrawerIconEvent(0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.action_voice:
				startVoiceRecognitionActivity();
				break;
		}

		// Returns false even after starting voice input, so the item is never reported as
		// consumed.
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_search_main).setVisible(false);
		// Deferred by 250 ms and skipped if onCreateOptionsMenu has not created the SearchView.
		// The listeners are attached after the saved query is set, so that initial text does not
		// trigger a suggestion load.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mSearchView != null) {
					mSearchView.setIconified(false);
					mSearchView.setQuery(SearchSettingsUtils.getQuery(getContext()), false);
					mSearchView.setOnCloseListener(mSearchViewListener);
					mSearchView.setOnQueryTextFocusChangeListener(mSearchViewListener);
					mSearchView.setOnQueryTextListener(mSearchViewListener);
				}
			}
		}, 250);

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		PackageManager pm = getContext().getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// The voice item is hidden when no installed activity can handle the speech recognition
		// intent.
		if (list.size() == 0) {
			menu.findItem(R.id.action_voice).setVisible(false);
		}

		EventBusHolder.get().post(new ToolbarEvent(null, null));
	}

	@Subscribe
	public void onSuggestionLoadEvent(SuggestionLoadEvent event) {
		if (mSearcherView != null) {
			mSearcherView.suggestionLoadSuccess(event);
		}
	}

	@Subscribe
	public void onViewClickEvent(ViewClickEvent event) {
		switch (event.id) {
			case R.id.suggestion_item_select:
				setQuery(event.query, mSearchViewListener);
				break;
			case R.id.suggestion_item_delete:
				mSearcherView.deleteSearchHistory(event.selectedId);
				break;
		}
	}

	/**
	 * Trims the query and appends one space. Example: "  cat" becomes "cat ". If the box already
	 * holds "cat ", setting the same text again is skipped and the listener is called directly, so
	 * the suggestions still reload.
	 */
	public void setQuery(String query, SearchView.OnQueryTextListener listener) {
		if (mSearchView != null) {
			String oldStr = mSearchView.getQuery().toString();
			String newStr = query.trim() + " ";
			if (TextUtils.equals(newStr, oldStr)) {
				listener.onQueryTextChange(newStr);
			} else {
				mSearchView.setQuery(newStr, false);
			}
		}
	}

	/**
	 * The first match gets a trailing space, the same format setQuery uses. The search view is
	 * expanded again on the next loop pass whatever the result code is.
	 */
	public void voiceRecognitionResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				mSearchView.setQuery(matches.get(0) + " ", false);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSearchView.setIconified(false);
			}
		});
	}

	class SearchViewListener implements SearchView.OnQueryTextListener, View.OnFocusChangeListener, SearchView.OnCloseListener {
		@Override
		public boolean onClose() {
			mSearchView.clearFocus();

			ViewClickEvent event = new ViewClickEvent(R.id.search_close_btn);
			EventBusHolder.get().post(event);
			return true;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// When the field loses focus, the view collapses back to its icon.
			if (!hasFocus && mSearchView != null) {
				mSearchView.setIconified(true);
			}
		}

		@Override
		public boolean onQueryTextChange(String query) {
			if (mSearcherView != null && query != null) {
				// strip leading and trailing whitespace, including full-width spaces
				String newQuery = query
						.replaceAll("^[\\s\u3000]*", "")
						.replaceAll("[\\s\u3000]*$", "");
				// Text made only of spaces or U+3000 becomes empty. That cancels any pending
				// suggestion load and shows the search history instead.
				if (newQuery.trim().length() == 0) {
					SuggestionLoader.cancel();
					mSearcherView.loadSearchHistory();
				} else {
					SuggestionLoader.load(newQuery);
				}
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			mSearchView.clearFocus();

			ViewClickEvent event = new ViewClickEvent(R.id.search_go_btn);
			// Trimmed the same way as typed text, which removes the trailing space setQuery adds.
			// The result is posted as a search_go_btn click for a subscriber to run the search.
			event.query = query.replaceAll("^[\\s\u3000]*", "")
					.replaceAll("[\\s\u3000]*$", "");
			EventBusHolder.get().post(event);
			return true;
		}
	}
}
