package com.fenrivik.picfinder.common.events;

/**
 * The detail pager closed.
 */
public class DetailCloseEvent implements IEvent {
}
