package com.fenrivik.picfinder.common.events;

import com.fenrivik.picfinder.models.data.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results; retry asks for the page again.
 */
public class ImageSearchLoadEvent implements IEvent {
	public List<ImageData> data = new ArrayList<ImageData>();
	public boolean retry = false;
}
