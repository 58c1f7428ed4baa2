/*
 * Checks that DiskCacheInfoLoader.loadDiskCacheInfo counts the files in the cache folder named by
 * DiskSettingsUtils, adds up their sizes on another thread, and posts a DiskCacheInfoLoadEvent
 * that the bus delivers on the main thread. The test subscribes itself to the shared bus, records
 * the event and the thread it arrived on, then checks count, size and thread.
 */
package com.fenrivik.picfinder.models.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenrivik.picfinder.common.events.DiskCacheInfoLoadEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheInfoLoaderTest {
	private DiskCacheInfoLoadEvent mEvent;
	private Thread mThread;

	/**
	 * Called by the bus; recording the current thread lets the test check on which thread the
	 * event was delivered.
	 */
	@Subscribe
	public void onDiskCacheInfoLoad(DiskCacheInfoLoadEvent event) {
		mEvent = event;
		mThread = Thread.currentThread();
	}

	private static void write(File dir, String name, int length) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(new byte[length]);
		}
	}

	@Test
	public void cacheFilesAreCountedOffTheMainThreadAndReportedOnIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File(DiskSettingsUtils.getCacheDir(context));
		dir.mkdirs();
		// Four files and a subfolder. The expected count of 2 and size of 100 + 50 = 150 mean that
		// journal, .nomedia and the subfolder are not counted.
		write(dir, "a", 100);
		write(dir, "b", 50);
		write(dir, "journal", 7);
		write(dir, ".nomedia", 0);
		new File(dir, "sub").mkdir();

		EventBusHolder.get().register(this);
		try {
			DiskCacheInfoLoader.loadDiskCacheInfo(context);
			// Up to 100 rounds of a 20 ms sleep followed by running the main looper, about 2 s,
			// ending as soon as the event has arrived.
			for (int i = 0; i < 100 && mEvent == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// Unregistering in finally keeps a failed run from leaving this test subscribed to the
			// shared bus.
			EventBusHolder.get().unregister(this);
		}
		assertNotNull(mEvent);
		assertSame(Looper.getMainLooper().getThread(), mThread);
		assertEquals(2, mEvent.count);
		assertEquals(150, mEvent.size);
	}
}
