/*
 * Plain event object whose one flag is set through the newEvent factory, not a constructor.
 */
package com.fenrivik.picfinder.common.events;

/**
 * Whether the ad may show.
 */
public class ShowAdEvent implements IEvent {
	public boolean show;

	public static ShowAdEvent newEvent(boolean show) {
		ShowAdEvent event = new ShowAdEvent();
		event.show = show;
		return event;
	}
}
