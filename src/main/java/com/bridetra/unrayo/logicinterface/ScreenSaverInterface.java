/*
 * Host-supplied hook with a single call, saveScreen, which takes and returns nothing, so its only
 * result is the written file.
 */
package com.bridetra.unrayo.logicinterface;

/**
 * Handed in by the host to take the screenshot that a topic attaches, in place of the native
 * capture. It writes the picture to ConstantsHolder.SCREENSHOT_PATH.
 */
public interface ScreenSaverInterface {

	void saveScreen();
}
