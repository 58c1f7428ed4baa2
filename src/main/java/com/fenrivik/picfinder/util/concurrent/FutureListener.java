/*
 * Single-method listener that is handed a Future<T> through onFutureDone.
 */
package com.fenrivik.picfinder.util.concurrent;

public interface FutureListener<T> {
	
	public void onFutureDone(Future<T> future);
}
