package com.fenrivik.picfinder.common.events;

/**
 * Asks for a search of images like one result: prefix "simg:CAE" for similar images, "simg:CAQ"
 * for other sizes. loaded tells whether the full image is shown.
 */
public class SearchSimilarImageEvent implements IEvent {
	public boolean loaded;
	public String imgUrl;
	public String src;
	public String prefix;

	public SearchSimilarImageEvent(boolean loaded, String imgUrl, String src, String prefix) {
		this.loaded = loaded;
		this.imgUrl = imgUrl;
		this.src = src;
		this.prefix = prefix;
	}
}
