package com.fenrivik.picfinder.common.events;

/**
 * The selection or the download marks of the results changed.
 */
public class CheckUpdateEvent implements IEvent {
}
