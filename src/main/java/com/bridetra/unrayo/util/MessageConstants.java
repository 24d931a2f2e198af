/*
 * One enum naming the message centre's three list kinds.
 */
package com.bridetra.unrayo.util;

/**
 * Kinds of the message centre's lists.
 */
public class MessageConstants {

	public enum MsgTypeKey {
		TYPE_SHORT_MSG, TYPE_PRIVATE_LETTER, TYPE_NOTIFY
	}
}
