/*
 * Runs the search loaders against SearchServer over images written into two site subfolders.
 * Settings are written through SearchSettingsUtils before each load. The test subscribes to every
 * result event type, collects the events in mEvents, and await takes the first event of a given
 * type while running the main looper. The tests cover filtered searches, failing hosts,
 * suggestions, similar-image ids and search by uploaded image.
 */
package com.fenrivik.picfinder.models.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.common.events.ImageSearchLoadEvent;
import com.fenrivik.picfinder.common.events.ImageSearchLoadFailEvent;
import com.fenrivik.picfinder.common.events.SimilarImageIdFoundEvent;
import com.fenrivik.picfinder.common.events.SuggestionLoadEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.data.ImageData;
import com.fenrivik.picfinder.models.prefs.SearchSettingsUtils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import standin.SearchServer;

/**
 * The loaders against the search stand-in, over a folder of images made here.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLoadersTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * The bus appends to this list on the main looper. await removes each event it returns, so a
	 * later await sees only events still waiting.
	 */
	private final List<Object> mEvents = new ArrayList<>();
	private Context mContext;

	@Subscribe
	public void on(ImageSearchLoadEvent event) {
		mEvents.add(event);
	}

	@Subscribe
	public void on(ImageSearchLoadFailEvent event) {
		mEvents.add(event);
	}

	@Subscribe
	public void on(SuggestionLoadEvent event) {
		mEvents.add(event);
	}

	@Subscribe
	public void on(SimilarImageIdFoundEvent event) {
		mEvents.add(event);
	}

	@Subscribe
	public void on(SearchByImageLoader.Event event) {
		mEvents.add(event);
	}

	/**
	 * The subfolder name acts as the result's site: blue.cite is "a.example" because
	 * blue-circle.jpg lies under a.example.
	 */
	private File image(String site, String name, int w, int h, int rgb) throws Exception {
		File dir = new File(mFolder.getRoot(), site);
		dir.mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpeg", file);
		return file;
	}

	@Before
	public void startStandIn() throws Exception {
		image("a.example", "red-circle.png", 300, 300, 0xE53935);
		image("a.example", "blue-circle.jpg", 1200, 400, 0x1E88E5);
		image("b.example", "red-square.png", 100, 100, 0xE53935);
		SearchServer.start(mFolder.getRoot());
		mContext = RuntimeEnvironment.getApplication();
		EventBusHolder.get().register(this);
	}

	@After
	public void stop() {
		EventBusHolder.get().unregister(this);
	}

	@SuppressWarnings("unchecked")
	private <T> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Object event : mEvents) {
				if (type.isInstance(event)) {
					mEvents.remove(event);
					return (T) event;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * A TreeSet sorts the titles and drops duplicates, so the assertions do not depend on the
	 * order of the results.
	 */
	private static TreeSet<String> titles(List<ImageData> data) {
		TreeSet<String> out = new TreeSet<>();
		for (ImageData d : data) {
			out.add(d.title);
		}
		return out;
	}

	@Test
	public void searchFindsTheImagesOfTheQueryAndFollowsTheFilters() throws Exception {
		SearchSettingsUtils.setQuery(mContext, "circle");
		// a load that the next one replaces reports nothing
		SearchLoaderUtil.load(mContext);
		SearchLoaderUtil.load(mContext);
		ImageSearchLoadEvent event = await(ImageSearchLoadEvent.class);
		assertEquals("[blue circle, red circle]", titles(event.data).toString());
		// In the asserted results the blue circle comes first; it carries the image's 1200x400
		// size and its folder as the site.
		ImageData blue = event.data.get(0);
		assertEquals(1200, blue.w);
		assertEquals(400, blue.h);
		assertEquals("a.example", blue.cite);
		assertTrue(blue.imgurl.startsWith("https://www.google.com/standin/image/"));

		// Of the two circles, only the 1200x400 image (3:1) passes the panoramic filter.
		SearchSettingsUtils.setAspectRatio(mContext, SearchSettingsUtils.AspectRatio.PANORAMIC);
		SearchLoaderUtil.load(mContext);
		assertEquals("[blue circle]", titles(await(ImageSearchLoadEvent.class).data).toString());

		SearchSettingsUtils.setDefault(mContext);
		// With defaults restored and only PNG allowed, the red circle is the one PNG among the
		// "circle" matches.
		SearchSettingsUtils.setFileType(mContext, SearchSettingsUtils.FileType.PNG);
		SearchLoaderUtil.load(mContext);
		assertEquals("[red circle]", titles(await(ImageSearchLoadEvent.class).data).toString());
		SearchSettingsUtils.setDefault(mContext);

		// no match: an empty page, not a failure
		SearchSettingsUtils.setQuery(mContext, "green");
		SearchLoaderUtil.load(mContext);
		assertTrue(await(ImageSearchLoadEvent.class).data.isEmpty());
		// Checks that no failure event is left waiting.
		for (Object e : mEvents) {
			assertFalse(e instanceof ImageSearchLoadFailEvent);
		}
	}

	@Test
	public void aFailedRequestIsReportedAsANetworkError() throws Exception {
		SearchSettingsUtils.setQuery(mContext, "circle");
		// the loaders that follow the answering host fail on one that can't be reached
		SearchSettingsUtils.setHost(mContext, "unknown.invalid");
		new GoogleImageSearchBatchLoader().load(mContext);
		assertEquals(R.string.message_network_error, await(ImageSearchLoadFailEvent.class).messageId);
		GoogleImageSearchLoader plain = new GoogleImageSearchLoader();
		plain.load(mContext);
		assertEquals(R.string.message_network_error, await(ImageSearchLoadFailEvent.class).messageId);
		// After the failure is reported, the loader no longer counts as running.
		assertFalse(plain.isRunning());
		SearchSettingsUtils.setHost(mContext, "www.google.com");
		// the first page of the script form
		new GoogleImageSearchBatchLoader().load(mContext);
		assertEquals("[blue circle, red circle]", titles(await(ImageSearchLoadEvent.class).data).toString());
		// the loader of the older answer asks to be replaced when it gets that form
		new GoogleImageSearchLoader().load(mContext);
		// The retry flag tells the caller to use another loader for this answer.
		assertTrue(await(ImageSearchLoadEvent.class).retry);
		// the loader of later pages, whose requests all fail
		SearchSettingsUtils.setHost(mContext, "unknown.invalid");
		new GoogleImageSearchLegacyLoader().load(mContext);
		assertEquals(R.string.message_network_error, await(ImageSearchLoadFailEvent.class).messageId);
	}

	@Test
	public void suggestionsComeFromTheFolderAndTheQueriesSeen() throws Exception {
		// Searching "red sunset" records it as a seen query. The suggestions for "red" then
		// combine "red", the folder titles "red circle" and "red square", and the seen "red
		// sunset", in that sorted order.
		SearchSettingsUtils.setQuery(mContext, "red sunset");
		SearchLoaderUtil.load(mContext);
		await(ImageSearchLoadEvent.class);
		SuggestionLoader.load(mContext, "red");
		assertEquals("[red, red circle, red square, red sunset]",
				await(SuggestionLoadEvent.class).suggestions.toString());
	}

	@Test
	public void similarImagesAndSearchByImageFindTheImageId() throws Exception {
		SearchSettingsUtils.setQuery(mContext, "red");
		SearchLoaderUtil.load(mContext);
		ImageData red = null;
		for (ImageData d : await(ImageSearchLoadEvent.class).data) {
			// Keeps the result titled "red square".
			red = "red square".equals(d.title) ? d : red;
		}
		SimilarImageInfoLoader.load(mContext, red.imgurl, "base");
		SimilarImageIdFoundEvent found = await(SimilarImageIdFoundEvent.class);
		assertNotNull(found.simg);

		// the similar images share a word with it
		SearchSettingsUtils.setSimilarImageId(mContext, "simg:CAE", found.simg);
		SearchLoaderUtil.load(mContext);
		assertEquals("[red circle, red square]", titles(await(ImageSearchLoadEvent.class).data).toString());

		// Uploading the same file gives the prefix followed by the same id as mSimg, and the
		// image's title as mQuery.
		SearchByImageLoader.load(mContext, Uri.fromFile(new File(mFolder.getRoot(), "b.example/red-square.png")));
		SearchByImageLoader.Event upload = await(SearchByImageLoader.Event.class);
		assertEquals("simg:CAE" + found.simg, upload.mSimg);
		assertEquals("red square", upload.mQuery);

		// an image that is not there: no id
		SimilarImageInfoLoader.load(mContext, "https://www.google.com/standin/image/none.png", "base");
		// none.png is not in the folder, so the event arrives with a null id.
		assertNull(await(SimilarImageIdFoundEvent.class).simg);
	}
}
