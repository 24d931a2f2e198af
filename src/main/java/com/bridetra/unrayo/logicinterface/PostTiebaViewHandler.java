package com.bridetra.unrayo.logicinterface;

import com.bridetra.unrayo.event2.EventType;

/**
 * Logic side of the forum posting page (VT_PostTiebaView):
 * opens the page and handles the events it sends.
 */
public interface PostTiebaViewHandler {

	/**
	 * Opens the page with the given data.
	 */
	void toPostTiebaView(Object data);

	/**
	 * Handles an event sent by the page; callerHash is the page's hashCode, under which results
	 * go back.
	 */
	void handleEvent(EventType eventType, Object data, int callerHash);
}
