/*
 * Plain event object filled by the newEvent factory, which copies both arguments into its public
 * fields.
 */
package com.fenrivik.picfinder.common.events;

/**
 * A result tapped in the grid.
 */
public class ItemClickEvent implements IEvent {
	public int position;
	public String src;

	public static ItemClickEvent newEvent(int position, String src) {
		ItemClickEvent event = new ItemClickEvent();
		event.position = position;
		event.src = src;
		return event;
	}
}
