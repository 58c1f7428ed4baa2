/*
 * Lets the user type or speak a search query and returns it, trimmed, to the caller under
 * KEY_QUERY with RESULT_OK. A list under the action-bar search box shows stored search history
 * while the box is blank and autocomplete suggestions while it has text. QueryAdapter switches
 * between the two modes, and only history rows show a delete button. Text changes reach
 * afterTextChanged, which starts, replaces or cancels the autocomplete task, and that task's
 * callback refills the adapter. Tapping a row copies it into the box, and the search button or the
 * keyboard's search action finishes with the result.
 */
package com.fenrivik.picfinder.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.data.Tables;
import com.fenrivik.picfinder.tasks.AbstractAsyncTask;
import com.fenrivik.picfinder.tasks.GoogleAutoCompleteTask;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;
import com.fenrivik.picfinder.widget.ActionItemButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is searching a activity.
 * 
 * 
 */
public class SearchActivity extends SherlockActivity implements
    TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
    TextView.OnEditorActionListener {

    /** request code for voice recognition. */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 0x2712;

    /**
     * query adapter.
     * 
     * 
     */
    private static class QueryAdapter extends BaseAdapter {

        /** is autocomplete mode */
        private boolean mIsAutoComplete = false;

        /** query data */
        private ArrayList<Tables.SearchHistory> mQuery = new ArrayList<Tables.SearchHistory>();

        /** context */
        private Context mContext = null;

        /** on click listener */
        private View.OnClickListener mListener = null;

        /**
         * constructor.
         * 
         * @param c context
         * @param listener on click listener
         */
        public QueryAdapter(final Context c,
            final View.OnClickListener listener) {
            mContext = c;
            mListener = listener;
            // The history is loaded at construction, so the list is filled before any text is
            // typed.
            mQuery.addAll(DatabaseUtil.getInstance().getSearchHistory());
            mIsAutoComplete = false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return mQuery.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(final int position) {
            return mQuery.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(final int position) {
            // Item ids are row positions, not database ids; the stored id stays inside each
            // SearchHistory item.
            return position;
        }

        /**
         * reload the search history.
         */
        public void reflesh() {
            // The list is cleared before reloading, so repeated calls never duplicate rows.
            // Reloading also switches back to history mode, which shows the delete buttons again.
            mQuery.clear();
            mQuery.addAll(DatabaseUtil.getInstance().getSearchHistory());
            mIsAutoComplete = false;
        }

        /**
         * show autocomplete suggestions.
         * 
         * @param complete suggestions
         */
        public void update(final ArrayList<String> complete) {
            mQuery.clear();
            // Each suggestion is passed through Html.fromHtml and kept as plain text, so markup or
            // entities in it are not shown literally in the row.
            for (final String query : complete) {
                final Tables.SearchHistory data = new Tables.SearchHistory();
                data.query = Html.fromHtml(query).toString();
                mQuery.add(data);
            }
            mIsAutoComplete = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(final int position, final View convertView,
            final ViewGroup parent) {
            // Rows are recycled through convertView; the dark or light layout is chosen only when
            // a new row is inflated.
            View ret = convertView;
            if (ret == null) {
                if (PreferenceHolder.IS_DARK) {
                    ret =
                        LayoutInflater
                            .from(mContext)
                            .inflate(
                                R.layout.simple_list_item_delete_1_dark,
                                parent, false);
                } else {
                    ret =
                        LayoutInflater
                            .from(mContext)
                            .inflate(
                                R.layout.simple_list_item_delete_1_light,
                                parent, false);
                }
            }

            final TextView text = (TextView)ret.findViewById(android.R.id.text1);
            text.setText(mQuery.get(position).query);
            final View delete = ret.findViewById(R.id.delete);
            delete.setOnClickListener(mListener);
            // The row position is stored on the delete view so the shared click listener can tell
            // which row to remove. It is set on every bind because recycled rows change position.
            delete.setTag(Integer.valueOf(position));
            // Suggestion rows hide the delete button; only history rows offer it.
            if (mIsAutoComplete) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
            return ret;
        }
    }

    /** listview */
    private ListView mListView = null;

    /** query adapter */
    private QueryAdapter mAdapter = null;

    /** query editor */
    private EditText mEditor = null;

    /** googleautocomplete callback */
    private AbstractAsyncTask.Callback<Void, ArrayList<String>> mAutoCompleteCallback =
        new AbstractAsyncTask.Callback<Void, ArrayList<String>>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPreExecute() {

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void
                onProgressUpdate(final Void... values) {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPostExecute(final ArrayList<String> result) {
                // Clearing the task field lets afterTextChanged start a fresh request even for the
                // same query.
                mAutoCompleteTask = null;
                // A finished lookup switches the list to suggestion mode, replacing any history
                // shown.
                mAdapter.update(result);
                mAdapter.notifyDataSetChanged();
                mListView.invalidateViews();
            }
        };

    /** google autocomplete task */
    private GoogleAutoCompleteTask mAutoCompleteTask = null;

    /** load trends callback */
    private AbstractAsyncTask.Callback<Void, ArrayList<String>> mLoadTrendsCallback =
        new AbstractAsyncTask.Callback<Void, ArrayList<String>>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPreExecute() {

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void
                onProgressUpdate(final Void... values) {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPostExecute(final ArrayList<String> result) {
                mAdapter.update(result);
                mAdapter.notifyDataSetChanged();
                mListView.invalidateViews();
            }
        };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect for this window.
        setTheme(PreferenceHolder.THEME);
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        // The activity itself is the adapter's click listener, so taps on delete buttons reach
        // onClick.
        mAdapter = new QueryAdapter(this, this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setScrollingCacheEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        setContentView(mListView);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        final View custom =
            LayoutInflater.from(this).inflate(R.layout.searchbox, null);
        // The search button's id is a string resource id, which onClick uses to tell it apart from
        // the delete and mic buttons.
        final ActionItemButton search = new ActionItemButton(this);
        if (PreferenceHolder.IS_DARK) {
            search.setImageResource(R.drawable.ic_action_search_holo_dark);
        } else {
            search.setImageResource(R.drawable.ic_action_search_holo_light);
        }
        search.setClickable(true);
        search.setFocusable(true);
        search.setVisibility(View.VISIBLE);
        search.setEnabled(true);
        search.setId(R.string.menu_search);
        search.setOnClickListener(this);
        final ViewGroup actionitem =
            (ViewGroup)custom.findViewById(R.id.layout_search);
        actionitem.addView(search);

        final PackageManager pm = getPackageManager();
        final Intent intent =
            new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The mic button is added only when some activity can handle speech recognition; otherwise
        // its layout keeps the visibility set in the layout file.
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() != 0) {
            final ActionItemButton mic = new ActionItemButton(this);
            if (PreferenceHolder.IS_DARK) {
                mic.setImageResource(R.drawable.ic_device_access_mic_holo_dark);
            } else {
                mic.setImageResource(R.drawable.ic_device_access_mic_holo_light);
            }
            mic.setClickable(true);
            mic.setFocusable(true);
            mic.setVisibility(View.VISIBLE);
            mic.setEnabled(true);
            mic.setId(R.string.menu_mic);
            mic.setOnClickListener(this);
            final ViewGroup layoutmic =
                (ViewGroup)custom.findViewById(R.id.layout_mic);
            layoutmic.addView(mic);
            layoutmic.setVisibility(View.VISIBLE);
        }

        mEditor = (EditText)custom.findViewById(R.id.text_query);

        getSupportActionBar().setCustomView(custom);

        // A query passed in by the caller is put in the box with a trailing space and selected.
        final String query = getIntent().getStringExtra(MainActivity.KEY_QUERY);
        if (query != null) {
            mEditor.setText(query + " ");
            mEditor.selectAll();
        }

        // The listeners are attached after the prefill, so setting the initial text does not start
        // an autocomplete request.
        mEditor.setOnEditorActionListener(this);
        mEditor.addTextChangedListener(this);
        mEditor.requestFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
        // Only results for the voice request with RESULT_OK are used, and the first match fills
        // the box. Setting that text fires afterTextChanged, which fetches suggestions for the
        // spoken query.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
            && resultCode == RESULT_OK) {
            final ArrayList<String> matches =
                data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches.size() > 0) {
                mEditor.setText(matches.get(0) + " ");
                mEditor.selectAll();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View v) {
        // One listener serves three kinds of view, told apart by view id: history delete buttons,
        // the search button and the mic button.
        switch (v.getId()) {
        case R.id.delete:
            onDeleteClick(v);
            break;
        case R.string.menu_search:
            setQuery();
            break;
        case R.string.menu_mic:
            startVoiceRecognitionActivity();
            break;
        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId,
        final KeyEvent event) {
        // Only the keyboard's search action is consumed; other actions return false so their
        // default handling goes on.
        boolean ret = false;
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
            setQuery();
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
        final int count, final int after) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start,
        final int before, final int count) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(final Editable s) {
        // Leading and trailing whitespace, including the full-width space U+3000, is stripped
        // before deciding what to do. For example, "  cat" followed by U+3000 becomes "cat".
        final String query =
            s.toString().replaceAll("^[\\s\u3000]*", "").replaceAll("[\\s\u3000]*$", "");
        if (query.length() > 0) {
            // A request starts when none is pending or when the pending task's query differs from
            // the trimmed text; the task itself is given the untrimmed text.
            if (mAutoCompleteTask == null
                || !mAutoCompleteTask.getQuery().equals(query)) {
                updateSuggestion(s.toString());
            }
        } else {
            // A blank box cancels any pending lookup and puts stored history back in the list.
            if (mAutoCompleteTask != null) {
                mAutoCompleteTask.cancel(true);
                mAutoCompleteTask = null;
            }
            mAdapter.reflesh();
            mAdapter.notifyDataSetChanged();
            mListView.invalidateViews();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the system search dialog from opening over this screen.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
        final int position, final long id) {
        final Tables.SearchHistory data =
            (Tables.SearchHistory)parent.getItemAtPosition(position);
        final String query = data.query;
        // Picking a row only fills the box, and the user still has to confirm the search; the text
        // change also fetches suggestions for it.
        mEditor.setText(query + " ");
        mEditor.selectAll();
    }

    /**
     * start loading autocomplete suggestions.
     * 
     * @param query query
     */
    private void updateSuggestion(final String query) {
        // The pending request is cancelled, so no older result can arrive after a newer one.
        if (mAutoCompleteTask != null) {
            mAutoCompleteTask.cancel(true);
        }
        // The new task is kept so that later text changes and its result callback can compare
        // against it or clear it.
        mAutoCompleteTask = new GoogleAutoCompleteTask(query, mAutoCompleteCallback);
        mAutoCompleteTask.execute();
    }

    /**
     * search with the editor's text.
     */
    private void setQuery() {
        goSearch(mEditor.getText().toString());
    }

    /**
     * search.
     * 
     * @param query query
     */
    private void goSearch(final String query) {
        // The same trimming as in afterTextChanged is applied, so a blank box returns an empty
        // string with RESULT_OK.
        final String value =
            query.replaceAll("^[\\s\u3000]*", "").replaceAll("[\\s\u3000]*$", "");
        // The result is the launching intent with KEY_QUERY set, replacing any query it carried
        // in.
        final Intent intent = getIntent();
        intent.putExtra(MainActivity.KEY_QUERY, value);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * start voice recognition.
     */
    private void startVoiceRecognitionActivity() {
        // The request asks for free-form speech in the device's default language, at most 5
        // results, with the app name as the prompt.
        final Intent intent =
            new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
            .getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getText(R.string.app_name));
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault()
            .getLanguage());
        // The reply arrives in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * delete data.
     * 
     * @param view view
     */
    private void onDeleteClick(final View view) {
        // The tag set in getView gives the row position, which maps back to the SearchHistory item
        // whose id is deleted.
        final int position = (Integer)view.getTag();
        final Tables.SearchHistory data =
            (Tables.SearchHistory)mListView.getItemAtPosition(position);
        DatabaseUtil.getInstance().deleteSearchHistory(data.id);
        // The history is reloaded from the database, so the deleted row disappears and the
        // remaining rows get new positions.
        mAdapter.reflesh();
        mAdapter.notifyDataSetChanged();
        mListView.invalidateViews();
    }
}
