package com.bridetra.unrayo.logicinterface;

import com.bridetra.unrayo.event2.EventType;

/**
 * Logic side of the contact invitation page (VT_InviteContact):
 * opens the page and handles the events it sends.
 */
public interface InviteContactViewHandler {

	/**
	 * Opens the page with the given data.
	 */
	void show(Object data);

	/**
	 * Handles an event sent by the page; callerHash is the page's hashCode, under which results
	 * go back.
	 */
	void handleEvent(EventType eventType, Object data, int callerHash);
}
