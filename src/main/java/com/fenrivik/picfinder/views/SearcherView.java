/*
 * Shows a list of search queries in a RecyclerView: on inflation it loads saved search history
 * from the content provider, newest first, and SuggestionAdapter draws each entry with a clear
 * button. suggestionLoadSuccess swaps in suggestion strings, which carry no id or date and so show
 * no clear button. Taps post delayed ViewClickEvents on the event bus and change nothing here;
 * deleteSearchHistory removes one row by id and reloads the list.
 */
package com.fenrivik.picfinder.views;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.SuggestionLoadEvent;
import com.fenrivik.picfinder.common.events.ViewClickEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.provider.ImgDataProvider;
import com.fenrivik.picfinder.models.provider.Tables;

import java.util.ArrayList;
import java.util.List;

public class SearcherView extends RelativeLayout {
    
    private RecyclerView mRecyclerView = null;
    private AppCompatEditText mEditText = null;
    private SuggestionAdapter mAdapter = null;

    public SearcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_suggestion);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getResources()));
        mAdapter = new SuggestionAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        // History is loaded right away, so the list is filled as soon as the view is inflated.
        loadSearchHistory();
    }

    public void loadSearchHistory() {
        // Reads every saved row sorted by date_time, newest first; column indexes are looked up
        // once, before the loop.
        Cursor c = getContext().getContentResolver().query(ImgDataProvider.CONTENT_SUGGESTION_URI, null, null, null, "date_time desc");
        List<Tables.SearchHistory> list = new ArrayList<>(c.getCount());
        try {
            int idCol = c.getColumnIndex("_id");
            int dtCol = c.getColumnIndex("date_time");
            int qCol = c.getColumnIndex("query");
            while (c.moveToNext()) {
                Tables.SearchHistory history = new Tables.SearchHistory();
                history.id = c.getLong(idCol);
                history.dateTime = c.getLong(dtCol);
                history.query = c.getString(qCol);
                list.add(history);
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            c.close();
        }
        // Replaces whatever the list showed before, including suggestions.
        mAdapter.setDataList(list);
    }

    public void suggestionLoadSuccess(SuggestionLoadEvent event) {
        List<Tables.SearchHistory> list = new ArrayList<>(event.suggestions.size());
        for (String suggestion : event.suggestions) {
            Tables.SearchHistory history = new Tables.SearchHistory();
            // Html.fromHtml strips markup and decodes entities, so only plain text is shown; id
            // and dateTime stay 0.
            history.query = Html.fromHtml(suggestion).toString();
            list.add(history);
        }
        mAdapter.setDataList(list);
    }

    public void deleteSearchHistory(long selectedId) {
        Uri uri = ImgDataProvider.CONTENT_SUGGESTION_URI;
        String selection = "_id=?";
        // The id is passed as a selection argument instead of being written into the selection
        // string.
        String[] args = { String.valueOf(selectedId) };
        getContext().getContentResolver().delete(uri, selection, args);
        // Reloads so the deleted row disappears from the list.
        loadSearchHistory();
    }

    private static class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView text = null;
            ImageView clear = null;

            public ViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.text);
                clear = (ImageView) itemView.findViewById(R.id.clear);
            }
        }

        private Context mContext = null;
        private LayoutInflater mInf = null;
        /**
         * setDataList copies into this list, so later changes to the caller's list don't show
         * here.
         */
        private List<Tables.SearchHistory> mList = new ArrayList<>();

        public SuggestionAdapter(Context context) {
            mContext = context;
            mInf = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInf.inflate(R.layout.suggestion_list_item_dark, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Tables.SearchHistory item = mList.get(position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewClickEvent evt = new ViewClickEvent(R.id.suggestion_item_select);
                    evt.query = item.query;
                    // The query travels in the event; nothing is searched from this adapter.
                    EventBusHolder.get().postDelayed(evt);
                }
            });

            holder.clear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewClickEvent evt = new ViewClickEvent(R.id.suggestion_item_delete);
                    // Carries the row id in the form deleteSearchHistory takes.
                    evt.selectedId = item.id;
                    EventBusHolder.get().postDelayed(evt);
                }
            });

            // Entries built from suggestions keep dateTime 0, so their clear button is hidden; a
            // saved row whose date_time is 0 would hide it too.
            if (item.dateTime == 0) {
                holder.clear.setVisibility(View.GONE);
            } else {
                holder.clear.setVisibility(View.VISIBLE);
            }

            holder.text.setText(item.query);
        }

        public void setDataList(List<Tables.SearchHistory> list) {
            // Clears and refills the same list, then redraws every row.
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
