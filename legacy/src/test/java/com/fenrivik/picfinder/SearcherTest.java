/*
 * Checks the URLs that the older app's Searcher builds: createUrl combines the query with the
 * safe-search, period, size, site and paging settings, a similar-image id replaces the filters,
 * and initialize clears the query and site but keeps the filters.
 */
package com.fenrivik.picfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearcherTest {

	@Test
	public void urlCarriesQuerySettingsSiteAndPaging() {
		// Each setting is set explicitly after initialize, so the URL starts from known values
		// whatever the preferences held before.
		Searcher searcher = Searcher.create(RuntimeEnvironment.getApplication());
		searcher.initialize();
		searcher.setSafeSearch(R.string.safe_search_strict);
		searcher.setPeriod(R.string.last_update_any);
		searcher.setSize(R.string.size_any);
		searcher.setQuery("red circle");
		// A setter returns true when the value changes and false when it is already set, as the
		// second setSize(size_large) shows.
		assertTrue(searcher.setPeriod(R.string.last_update_week));
		assertTrue(searcher.setSize(R.string.size_large));
		assertFalse(searcher.setSize(R.string.size_large));
		searcher.setSite("example.com");
		// A count of 21 appears as start=21 in the URL.
		searcher.addCount(21);
		assertEquals("https://www.google.com/search?tbm=isch&q=red+circle&hl=en&safe=active"
				+ "&as_sitesearch=example.com&tbs=qdr:w,isz:l&start=21&ijn=0&site=imghp", searcher.createUrl());

		// a similar-image search replaces the filters and starts from the first page
		searcher.setSimilarImageId("ABC");
		assertEquals("https://www.google.com/search?tbm=isch&q=red+circle&hl=en&safe=active"
				+ "&as_sitesearch=example.com&tbs=simg:CAEABC&site=imghp", searcher.createUrl());

		// the filters are kept in the preferences, the query and site are not
		searcher.initialize();
		assertEquals("https://www.google.com/search?tbm=isch&hl=en&safe=active&tbs=qdr:w,isz:l&site=imghp",
				searcher.createUrl());
	}
}
