package com.fenrivik.picfinder.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrivik.picfinder.lazy.FileCache;
import com.fenrivik.picfinder.util.PreferenceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CacheTasksTest {
	private Object mResult;

	private <P> AbstractAsyncTask.Callback<P, ?> callback() {
		return new AbstractAsyncTask.Callback<P, Object>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(P... values) {
			}

			@Override
			public void onPostExecute(Object result) {
				mResult = result;
			}
		};
	}

	private void await() throws InterruptedException {
		for (int i = 0; i < 300 && mResult == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void cacheIsCountedAndClearedKeepingNomedia() throws Exception {
		File dir = FileCache.create().getFile("a").getParentFile();
		assertEquals(new File(PreferenceHolder.CACHE_DIR).getAbsolutePath(), dir.getAbsolutePath());
		for (String name : new String[] {"a", "b"}) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(new byte[name.equals("a") ? 100 : 20]);
			}
		}

		new CacheInfoLoader((AbstractAsyncTask.Callback<Void, long[]>) (Object) callback()).execute();
		await();
		assertArrayEquals(new long[] {2, 120}, (long[]) mResult);

		mResult = null;
		new CacheDeleteTask((AbstractAsyncTask.Callback<Integer, Integer>) (Object) callback()).execute();
		await();
		assertEquals(2, mResult);
		String[] left = dir.list();
		assertEquals(1, left.length);
		assertEquals(".nomedia", left[0]);

		// without a callback the task still runs
		new File(dir, "c").createNewFile();
		new CacheDeleteTask(null).execute();
		for (int i = 0; i < 300 && new File(dir, "c").exists(); i++) {
			Thread.sleep(10);
		}
		assertTrue(!new File(dir, "c").exists());
	}
}
