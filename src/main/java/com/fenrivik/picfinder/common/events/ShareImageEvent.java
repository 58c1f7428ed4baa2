package com.fenrivik.picfinder.common.events;

/**
 * An image to share was saved: its file, or null when it failed.
 */
public class ShareImageEvent implements IEvent {
	public String path;

	public ShareImageEvent(String path) {
		this.path = path;
	}
}
