package com.fenrivik.picfinder.common.events;

/**
 * A result long-tapped in the grid.
 */
public class ItemLongClickEvent implements IEvent {
	public String src;

	public static ItemLongClickEvent newEvent(String src) {
		ItemLongClickEvent event = new ItemLongClickEvent();
		event.src = src;
		return event;
	}
}
