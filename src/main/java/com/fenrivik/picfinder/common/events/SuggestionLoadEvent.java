package com.fenrivik.picfinder.common.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions loaded for the text typed.
 */
public class SuggestionLoadEvent implements IEvent {
	public List<String> suggestions = new ArrayList<String>();
}
