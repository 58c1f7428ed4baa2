/*
 * Checks ImgDataProvider through a ContentResolver: its suggestion URI keeps one history row per
 * query with the latest time, and a query on its download-task URI returns no cursor.
 */
package com.fenrivik.picfinder.models.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImgDataProviderTest {

	/**
	 * A history row holds the query text and its time in the query and date_time columns.
	 */
	private static ContentValues history(String query, long time) {
		ContentValues values = new ContentValues();
		values.put("query", query);
		values.put("date_time", time);
		return values;
	}

	@Test
	public void searchHistoryKeepsOneRowPerQueryWithTheLatestTime() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// An insert returns the suggestion URI itself, not the URI of a row.
		assertEquals(ImgDataProvider.CONTENT_SUGGESTION_URI,
				resolver.insert(ImgDataProvider.CONTENT_SUGGESTION_URI, history("red circle", 1000L)));
		resolver.insert(ImgDataProvider.CONTENT_SUGGESTION_URI, history("blue square", 1500L));
		// Three inserts leave two rows. The second "red circle" replaces the first one's time, so
		// ordering by date_time desc puts "red circle" at 2000 before "blue square" at 1500.
		resolver.insert(ImgDataProvider.CONTENT_SUGGESTION_URI, history("red circle", 2000L));

		Cursor cursor = resolver.query(ImgDataProvider.CONTENT_SUGGESTION_URI, null, null, null,
				"date_time desc");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("red circle", cursor.getString(cursor.getColumnIndex("query")));
		assertEquals(2000L, cursor.getLong(cursor.getColumnIndex("date_time")));
		cursor.close();
	}

	@Test
	public void queryOnDownloadTaskGivesNoCursor() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		assertNull(resolver.query(ImgDataProvider.CONTENT_DOWNLOAD_TASK_URI, null, null, null, null));
	}
}
