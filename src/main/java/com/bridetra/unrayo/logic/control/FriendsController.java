/*
 * Groups two empty marker interfaces that name friend-list observer kinds and declare no methods.
 */
package com.bridetra.unrayo.logic.control;

/**
 * Observer kinds of the friend list, held in EventRegistry's lists.
 */
public class FriendsController {

	public interface AddFriendsObserver {
	}

	public interface DeleteFriendsObserver {
	}
}
