package com.fenrivik.picfinder.common.events;

/**
 * A click on the view with the given id, with the query or the row it carries.
 */
public class ViewClickEvent implements IEvent {
	public int id;
	public String query;
	public long selectedId;

	public ViewClickEvent(int id) {
		this.id = id;
	}
}
