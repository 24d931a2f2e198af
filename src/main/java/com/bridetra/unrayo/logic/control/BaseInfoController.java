/*
 * Groups two empty marker interfaces that name observer kinds and declare no methods.
 */
package com.bridetra.unrayo.logic.control;

/**
 * Observer kinds of the user's own details, held in EventRegistry's lists.
 */
public class BaseInfoController {

	public interface NickNameChangedObserver {
	}

	public interface ProfileUrlChangedObserver {
	}
}
