package com.fenrivik.picfinder.common.events;

/**
 * Number and total size in bytes of the files in the disk cache.
 */
public class DiskCacheInfoLoadEvent implements IEvent {
	public int count = 0;
	public long size = 0;
}
