/*
 * Holds one process-wide AndroidBus, created at class load, and get returns that same instance
 * every time.
 */
package com.fenrivik.picfinder.common.otto;

public class EventBusHolder {
	private static AndroidBus sBus = new AndroidBus();

	private EventBusHolder() {
	}

	public static AndroidBus get() {
		return sBus;
	}
}
