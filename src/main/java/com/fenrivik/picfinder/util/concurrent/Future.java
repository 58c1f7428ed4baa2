package com.fenrivik.picfinder.util.concurrent;

/**
 * The result of a job run on a pool thread, handed to its FutureListener when the job ends.
 */
public interface Future<T> {
	boolean isCancelled();

	boolean isDone();

	/**
	 * The job's result; null when it was cancelled.
	 */
	T get();
}
