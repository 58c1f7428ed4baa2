package com.fenrivik.picfinder.common.events;

/**
 * An image download ended: the saved file, or null when it failed.
 */
public class SingleDownloadEvent implements IEvent {
	public String path;

	public SingleDownloadEvent(String path) {
		this.path = path;
	}
}
