package com.bridetra.unrayo.logicinterface;

/**
 * The SDK's background logic: the start-up request and the work it repeats.
 */
public interface LogicRunnerHandler {

	/**
	 * Signs the device in and has the panel shown.
	 */
	void start();

	/**
	 * Has the recurring work (fetching the unread count) repeated every milliSec.
	 */
	void runLogic(int milliSec);
}
