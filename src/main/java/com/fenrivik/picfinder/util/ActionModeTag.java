/*
 * Defines integer tags for action modes and reads a mode's tag back, giving -1 when the mode or
 * its tag is null.
 */
package com.fenrivik.picfinder.util;

import com.actionbarsherlock.view.ActionMode;

public class ActionModeTag {
	private ActionModeTag() { }

	public static final int SETTINGS = 1;

	public static final int MULTI_SELECT = 3;

	public static int getType(ActionMode actionMode) {
		return actionMode == null || actionMode.getTag() == null ? -1
				: (Integer) actionMode.getTag();
	}
}
