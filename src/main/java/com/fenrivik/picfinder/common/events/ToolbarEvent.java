package com.fenrivik.picfinder.common.events;

/**
 * Title and subtitle for the toolbar; null leaves the app's own.
 */
public class ToolbarEvent implements IEvent {
	public String title;
	public String subtitle;

	public ToolbarEvent(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
}
