package com.fenrivik.picfinder.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.Searcher;
import com.fenrivik.picfinder.lazy.Utils;
import com.fenrivik.picfinder.util.DatabaseUtil;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import standin.SearchServer;

/**
 * The older generation's search, suggestion and trend tasks against the search stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTasksTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Object mResult;
	private final ArrayList<ImageData> mProgress = new ArrayList<ImageData>();

	private File image(String name, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w, h);
		g.dispose();
		File file = new File(mFolder.getRoot(), name);
		ImageIO.write(img, "png", file);
		return file;
	}

	@Before
	public void startStandIn() throws Exception {
		image("red-circle.png", 1200, 900);
		image("blue-circle.png", 300, 300);
		image("red-square.png", 64, 64);
		SearchServer.start(mFolder.getRoot());
	}

	@SuppressWarnings("rawtypes")
	private AbstractAsyncTask.Callback callback() {
		return new AbstractAsyncTask.Callback<Object, Object>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(Object... values) {
				for (Object value : values) {
					mProgress.add((ImageData) value);
				}
			}

			@Override
			public void onPostExecute(Object result) {
				mResult = result;
			}
		};
	}

	private Object await() throws InterruptedException {
		for (int i = 0; i < 1000 && mResult == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Object result = mResult;
		mResult = null;
		return result;
	}

	private TreeSet<String> titles() {
		TreeSet<String> out = new TreeSet<String>();
		for (ImageData d : mProgress) {
			out.add(d.title);
		}
		mProgress.clear();
		return out;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchGetsTheResultsOfTheQueryAndSettingsAndStoresThem() throws Exception {
		Searcher searcher = Searcher.create(RuntimeEnvironment.getApplication());
		searcher.initialize();
		searcher.setQuery("circle");
		GoogleImageSearchTask.execute(searcher, callback());
		assertEquals(2, await());
		assertEquals("[blue circle, red circle]", titles().toString());
		assertEquals(2, DatabaseUtil.getInstance().getSearchResult().size());
		ImageData red = DatabaseUtil.getInstance().getSearchResult().get(1);
		assertEquals(1200, red.w);
		assertEquals(900, red.h);

		// the image is at the URL the result gives
		File out = mFolder.newFile("download");
		assertEquals(200, Utils.downloadImage(Utils.decode(red.imgurl), out, null));
		assertArrayEquals(Files.readAllBytes(new File(mFolder.getRoot(), "red-circle.png").toPath()),
				Files.readAllBytes(out.toPath()));

		searcher.setSize(R.string.size_large);
		GoogleImageSearchTask.execute(searcher, callback());
		assertEquals(1, await());
		assertEquals("[red circle]", titles().toString());

		// nothing found, and a request that can't be made
		searcher.setQuery("green");
		GoogleImageSearchTask.execute(searcher, callback());
		assertEquals(0, await());
		searcher.setSite("a b");
		GoogleImageSearchTask.execute(searcher, callback());
		assertEquals(GoogleImageSearchTask.ERROR_OTHER, await());
		searcher.setSize(R.string.size_any);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void suggestionsAndTrendsFollowTheFolderAndTheQueries() throws Exception {
		Searcher searcher = Searcher.create(RuntimeEnvironment.getApplication());
		for (String query : new String[] {"red", "blue circle", "red"}) {
			searcher.initialize();
			searcher.setQuery(query);
			GoogleImageSearchTask.execute(searcher, callback());
			await();
		}
		new GoogleAutoCompleteTask("red", callback()).execute();
		assertEquals("[red, red circle, red square]", await().toString());

		new GoogleTrendsTask(callback()).execute();
		assertEquals("[red, blue circle]", await().toString());
	}
}
