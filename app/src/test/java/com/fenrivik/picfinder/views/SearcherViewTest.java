/*
 * Adds two search-history rows through the provider, inflates fragment_search as a SearcherView
 * and lays it out so its suggestion list binds rows. The test then clicks a row and its clear
 * button, checks the ViewClickEvents posted on the shared bus, and deletes one row through
 * deleteSearchHistory.
 */
package com.fenrivik.picfinder.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ViewClickEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.provider.ImgDataProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearcherViewTest {
	/**
	 * Filled by the bus while the test is registered.
	 */
	private final List<ViewClickEvent> mEvents = new ArrayList<>();

	@Subscribe
	public void onViewClick(ViewClickEvent event) {
		mEvents.add(event);
	}

	@Test
	public void historyRowsArePickedAndDeleted() {
		Context context = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		for (String query : new String[] {"blue square", "red circle"}) {
			ContentValues values = new ContentValues();
			values.put("query", query);
			values.put("date_time", System.currentTimeMillis() + mEvents.size());
			context.getContentResolver().insert(ImgDataProvider.CONTENT_SUGGESTION_URI, values);
		}
		SearcherView view = (SearcherView) LayoutInflater.from(context).inflate(R.layout.fragment_search, null);
		// An exact 480x800 measure and layout make the RecyclerView create its row views, so
		// getChildAt(0) has a row to click.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_suggestion);
		assertEquals(2, list.getAdapter().getItemCount());

		EventBusHolder.get().register(this);
		try {
			View first = list.getChildAt(0);
			String query = ((TextView) first.findViewById(R.id.text)).getText().toString();
			// A click on the row posts a select event carrying the row's query text; a click on
			// its clear button posts a delete event. Both arrive, in that order, once the looper
			// runs.
			first.performClick();
			first.findViewById(R.id.clear).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, mEvents.size());
			assertEquals(R.id.suggestion_item_select, mEvents.get(0).id);
			assertEquals(query, mEvents.get(0).query);
			assertEquals(R.id.suggestion_item_delete, mEvents.get(1).id);

			// The delete event's selectedId identifies the row, so the list drops from 2 rows to
			// 1.
			view.deleteSearchHistory(mEvents.get(1).selectedId);
			assertEquals(1, list.getAdapter().getItemCount());
		} finally {
			EventBusHolder.get().unregister(this);
		}
	}
}
