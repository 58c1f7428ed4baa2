/*
 * Inflates the drawer layout, nav_header, inside a plain Activity and clicks its filter views.
 * Each click writes search settings, which the test reads back through createSearchQuery,
 * isDefault and getSafeSearchOn. A second test lays out the drawer and checks that a group's items
 * sit below its header.
 */
package com.fenrivik.picfinder.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerViewTest {

	/**
	 * Clicks the view with the given id, then runs the main looper.
	 */
	private static void tap(View drawer, int id) {
		drawer.findViewById(id).performClick();
		// ButterKnife lets the next click through only after the main loop turns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void filtersChosenInTheDrawerGoIntoTheSearchUrl() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		// The theme is set before inflation so the layout's theme attributes resolve.
		context.setTheme(R.style.AppTheme);
		// attached to a window, as in the app, so that posted work runs
		View drawer = LayoutInflater.from(context).inflate(R.layout.nav_header, null);
		context.setContentView(drawer);
		SearchSettingsUtils.setQuery(context, "red circle");

		tap(drawer, R.id.search_filter_last_update_day);
		tap(drawer, R.id.search_filter_size_large);
		tap(drawer, R.id.search_filter_file_type_png);
		String url = SearchSettingsUtils.createSearchQuery(context);
		// The space in the query is encoded as "+". Day, large and PNG become qdr:d, isz:l and
		// ift:png, joined by commas in one tbs parameter.
		assertTrue(url, url.contains("&q=red+circle"));
		assertTrue(url, url.contains("&tbs=qdr:d,isz:l,ift:png"));
		assertFalse(SearchSettingsUtils.isDefault(context));

		// Safe search starts at STRICT and one tap turns it OFF.
		assertEquals(SearchSettingsUtils.SafeSearch.STRICT, SearchSettingsUtils.getSafeSearchOn(context));
		tap(drawer, R.id.search_filter_safe_search);
		assertEquals(SearchSettingsUtils.SafeSearch.OFF, SearchSettingsUtils.getSafeSearchOn(context));

		// Reset returns every filter to its default, so the URL has no tbs parameter at all.
		tap(drawer, R.id.search_filter_reset);
		assertTrue(SearchSettingsUtils.isDefault(context));
		assertFalse(SearchSettingsUtils.createSearchQuery(context).contains("&tbs="));
	}

	@Test
	public void eachGroupsItemsLieBelowItsHeader() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		context.setTheme(R.style.AppTheme);
		View drawer = LayoutInflater.from(context).inflate(R.layout.nav_header, null);
		// Measured at exactly 480 px wide with unbounded height, then laid out, so heights and
		// edges have real values.
		drawer.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		drawer.layout(0, 0, 480, drawer.getMeasuredHeight());

		// the header carries the group's id once addMenuGroup has renamed it
		View header = drawer.findViewById(R.id.search_filter_size);
		// The items frame is looked up within the header's parent, the group that holds both.
		View items = ((View) header.getParent()).findViewById(R.id.frame_child);
		assertTrue(header.getHeight() > 0);
		assertTrue(items.getTop() >= header.getBottom());
	}
}
