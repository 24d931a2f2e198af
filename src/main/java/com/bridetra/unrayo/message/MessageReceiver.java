/*
 * Turns a report broadcast into one SmsResultCallback call. It reads the broadcast's result code,
 * not the intent, so one receiver serves both report actions.
 */
package com.bridetra.unrayo.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the report broadcasts that SmsSender asks for ("SMS_SEND_ACTIOIN",
 * "SMS_DELIVERED_ACTION") and passes on whether the result code is OK.
 */
public class MessageReceiver extends BroadcastReceiver {
	private final SmsResultCallback callback;

	public MessageReceiver(SmsResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback != null) {
			// Any code other than RESULT_OK, such as a radio-off or generic failure code, reports
			// false.
			callback.onResult(getResultCode() == Activity.RESULT_OK);
		}
	}
}
