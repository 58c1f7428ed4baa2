/*
 * Static facade that forwards each call to one shared ISearchLoader, by default a
 * GoogleImageSearchExLoader, so callers never hold the loader themselves.
 */
package com.fenrivik.picfinder.models.loader;

import android.content.Context;

public class SearchLoaderUtil {
	/**
	 * Public and mutable: assigning another ISearchLoader redirects every later call.
	 */
	public static ISearchLoader sInstance = new GoogleImageSearchExLoader();

	public static void load(Context context) {
		sInstance.load(context);
	}

	public static void cancel() {
		sInstance.cancel();
	}

	public static boolean isRunning() {
		return sInstance.isRunning();
	}

	public static void setHasMore(boolean value) {
		sInstance.setHasMore(value);
	}

	public static boolean hasMore() {
		return sInstance.hasMore();
	}

	public static int count() {
		return sInstance.count();
	}

	public interface ISearchLoader {
		void load(Context context);
		void cancel();
		boolean isRunning();
		void setHasMore(boolean value);
		boolean hasMore();
		int count();
	}
}
