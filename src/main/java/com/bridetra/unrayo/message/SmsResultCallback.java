/*
 * Listener told true when a report's result code was RESULT_OK, false otherwise.
 */
package com.bridetra.unrayo.message;

/**
 * Told whether a sent or delivered SMS report came back OK.
 */
public interface SmsResultCallback {
	public void onResult(boolean result);
}
