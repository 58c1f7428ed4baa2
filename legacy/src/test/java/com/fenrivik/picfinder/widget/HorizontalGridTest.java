package com.fenrivik.picfinder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.R;
import com.fenrivik.picfinder.Searcher;
import com.fenrivik.picfinder.app.MainActivity;
import com.fenrivik.picfinder.app.PagerActivity;
import com.fenrivik.picfinder.tasks.GoogleImageSearchTask;
import com.fenrivik.picfinder.util.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HorizontalGridTest {
	private ActivityController<MainActivity> mController;
	private IHGridView mGrid;
	private int mCell;

	@Before
	public void startWithResultsSideways() throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("scroll_direction", 1).commit();
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		ArrayList<ImageData> results = new ArrayList<ImageData>();
		for (int i = 0; i < 30; i++) {
			ImageData data = new ImageData();
			data.tbnid = "tbn" + i;
			data.imgurl = "http://127.0.0.1:9/" + i + ".png";
			data.src = data.imgurl;
			results.add(data);
		}
		DatabaseUtil.getInstance().insertSearchResults(results);
		// Back in the app, the stored results are read again.
		mController.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		mController.restart().resume();
		mGrid = (IHGridView) mController.get().findViewById(R.id.grid);
		// the load from the first start may still come in: wait until both have
		for (int i = 0; i < 300 && (i < 30 || mGrid.getAdapter().getCount() < 30); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		mCell = mGrid.getChildAt(0).getHeight();
	}

	@After
	public void stopSearch() {
		GoogleImageSearchTask.cancel();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		mGrid.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void resultsFillColumnsOfFiveRowsSideways() {
		assertEquals(30, mGrid.getAdapter().getCount());
		// five rows of square cells; only the columns in view have children
		assertEquals(mGrid.getHeight() / 5, mCell);
		int columns = (mGrid.getWidth() + mCell - 1) / mCell;
		assertEquals(Math.min(30, columns * 5), mGrid.getChildCount());
		View first = mGrid.getChildAt(0);
		assertEquals(first.getLeft(), mGrid.getChildAt(4).getLeft());
		assertEquals(first.getTop() + 4 * mCell, mGrid.getChildAt(4).getTop());
		assertEquals(first.getLeft() + mCell, mGrid.getChildAt(5).getLeft());
		assertEquals(first.getTop(), mGrid.getChildAt(5).getTop());
	}

	@Test
	public void tapOpensThePagerOnThatImage() {
		// column 1, row 2
		touch(MotionEvent.ACTION_DOWN, mCell * 1.5f, mCell * 2.5f);
		touch(MotionEvent.ACTION_UP, mCell * 1.5f, mCell * 2.5f);
		Intent started = shadowOf(mController.get()).getNextStartedActivity();
		assertEquals(PagerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra("position", -1));
	}

	@Test
	public void longTapStartsTheSelection() {
		touch(MotionEvent.ACTION_DOWN, mCell / 2f, mCell / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(MotionEvent.ACTION_UP, mCell / 2f, mCell / 2f);
		assertEquals(1, ((ImageGridAdapter) mGrid.getAdapter()).getSelectedCount());
		assertTrue(((ImageData) mGrid.getAdapter().getItem(0)).checked);
	}

	@Test
	public void scrollingToTheEndAsksForTheNextPage() {
		Searcher searcher = Searcher.create(mController.get());
		searcher.setQuery("red");
		searcher.addCount(30);
		assertTrue(!GoogleImageSearchTask.isRunning());
		touch(MotionEvent.ACTION_DOWN, mGrid.getWidth() - 1, mCell);
		for (int x = mGrid.getWidth() - 20; x >= 0; x -= 20) {
			touch(MotionEvent.ACTION_MOVE, x, mCell);
		}
		touch(MotionEvent.ACTION_UP, 0, mCell);
		// six columns: scrolled to the end of the last one
		assertEquals(6 * mCell - mGrid.getWidth(), mGrid.getScrollX());
		assertTrue(GoogleImageSearchTask.isRunning());
		assertTrue(searcher.createUrl().contains("&start=30"));
	}
}
