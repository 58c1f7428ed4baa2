package com.fenrivik.picfinder.common.events;

/**
 * The detail image was zoomed to the given scale.
 */
public class ZoomImageEvent implements IEvent {
	public float mScale;

	public static ZoomImageEvent newEvent(float scale) {
		ZoomImageEvent event = new ZoomImageEvent();
		event.mScale = scale;
		return event;
	}
}
