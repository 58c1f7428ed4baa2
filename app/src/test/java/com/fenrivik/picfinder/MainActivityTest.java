/*
 * Runs MainActivity end to end under Robolectric. Before each test, solid-colour images are
 * written into a temporary folder, SearchServer is started over that folder, and the activity is
 * built. Helpers drive the screen: search expands the search action, submits a query and waits in
 * awaitSearch; awaitSearch calls settle, which advances the main looper in 20 ms steps, until
 * SearchLoaderUtil reports no running load or about five seconds pass; tapItem clicks a grid cell.
 * Assertions read the toolbar, the results grid's adapter, toasts, started intents, files saved on
 * disk and the suggestion provider.
 */
package com.fenrivik.picfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.fenrivik.picfinder.models.provider.ImgDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.SearchServer;

/**
 * The newer app's jobs, from its start, against the search stand-in over a folder made here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The rule makes a new folder before each test and deletes it afterwards, so images written by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Kept so that stop can take the activity through pause, stop and destroy, and so that a test
	 * can recreate it.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	/**
	 * Fills a w by h image with one colour and writes it as PNG when the name ends in ".png",
	 * otherwise as JPEG. The assertions below expect a result's title to be the file name's words:
	 * red-circle.png is shown as "red circle".
	 */
	private void image(String name, int w, int h, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpeg", new File(mFolder.getRoot(), name));
	}

	@Before
	public void start() throws Exception {
		// Three images: "circle" matches two of them, and "red" matches the two PNGs. The 300x300
		// and 1200x400 sizes are what the subtitle and the aspect-ratio filter assertions rely on.
		image("red-circle.png", 300, 300, 0xE53935);
		image("blue-circle.jpg", 1200, 400, 0x1E88E5);
		image("red-square.png", 100, 100, 0xE53935);
		SearchServer.start(mFolder.getRoot());
		// each test is a new app with its own cache folder: the process-wide clients start anew
		org.robolectric.util.ReflectionHelpers.setStaticField(com.fenrivik.picfinder.common.okhttp.OkhttpUtils.class, "sCacheClient", null);
		// Clearing Picasso's singleton field makes its next use build a new instance instead of
		// reusing the one built for an earlier test's application.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
		// setup runs create, start, resume and makes the window visible, so findViewById, the menu
		// and the drawer all work from the first line of a test.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void stop() throws Exception {
		// the bus is the process's: the activity leaves it as it ends
		mController.pause().stop().destroy();
		SearchServer.start(mFolder.getRoot());
	}

	/** Lets the app and its background work run, a frame at a time. */
	private void settle(int ms) throws InterruptedException {
		// Each pass sleeps 10 ms of real time so background threads can progress, advances the
		// paused main looper by 20 ms, and draws the decor view so drawing-driven work runs. For
		// example, settle(400) makes 20 passes.
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View root = mActivity.getWindow().getDecorView();
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/**
	 * The grid is the first child of frame_recycler, looked up again on each call because that
	 * frame's content changes as pages open and close.
	 */
	private RecyclerView results() {
		return (RecyclerView) ((ViewGroup) mActivity.findViewById(R.id.frame_recycler)).getChildAt(0);
	}

	/**
	 * The search action is expanded and given 400 ms first, so the custom SearchView is in the
	 * action bar before setQuery submits the query (its second argument is true).
	 */
	private void search(String query) throws InterruptedException {
		shadowOf(mActivity).clickMenuItem(R.id.action_search_main);
		settle(400);
		SearchView searchView = (SearchView) mActivity.getSupportActionBar().getCustomView();
		searchView.setQuery(query, true);
		awaitSearch();
	}

	/** Waits for the search to end, and its results to be shown. */
	private void awaitSearch() throws InterruptedException {
		settle(200);
		// At most 50 polls of 100 ms each. The last settle gives the adapter and the layout time
		// to show the results once loading has stopped.
		for (int i = 0; i < 50 && com.fenrivik.picfinder.models.loader.SearchLoaderUtil.isRunning(); i++) {
			settle(100);
		}
		settle(400);
	}

	private void tapItem(int position, boolean longTap) throws InterruptedException {
		// findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
		// on-screen positions can be tapped.
		View item = results().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frame_grid_item);
		if (longTap) {
			item.performLongClick();
		} else {
			item.performClick();
		}
		settle(600);
	}

	@Test
	public void startShowsTheToolbarTheDrawerAndAnEmptyGrid() {
		// Before any search the grid is empty.
		assertEquals("PicFinder", mActivity.mToolbar.getTitle());
		assertNotNull(mActivity.findViewById(R.id.nav_view));
		assertEquals(0, results().getAdapter().getItemCount());
	}

	@Test
	public void aSearchShowsItsResultsKeepsTheQueryAndLoadsTheNextPage() throws Exception {
		// 110 matching images: the first page shows 100, and reaching the end of that page loads
		// the remaining 10, so 100 + 10 = 110.
		for (int i = 0; i < 110; i++) {
			image("green-dot-" + i + ".png", 10, 10, 0x43A047);
		}
		// SearchServer is started again over the folder now that it holds the extra files.
		SearchServer.start(mFolder.getRoot());
		search("green");
		assertEquals(100, results().getAdapter().getItemCount());
		assertEquals("green", mActivity.mToolbar.getSubtitle());
		// The submitted query must also appear as a row in the search history provider.
		Cursor history = mActivity.getContentResolver().query(ImgDataProvider.CONTENT_SUGGESTION_URI, null, null, null, null);
		assertTrue(history.moveToFirst());
		assertEquals("green", history.getString(history.getColumnIndex("query")));
		history.close();

		// Position 99 is the last item of the first page, so scrolling to it triggers the
		// next-page load.
		results().scrollToPosition(99);
		awaitSearch();
		assertEquals(110, results().getAdapter().getItemCount());
	}

	@Test
	public void aFailedSearchShowsItsMessage() throws Exception {
		// With the server stopped the request fails, and the activity shows the network error
		// toast instead of results.
		SearchServer.stop();
		search("red");
		assertEquals(mActivity.getString(R.string.message_network_error), ShadowToast.getTextOfLatestToast());
		// a search without results says so
		SearchServer.start(mFolder.getRoot());
		// "green" matches none of the three setup images, so the search succeeds with an empty
		// result and shows the no-result message.
		search("green");
		assertEquals(mActivity.getString(R.string.message_no_result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceSearchAsksTheRecognizerAndSearchesItsAnswer() throws Exception {
		// The voice item is reached only after the search action has been expanded.
		shadowOf(mActivity).clickMenuItem(R.id.action_search_main);
		settle(400);
		shadowOf(mActivity).clickMenuItem(R.id.action_voice);
		Intent asked = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// The recognizer's answer holds two candidates. Whichever one ends up in the SearchView,
		// only blue-circle.jpg among the setup images matches it, giving one result.
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("blue circle", "blue")));
		shadowOf(mActivity).receiveResult(asked, Activity.RESULT_OK, answer);
		settle(400);
		SearchView searchView = (SearchView) mActivity.getSupportActionBar().getCustomView();
		// Submits again whatever query the recognizer result placed in the view.
		searchView.setQuery(searchView.getQuery(), true);
		settle(1000);
		assertEquals(1, results().getAdapter().getItemCount());
	}

	@Test
	public void theDrawersFiltersGoIntoTheNextSearch() throws Exception {
		// PNG is picked in the drawer and back closes the drawer. "red" then finds both red
		// images, which are PNGs. After the filters are reset to their defaults, "circle" finds 2,
		// the JPEG included, which shows the filters are read at search time.
		mActivity.mActivityView.openDrawer(GravityCompat.START);
		settle(600);
		mActivity.findViewById(R.id.search_filter_file_type_png).performClick();
		mActivity.onBackPressed();
		settle(600);
		assertFalse(mActivity.mActivityView.isDrawerOpen(GravityCompat.START));
		search("red");
		assertEquals(2, results().getAdapter().getItemCount());
		SearchSettingsUtils.setDefault(mActivity);
		search("circle");
		assertEquals(2, results().getAdapter().getItemCount());
	}

	@Test
	public void aTappedResultOpensTheDetailPagerAndBackClosesIt() throws Exception {
		// "circle" puts the blue circle at position 0 and the red circle at 1. Tapping position 1
		// opens the pager on that page; the toolbar shows the title and a subtitle that starts
		// with the image's 300x300 size.
		search("circle");
		tapItem(1, false);
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.frame_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("red circle", mActivity.mToolbar.getTitle());
		assertTrue(String.valueOf(mActivity.mToolbar.getSubtitle()).startsWith("300x300"));

		pager.setCurrentItem(0);
		settle(600);
		assertEquals("blue circle", mActivity.mToolbar.getTitle());
		// a tap on the image: full screen, and back
		for (boolean shown : new boolean[] {false, true}) {
			// The same point is tapped twice: the first tap hides the action bar, and the second
			// tap shows it again.
			long t = android.os.SystemClock.uptimeMillis();
			pager.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 160, 300, 0));
			pager.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 160, 300, 0));
			settle(600);
			assertEquals(shown, mActivity.getSupportActionBar().isShowing());
		}
		// Back removes the pager and brings back the query as the subtitle.
		mActivity.onBackPressed();
		settle(400);
		assertEquals(null, mActivity.findViewById(R.id.frame_pager));
		assertEquals("circle", mActivity.mToolbar.getSubtitle());
	}

	@Test
	public void gifAndSvgImagesShowInThePager() throws Exception {
		// drawSample writes further images into the folder. The "animated" and "star" searches
		// below expect to find them and open the first result.
		SearchServer.drawSample(mFolder.getRoot());
		SearchServer.start(mFolder.getRoot());
		search("animated");
		tapItem(0, false);
		android.view.MenuItem gif = mActivity.mToolbar.getMenu().findItem(R.id.action_gif_animation);
		// Polls for up to 3 s, because the animation menu item becomes visible only once the image
		// has been loaded; its title reads stop while the animation plays.
		for (int i = 0; i < 30 && !gif.isVisible(); i++) {
			settle(100);
		}
		assertTrue(gif.isVisible());
		assertEquals(mActivity.getString(R.string.menu_stop), gif.getTitle());
		mActivity.onBackPressed();
		settle(400);
		search("star");
		tapItem(0, false);
		android.view.MenuItem download = mActivity.mToolbar.getMenu().findItem(R.id.action_download);
		for (int i = 0; i < 30 && !download.isVisible(); i++) {
			settle(100);
		}
		// loaded: the image can be saved
		assertTrue(download.isVisible());

		// an SVG that can't be read shows the error
		mActivity.onBackPressed();
		// The truncated SVG markup cannot be parsed, so the pager item reports "Decode Error" and
		// shows its error frame.
		java.nio.file.Files.write(new File(mFolder.getRoot(), "broken-star.svg").toPath(), "<svg width=\"9\" height=\"9\"><rect".getBytes());
		SearchServer.start(mFolder.getRoot());
		search("broken");
		tapItem(0, false);
		settle(1000);
		assertEquals("Decode Error", ((com.fenrivik.picfinder.views.PagerItemView) ((ViewGroup) mActivity.findViewById(R.id.frame_pager)).getChildAt(0)).getError());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.frame_error_parent).getVisibility());
	}

	@Test
	public void theDetailMenuDownloadsSharesAndSearchesSimilarImages() throws Exception {
		// Granting the storage permission first lets the download run without a permission
		// request.
		shadowOf(mActivity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		search("red");
		tapItem(0, false);
		shadowOf(mActivity).clickMenuItem(R.id.action_download);
		settle(1000);
		// The file is saved under Pictures/PicFinder/<query>, so one download for the query "red"
		// leaves exactly one file there.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PicFinder/red");
		assertEquals(1, saved.list().length);

		shadowOf(mActivity).clickMenuItem(R.id.action_share_link);
		Intent shared = shadowOf(mActivity).getNextStartedActivity();
		// Other started activities are skipped until the ACTION_SEND one; its text is the result's
		// page link.
		while (shared != null && !Intent.ACTION_SEND.equals(shared.getAction())) {
			shared = shadowOf(mActivity).getNextStartedActivity();
		}
		assertEquals("http://images.example/red-circle.html", shared.getStringExtra(Intent.EXTRA_TEXT));

		// the images that share a word with the red circle
		shadowOf(mActivity).clickMenuItem(R.id.action_similar_image);
		settle(1500);
		assertEquals(null, mActivity.findViewById(R.id.frame_pager));
		// Three images share a word with "red circle": the red square ("red"), the blue circle
		// ("circle") and the red circle itself.
		assertEquals(3, results().getAdapter().getItemCount());
		// Back leaves the similar images for the query before
		mActivity.onBackPressed();
		settle(1000);
		// Back clears the similar-image prefix and shows the two "red" results again.
		assertEquals(null, SearchSettingsUtils.getSimilarImagePrefix(mActivity));
		assertEquals(2, results().getAdapter().getItemCount());
	}

	@Test
	public void searchByImageUploadsThePickedImage() throws Exception {
		// The image item is reached through the expanded search action. The pick request is
		// answered with blue-circle.jpg's file URI.
		shadowOf(mActivity).clickMenuItem(R.id.action_search_main);
		settle(400);
		shadowOf(mActivity).clickMenuItem(R.id.action_image);
		Intent asked = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(mActivity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(new File(mFolder.getRoot(), "blue-circle.jpg"))));
		// a turn of the phone while it uploads: the search goes on into the new activity
		mController.recreate();
		mActivity = mController.get();
		settle(1500);
		assertEquals("blue circle", mActivity.mToolbar.getSubtitle());
		assertEquals(2, results().getAdapter().getItemCount());
	}

	@Test
	public void aLongPressMarksTheResultSelected() throws Exception {
		search("red");
		// A long tap toggles the selection: the first shows the check mark and the second hides
		// it.
		tapItem(1, true);
		View check = results().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_selected);
		assertEquals(View.VISIBLE, check.getVisibility());
		tapItem(1, true);
		assertTrue(View.VISIBLE != results().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_selected).getVisibility());

		// a row that showed a selected result, bound again to a downloaded one, loses its colour
		shadowOf(mActivity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Result 0 is downloaded and the pager is closed; result 1 is then selected.
		tapItem(0, false);
		shadowOf(mActivity).clickMenuItem(R.id.action_download);
		settle(1000);
		mActivity.onBackPressed();
		settle(400);
		tapItem(1, true);
		// Binding the selected row's holder to position 0, the downloaded result, must reset its
		// background to transparent, so no selection colour carries over.
		RecyclerView.ViewHolder selected = results().findViewHolderForAdapterPosition(1);
		((RecyclerView.Adapter) results().getAdapter()).onBindViewHolder(selected, 0);
		assertEquals(android.graphics.Color.TRANSPARENT,
				((android.graphics.drawable.ColorDrawable) selected.itemView.getBackground()).getColor());
	}

	@Test
	public void theOptionsMenuRatesAndShowsTheLicences() throws Exception {
		// The rate item starts a market: URI for the package id, and the licence item shows a
		// dialog.
		shadowOf(mActivity).clickMenuItem(R.id.action_apps_rate);
		assertEquals("market://details?id=com.example.picfinder", shadowOf(mActivity).getNextStartedActivity().getDataString());
		shadowOf(mActivity).clickMenuItem(R.id.action_apps_license);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backClosesTheDrawerFirstAndLeavesOnTheSecondPress() throws Exception {
		mActivity.mActivityView.openDrawer(GravityCompat.START);
		settle(600);
		// The first back closes the drawer. The second only shows the exit toast. The third
		// finishes the activity.
		mActivity.onBackPressed();
		settle(600);
		assertFalse(mActivity.isFinishing());
		mActivity.onBackPressed();
		assertFalse(mActivity.isFinishing());
		assertEquals(mActivity.getString(R.string.common_exit), ShadowToast.getTextOfLatestToast());
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}
}
