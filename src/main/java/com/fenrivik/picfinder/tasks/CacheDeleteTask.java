package com.fenrivik.picfinder.tasks;

import java.io.File;

import com.fenrivik.picfinder.util.PreferenceHolder;

/**
 * Deletes the files in the image cache directory, keeping .nomedia. Progress is the share done in
 * 0 to 10000, the range of the window's progress bar; the result is the number of files deleted.
 */
public class CacheDeleteTask extends AbstractAsyncTask<Void, Integer, Integer> {

	public CacheDeleteTask(Callback<Integer, Integer> callback) {
		super(callback);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int deleted = 0;
		File[] files = new File(PreferenceHolder.CACHE_DIR).listFiles();
		if (files == null) {
			return deleted;
		}
		for (int i = 0; i < files.length && !isCancelled(); i++) {
			if (files[i].isFile() && !files[i].getName().equals(".nomedia") && files[i].delete()) {
				deleted++;
			}
			publishProgress((i + 1) * 10000 / files.length);
		}
		return deleted;
	}
}
