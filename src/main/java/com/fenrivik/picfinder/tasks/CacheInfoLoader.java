package com.fenrivik.picfinder.tasks;

import java.io.File;

import com.fenrivik.picfinder.util.PreferenceHolder;

/**
 * Counts the files in the image cache directory. The result is { file count, total bytes }.
 */
public class CacheInfoLoader extends AbstractAsyncTask<Void, Void, long[]> {

	public CacheInfoLoader(Callback<Void, long[]> callback) {
		super(callback);
	}

	@Override
	protected long[] doInBackground(Void... params) {
		long[] ret = new long[] { 0, 0 };
		File[] files = new File(PreferenceHolder.CACHE_DIR).listFiles();
		// A missing or unreadable directory counts as empty.
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.getName().equals(".nomedia")) {
					ret[0]++;
					ret[1] += file.length();
				}
			}
		}
		return ret;
	}
}
