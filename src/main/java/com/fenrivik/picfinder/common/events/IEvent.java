package com.fenrivik.picfinder.common.events;

/**
 * Marker for the events posted on the shared bus.
 */
public interface IEvent {
}
