package com.fenrivik.picfinder.common.events;

/**
 * The end of the results was reached: the next page is loaded when there is one.
 */
public class CheckUpdateEvent implements IEvent {
}
