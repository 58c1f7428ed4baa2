package com.fenrivik.picfinder.common.events;

/**
 * An image for the wallpaper was saved: its file, or null when it failed.
 */
public class WallpaperEvent implements IEvent {
	public String path;

	public WallpaperEvent(String path) {
		this.path = path;
	}
}
