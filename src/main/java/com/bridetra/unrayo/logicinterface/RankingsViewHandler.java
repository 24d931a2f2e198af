package com.bridetra.unrayo.logicinterface;

import com.bridetra.unrayo.event2.EventType;

/**
 * Logic side of the rankings tab (VT_RankingsListView):
 * opens the page and handles the events it sends.
 */
public interface RankingsViewHandler {

	/**
	 * Opens the page with the given data.
	 */
	void enterView(Object data);

	/**
	 * Handles an event sent by the page; callerHash is the page's hashCode, under which results
	 * go back.
	 */
	void handleEvent(EventType eventType, Object data, int callerHash);
}
