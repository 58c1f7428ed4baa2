/*
 * Counts the files in the configured cache directory and sums their sizes on a new thread, then
 * posts the totals as a DiskCacheInfoLoadEvent on the shared event bus from that same thread.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;

import com.fenrivik.picfinder.common.events.DiskCacheInfoLoadEvent;
import com.fenrivik.picfinder.common.otto.EventBusHolder;
import com.fenrivik.picfinder.models.prefs.DiskSettingsUtils;

import java.io.File;

public class DiskCacheInfoLoader {

	private static class CacheLoaderRunnable implements Runnable {
		private Context mContext = null;

		public CacheLoaderRunnable(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			final DiskCacheInfoLoadEvent event = new DiskCacheInfoLoadEvent();
			File dir = new File(DiskSettingsUtils.getCacheDir(mContext));
			File[] files = dir.listFiles();
			// When the directory is missing or cannot be listed, no event is posted at all, so
			// subscribers receive nothing.
			if (files == null) {
				return;
			}
			for (File file : files) {
				// Journal and .nomedia files and subdirectories are skipped, so only regular
				// top-level files are counted; nested directories are not searched.
				if (file.getName().equals(".nomedia")
						|| file.getName().equals("journal")
						|| file.getName().equals("journal.tmp")
						|| file.isDirectory()) {
					continue;
				}
				event.count++;
				event.size = event.size + file.length();
			}
			EventBusHolder.get().post(event);
		}
	}

	public static void loadDiskCacheInfo(Context context) {
		Thread thread = new Thread(new CacheLoaderRunnable(context));
		thread.start();
	}
}
