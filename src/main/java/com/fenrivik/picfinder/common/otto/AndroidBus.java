package com.fenrivik.picfinder.common.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto bus whose subscribers always run on the main thread: an event posted from another thread is
 * handed to the main looper.
 */
public class AndroidBus extends Bus {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AndroidBus() {
		super(ThreadEnforcer.ANY);
	}

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			postDelayed(event);
		}
	}

	/**
	 * Queues the event on the main thread, to be delivered after the work in hand.
	 */
	public void postDelayed(final Object event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AndroidBus.super.post(event);
			}
		});
	}
}
