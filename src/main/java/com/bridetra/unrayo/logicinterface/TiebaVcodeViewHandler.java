package com.bridetra.unrayo.logicinterface;

import com.bridetra.unrayo.event2.EventType;

/**
 * Logic side of the forum captcha page (VT_TiebaVcodeView):
 * opens the page and handles the events it sends.
 */
public interface TiebaVcodeViewHandler {

	/**
	 * Opens the page with the given data.
	 */
	void showVcodeView(Object data);

	/**
	 * Handles an event sent by the page; callerHash is the page's hashCode, under which results
	 * go back.
	 */
	void handleEvent(EventType eventType, Object data, int callerHash);
}
