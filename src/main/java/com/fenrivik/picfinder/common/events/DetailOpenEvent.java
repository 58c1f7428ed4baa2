package com.fenrivik.picfinder.common.events;

/**
 * The detail pager opened.
 */
public class DetailOpenEvent implements IEvent {
}
