package com.fenrivik.picfinder.common.events;

/**
 * The search settings changed: search the current query again.
 */
public class ReSearchEvent implements IEvent {
}
