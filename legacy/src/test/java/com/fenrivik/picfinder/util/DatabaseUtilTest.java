package com.fenrivik.picfinder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrivik.picfinder.app.MainApplication;
import com.fenrivik.picfinder.data.Tables.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

	@Test
	public void searchHistoryIsSavedOncePerQueryNewestFirstAndDeleted() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		DatabaseUtil db = DatabaseUtil.getInstance();
		db.addSearchHistory("red circle", 1000L);
		db.addSearchHistory("blue square", 1500L);
		long id = db.addSearchHistory("red circle", 2000L);

		ArrayList<SearchHistory> history = db.getSearchHistory();
		assertEquals(2, history.size());
		assertEquals("red circle", history.get(0).query);
		assertEquals(2000L, history.get(0).dateTime);

		assertEquals(1, db.deleteSearchHistory(id));
		assertEquals("blue square", db.getSearchHistory().get(0).query);
		assertEquals(1, db.deleteSearchHistory());
		assertTrue(db.getSearchHistory().isEmpty());
	}

	@Test
	public void siteHistoryIsSavedOncePerUrlNewestFirstAndDeleted() {
		DatabaseUtil db = DatabaseUtil.getInstance();
		long id = db.addSiteHistory("example.com", 1000L);
		db.addSiteHistory("example.org", 1500L);
		db.addSiteHistory("example.com", 2000L);
		assertEquals(2, db.getSiteHistory().size());
		assertEquals("example.com", db.getSiteHistory().get(0).url);
		assertEquals(0, db.deleteSiteHistory(id));
		assertEquals(1, db.deleteSiteHistory(db.getSiteHistory().get(0).id));
		assertEquals("example.org", db.getSiteHistory().get(0).url);
	}
}
