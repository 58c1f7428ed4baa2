package com.fenrivik.picfinder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.util.DatabaseUtil;
import com.fenrivik.picfinder.util.PreferenceHolder;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.SearchServer;
import start.Start;

/**
 * The older app's jobs, from its start, driven as the start drives it, against the search
 * stand-in over a folder made here.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyAppTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final Start mHost = new Start();

	private void image(String site, String name, int w, int h) throws Exception {
		File dir = new File(mFolder.getRoot(), site);
		dir.mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", new File(dir, name));
	}

	@Before
	public void start() throws Exception {
		image("a.example", "red-circle.png", 1200, 900);
		image("a.example", "blue-circle.png", 300, 300);
		image("b.example", "red-square.png", 100, 100);
		SearchServer.start(mFolder.getRoot());
		mHost.prepare();
	}

	private AdapterView<?> grid() {
		return (AdapterView<?>) mHost.find("grid");
	}

	private void search(String query) throws Exception {
		mHost.step("tap menu_search");
		mHost.step("type text_query " + query);
		mHost.step("submit text_query");
		for (int i = 0; i < 50 && com.fenrivik.picfinder.tasks.GoogleImageSearchTask.isRunning(); i++) {
			mHost.settle(100);
		}
		mHost.settle(600);
	}

	@Test
	public void startShowsTheSearchAndSettingsButtonsAndAnEmptyGrid() throws Exception {
		mHost.step("start");
		assertTrue(mHost.top() instanceof MainActivity);
		assertNotNull(mHost.find("menu_search"));
		assertNotNull(mHost.find("menu_settings"));
		assertEquals(0, grid().getCount());
	}

	@Test
	public void theSearchScreenSuggestsTakesVoiceAndSearchesWithTheAdShown() throws Exception {
		mHost.step("start");
		mHost.step("tap menu_search");
		mHost.step("type text_query re");
		mHost.settle(600);
		assertEquals(3, ((AdapterView<?>) mHost.find("ListView")).getCount());
		mHost.step("tap menu_mic");
		assertNotNull(mHost.mPending);
		mHost.step("answer ok text=red_circle");
		assertEquals("red circle ", ((TextView) mHost.find("text_query")).getText().toString());
		mHost.step("submit text_query");
		mHost.settle(1500);
		assertTrue(mHost.top() instanceof MainActivity);
		assertEquals(1, grid().getCount());
		assertNotNull(mHost.find("Ad"));

		// the query is kept, and its row can be deleted; a request that the next text replaces,
		// or that a clear ends, shows nothing
		mHost.step("tap menu_search");
		TextView query = (TextView) mHost.find("text_query");
		query.setText("re");
		query.setText("blue");
		query.setText("");
		mHost.settle(1000);
		assertEquals(1, ((AdapterView<?>) mHost.find("ListView")).getCount());
		mHost.step("tap delete");
		assertEquals(0, ((AdapterView<?>) mHost.find("ListView")).getCount());
		assertTrue(DatabaseUtil.getInstance().getSearchHistory().isEmpty());
	}

	@Test
	public void anEmptyQueryOrAFailedSearchFindsNothing() throws Exception {
		mHost.step("start");
		search(" ");
		assertEquals(0, grid().getCount());
		SearchServer.stop();
		search("red");
		assertEquals(0, grid().getCount());
		assertEquals(mHost.top().getString(R.string.message_network_error), ShadowToast.getTextOfLatestToast());
		SearchServer.start(mFolder.getRoot());
	}

	@Test
	public void theSettingsModeAndTheSiteFilterGoIntoTheNextSearch() throws Exception {
		mHost.step("start");
		search("red");
		assertEquals(2, grid().getCount());
		mHost.step("tap menu_settings");
		mHost.step("mode size_large");
		mHost.settle(1500);
		assertEquals(1, grid().getCount());

		mHost.step("tap menu_settings");
		mHost.step("mode type_animated");
		mHost.step("tap menu_settings");
		mHost.step("mode settings_reset");
		mHost.step("tap menu_settings");
		mHost.step("mode other_site_or_domain");
		assertTrue(mHost.top() instanceof SiteActivity);
		mHost.step("type text_url b.example");
		mHost.step("submit text_url");
		mHost.settle(1500);
		assertEquals(1, grid().getCount());
		assertEquals(1, DatabaseUtil.getInstance().getSiteHistory().size());
	}

	@Test
	public void aSearchOnReturnIsNotMixedWithTheStoredResultsReloaded() throws Exception {
		mHost.step("start");
		search("red");
		MainActivity main = (MainActivity) mHost.top();
		mHost.step("tap menu_search");
		// as on a phone: the covered app stops, and starts again before it gets the query
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		inst.callActivityOnStop(main);
		mHost.settle(100);
		inst.callActivityOnRestart(main);
		inst.callActivityOnStart(main);
		Thread.sleep(300);
		shadowOf(main).receiveResult(new Intent(main, SearchActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(MainActivity.KEY_QUERY, "circle"));
		mHost.step("back");
		mHost.settle(1500);
		assertEquals(2, grid().getCount());
		assertEquals("blue circle", ((ImageData) grid().getItemAtPosition(0)).title);
	}

	@Test
	public void aTappedImageOpensThePagerItsInfoAndItsSimilarImages() throws Exception {
		mHost.step("start");
		search("circle");
		mHost.step("item grid 0");
		assertTrue(mHost.top() instanceof PagerActivity);
		mHost.settle(1000);
		mHost.step("swipe pager");
		mHost.step("swipe pager right");
		mHost.step("menu menu_info");
		assertTrue(mHost.top() instanceof InfoActivity);
		assertEquals("ImageWidth", ((TextView) mHost.find("text_tag")).getText().toString());
		mHost.step("back");
		mHost.step("menu menu_similar_image");
		mHost.settle(1500);
		assertTrue(mHost.top() instanceof MainActivity);
		// the images that share a word with the blue circle
		assertEquals(2, grid().getCount());
	}

	@Test
	public void selectedImagesAreDownloadedByTheService() throws Exception {
		mHost.step("start");
		search("circle");
		mHost.step("longitem grid 0");
		mHost.step("item grid 1");
		mHost.step("mode menu_download");
		mHost.settle(2000);
		String[] saved = new File(PreferenceHolder.DATA_DIR, "circle").list();
		assertEquals(2, saved.length);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void theLookAndDataSettingsAreKeptAndUsed() throws Exception {
		mHost.step("start .app.SettingsLnFActivity");
		mHost.step("item list 2");
		mHost.step("item ListView 1");
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(mHost.top()).getInt("scroll_direction", 0));
		mHost.step("start");
		assertEquals("IHGridView", mHost.find("grid").getClass().getSimpleName());

		mHost.step("start .app.SettingsDataActivity");
		mHost.step("item list 1");
		assertFalse(PreferenceHolder.CREATE_SUB_DIRECTORY);
		mHost.step("item list 0");
		assertTrue(mHost.top() instanceof SelectDirectoryActivity);
		// a folder that can't be made says so
		mHost.step("menu menu_make_directory");
		mHost.step("type text_directory a/b/c");
		mHost.step("submit text_directory");
		assertEquals(mHost.top().getString(R.string.message_create_folder_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceLeavesAndClearsTheCache() throws Exception {
		mHost.step("start");
		search("circle");
		File cache = new File(PreferenceHolder.CACHE_DIR);
		assertTrue(cache.list().length > 1);
		mHost.step("back");
		assertFalse(mHost.top().isFinishing());
		mHost.step("back");
		assertTrue(mHost.top().isFinishing());
		// the cache goes with the app, as the setting says by default
		mHost.settle(1000);
		assertEquals(Arrays.asList(".nomedia"), Arrays.asList(cache.list()));
	}
}
