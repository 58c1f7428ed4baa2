/*
 * Opens a file's EXIF data on a new thread and logs any IOException. The parsed ExifInterface is
 * not kept or returned, so callers get no result.
 */
package com.fenrivik.picfinder.models.loader;

import android.media.ExifInterface;

import com.fenrivik.picfinder.log.FileTree;

import java.io.IOException;

public class ExifLoader {
	public void execute(final String file) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new ExifInterface(file);
				} catch (IOException e) {
					FileTree.e(ExifLoader.class.getSimpleName(), "error", e);
				}
			}
		});
		thread.start();
	}
}
