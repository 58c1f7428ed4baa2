/*
 * A Timber tree that writes every message to Android's Log under one fixed tag, plus static
 * helpers that prefix each message with the caller's tag in angle brackets.
 */
package com.fenrivik.picfinder.log;

import android.content.Context;
import android.util.Log;

import timber.log.Timber;

public class FileTree extends Timber.DebugTree {
	/**
	 * Replaces Timber's own tag on every line this tree writes.
	 */
	private String mTag = null;

	/**
	 * The context is not used.
	 */
	public FileTree(Context context, String tag) {
		mTag = tag;
	}

	public static void d(final String TAG, final String msg) {
		Timber.d("<" + TAG + "> " + msg);
	}

	public static void i(final String TAG, final String msg) {
		Timber.i("<" + TAG + "> " + msg);
	}

	public static void w(final String TAG, final String msg, final Throwable t) {
		Timber.w(t, "<" + TAG + "> " + msg);
	}

	public static void e(final String TAG, final String msg, final Throwable t) {
		Timber.e(t, "<" + TAG + "> " + msg);
	}

	public static void e(final String TAG, final Throwable t) {
		Timber.e(t, "<" + TAG + ">");
	}

	/**
	 * The tag argument is ignored, and priorities other than DEBUG, INFO, WARN and ERROR, such as
	 * VERBOSE or ASSERT, are dropped without output.
	 */
	@Override
	protected void log(int priority, String tag, String message, Throwable t) {
		if (priority == Log.DEBUG) {
			Log.d(mTag, message, t);
		} else if (priority == Log.INFO) {
			Log.i(mTag, message, t);
		} else if (priority == Log.WARN) {
			Log.w(mTag, message, t);
		} else if (priority == Log.ERROR) {
			Log.e(mTag, message, t);
		}
	}
}
