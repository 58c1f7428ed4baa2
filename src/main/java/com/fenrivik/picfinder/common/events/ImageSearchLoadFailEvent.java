package com.fenrivik.picfinder.common.events;

/**
 * A search failed; messageId is the string resource that tells why.
 */
public class ImageSearchLoadFailEvent implements IEvent {
	public int messageId;

	public static ImageSearchLoadFailEvent newEvent(int messageId) {
		ImageSearchLoadFailEvent event = new ImageSearchLoadFailEvent();
		event.messageId = messageId;
		return event;
	}
}
