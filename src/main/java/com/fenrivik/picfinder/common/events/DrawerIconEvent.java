package com.fenrivik.picfinder.common.events;

/**
 * The drawer icon to show: 1 the back arrow, 0 the drawer.
 */
public class DrawerIconEvent implements IEvent {
	public int state;

	public DrawerIconEvent(int state) {
		this.state = state;
	}
}
