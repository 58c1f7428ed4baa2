package com.fenrivik.picfinder.common.events;

/**
 * The similar-image id (simg) found for an image, or null.
 */
public class SimilarImageIdFoundEvent implements IEvent {
	public String baseUrl;
	public String simg;

	public static SimilarImageIdFoundEvent newEvent(String baseUrl, String simg) {
		SimilarImageIdFoundEvent event = new SimilarImageIdFoundEvent();
		event.baseUrl = baseUrl;
		event.simg = simg;
		return event;
	}
}
