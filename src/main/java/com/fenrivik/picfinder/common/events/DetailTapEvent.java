package com.fenrivik.picfinder.common.events;

/**
 * A single tap on the detail pager.
 */
public class DetailTapEvent implements IEvent {
}
