package com.bridetra.unrayo.logicinterface;

import com.bridetra.unrayo.event2.EventType;

/**
 * Logic side of the topic publishing page (VT_TopicEditView):
 * opens the page and handles the events it sends.
 */
public interface TopicEditViewHandler {

	/**
	 * Opens the page with the given data.
	 */
	void showTopicEditView(Object data);

	/**
	 * Handles an event sent by the page; callerHash is the page's hashCode, under which results
	 * go back.
	 */
	void handleEvent(EventType eventType, Object data, int callerHash);
}
