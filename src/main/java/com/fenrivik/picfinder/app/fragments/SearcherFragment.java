/*
 * Runs a search screen through the SearchView that the host activity's action bar holds as its
 * custom view. Typed text is stripped of leading and trailing spaces, including full-width ones.
 * Empty text cancels suggestion loading and shows search history; other text asks SuggestionLoader
 * for suggestions, and their results come back as SuggestionLoadEvent over the Otto bus.
 * Submitting or closing the SearchView posts a ViewClickEvent, and tapping or deleting a
 * suggestion comes back here the same way. The fragment registers on the bus in onCreateView and
 * unregisters in onDestroyView, and a voice menu item can fill the query from speech recognition.
 */
package com.fenrivik.picfinder.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.BaseFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.fenrivik.picfinder.utils.ActivityUtil;
import com.fenrivik.picfinder.utils.AnalyticsHelper;
import com.fenrivik.picfinder.views.SearcherView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearcherFragment extends BaseFragment {

    public static final String TAG = SearcherFragment.class.getSimpleName();

    /**
     * Runs the delayed SearchView setup after onActivityCreated and the re-expansion after a voice
     * result.
     */
    final Handler mHandler = new Handler();

    private SearcherView mSearcherView = null;

    private SearchView mSearchView = null;

    private SearchViewListener mSearchViewListener = new SearchViewListener();

    /**
     * onActivityResult matches this code to route the recognizer's reply to
     * voiceRecognitionResult.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 10002;

    public static SearcherFragment newInstance() {
        return new SearcherFragment();
    }

    public SearcherFragment() {}

    /**
     * A single instance fills all three listener roles on the SearchView and is attached only once
     * the delayed setup in onActivityCreated runs.
     */
    class SearchViewListener implements View.OnFocusChangeListener,
            SearchView.OnCloseListener,
            SearchView.OnQueryTextListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When the query field loses focus, the SearchView collapses back to its icon.
            if (!hasFocus && mSearchView != null) {
                mSearchView.setIconified(true);
            }
        }

        @Override
        public boolean onClose() {
            if (mSearchView != null) {
                mSearchView.clearFocus();
            }
            // The close is published as a click on search_close_btn. This fragment's own
            // onViewClickEvent ignores that id, so only other subscribers react to it.
            ViewClickEvent event = new ViewClickEvent(R.id.search_close_btn);
            EventBusHolder.get().post(event);

            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (mSearchView != null) {
                mSearchView.clearFocus();
            }
            ViewClickEvent event = new ViewClickEvent(R.id.search_go_btn);

            String fixedQuery = query.replaceAll("^[\\s　]*", "");
            fixedQuery = fixedQuery.replaceAll("[\\s　]*$", "");

            event.query = fixedQuery;
            EventBusHolder.get().post(event);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearcherView != null && newText != null) {
                String fixedQuery = newText.replaceAll("^[\\s　]*", "");
                fixedQuery = fixedQuery.replaceAll("[\\s　]*$", "");

                // The extra trim() also catches characters that trim() removes but the patterns
                // above do not match, so input made only of such characters counts as empty.
                if (fixedQuery.trim().length() == 0) {
                    SuggestionLoader.cancel();
                    mSearcherView.loadSearchHistory();

                } else {
                    // A non-empty query starts a suggestion load. The results arrive later through
                    // onSuggestionLoadEvent, not through a return value.
                    SuggestionLoader.load(getContext(), fixedQuery);
                }
            }
            return true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSearcherView = (SearcherView) inflater.inflate(R.layout.fragment_search, container, false);

        EventBusHolder.get().register(this);

        return mSearcherView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        RecyclerView recycler = (RecyclerView) mSearcherView.findViewById(R.id.recycler_suggestion);
        recycler.setVisibility(View.VISIBLE);

        // Requires the host to be an AppCompatActivity whose support action bar has a SearchView
        // as its custom view. Otherwise the cast fails.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mSearchView = (SearchView) actionBar.getCustomView();

        // Setup runs 250 ms later, so the null check covers a view destroyed in the meantime.
        // Until then, no listeners are attached, and typing triggers no suggestion loads.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearchView != null) {
                    mSearchView.setIconified(false);
                    mSearchView.setQueryHint(mSearcherView.getContext().getString(R.string.search_menu_title));
                    mSearchView.setMaxWidth(Integer.MAX_VALUE);

                    // The second argument, false, only fills in the saved query without submitting
                    // it. The query listener is attached afterward, so this text triggers no
                    // suggestion load.
                    mSearchView.setQuery(SearchSettingsUtils.getQuery(getContext()), false);
                    mSearchView.setOnCloseListener(mSearchViewListener);
                    mSearchView.setOnQueryTextFocusChangeListener(mSearchViewListener);
                    mSearchView.setOnQueryTextListener(mSearchViewListener);
                }
            }
        }, 250);

        // Posts DrawerIconEvent(1) while this screen is shown; onDestroyView posts
        // DrawerIconEvent(0) when it goes away.
        EventBusHolder.get().post(new DrawerIconEvent(1));
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops bus events from reaching the fields that are cleared below.
        EventBusHolder.get().unregister(this);

        super.onDestroyView();

        mSearchView.clearFocus();
        mSearchView = null;

        mSearcherView = null;

        EventBusHolder.get().post(new DrawerIconEvent(0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case VOICE_RECOGNITION_REQUEST_CODE:
                voiceRecognitionResult(resultCode, data);
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searcher_dark, menu);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_search_main).setVisible(false);
        menu.findItem(R.id.action_apps_rate).setVisible(false);
        menu.findItem(R.id.action_apps_more).setVisible(false);
        menu.findItem(R.id.action_apps_license).setVisible(false);

        // Check to see if a recognition activity is present
        PackageManager pm = getContext().getPackageManager();
        // If no activity can handle the speech intent, the voice item is hidden.
        // startVoiceRecognitionActivity can then only be reached when a recognizer is installed.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            menu.findItem(R.id.action_voice).setVisible(false);
        }

        if (!ActivityUtil.hasImagePicker(getContext())) {
            menu.findItem(R.id.action_image).setVisible(false);
        }

        EventBusHolder.get().post(new ToolbarEvent(null, null));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item except voice, so the activity or other fragments can handle
        // those.
        boolean ret = false;

        switch (item.getItemId()) {
            case R.id.action_voice:
                AnalyticsHelper.sendEvent("voice", null);

                startVoiceRecognitionActivity();
                ret = true;
                break;
        }

        return ret;
    }

    @Subscribe
    public void onViewClickEvent(ViewClickEvent event) {

        switch (event.id) {
            case R.id.suggestion_item_select:
                // The listener is passed in so that setQuery can trigger a reload itself when the
                // text does not change.
                this.setQuery(event.query, mSearchViewListener);
                break;

            case R.id.suggestion_item_delete:
                // selectedId comes from the event and identifies which history entry the
                // SearcherView removes.
                mSearcherView.deleteSearchHistory(event.selectedId);
                break;
        }
    }


    @Subscribe
    public void onSuggestionLoadEvent(SuggestionLoadEvent event) {
        // Suggestions can arrive asynchronously, so they are applied only while the view still
        // exists.
        if (mSearcherView != null) {
            mSearcherView.suggestionLoadSuccess(event);
        }
    }

    /**
     * Writes the trimmed query plus one trailing space, so " cat " becomes "cat ". If the field
     * already holds "cat ", setQuery would fire no text change, so onQueryTextChange is called
     * directly. It strips the space and reloads suggestions for "cat".
     */
    public void setQuery(String query, SearchView.OnQueryTextListener listener) {
        if (mSearchView != null) {
            String current  = mSearchView.getQuery().toString();
            String changeText = query.trim() + " ";

            if (TextUtils.equals(changeText, current)) {
                listener.onQueryTextChange(changeText);

            } else {
                mSearchView.setQuery(changeText, false);
            }
        }
    }


    /**
     * Handle the action of the button being clicked
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The calling package is taken from this class's Java package name.
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getText(R.string.app_name));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to five candidates are requested, but voiceRecognitionResult uses only the first,
        // which is the recognizer's top match.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        // Passes only the language code of the default locale, such as "en", without a country.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());

        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    public void voiceRecognitionResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if(words.size() > 0) {
                if (mSearchView != null) {
                    // The recognized text gets the same trailing space as setQuery and is not
                    // submitted. The attached query listener then loads suggestions for it.
                    mSearchView.setQuery(words.get(0) + " ", false);
                }
            }
        }

        // The SearchView is expanded again whether recognition succeeded or was cancelled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSearchView != null) {
                    mSearchView.setIconified(false);
                }
            }
        });

    }

}
