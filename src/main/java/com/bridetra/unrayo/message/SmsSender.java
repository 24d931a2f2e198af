/*
 * Sends one text, possibly long, to one number and asks the platform to broadcast a sent and a
 * delivered report for each part. A MessageReceiver registered for those actions turns them into
 * SmsResultCallback calls. sendSms only starts the send; results arrive later as broadcasts.
 */
package com.bridetra.unrayo.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends a text message through the system SmsManager. Each part reports back by the broadcasts
 * "SMS_SEND_ACTIOIN" (sent) and "SMS_DELIVERED_ACTION" (delivered), which InviteContactView
 * listens for.
 */
public class SmsSender {
	/**
	 * Receivers filter on these exact strings, so their spelling must match the receiver side as
	 * written.
	 */
	public static final String ACTION_SENT = "SMS_SEND_ACTIOIN";
	public static final String ACTION_DELIVERED = "SMS_DELIVERED_ACTION";

	private final Context context;

	public SmsSender(Context context) {
		this.context = context;
	}

	/**
	 * Splits text into as many messages as it needs and sends them to phone.
	 */
	public void sendSms(String phone, String text) {
		SmsManager smsManager = SmsManager.getDefault();
		// Built once and reused for every part, so a three-part text yields three sent and three
		// delivered broadcasts with the same action.
		PendingIntent sentIntent = reportIntent(ACTION_SENT);
		PendingIntent deliveredIntent = reportIntent(ACTION_DELIVERED);
		ArrayList<String> parts = smsManager.divideMessage(text);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(sentIntent);
			deliveredIntents.add(deliveredIntent);
		}
		smsManager.sendMultipartTextMessage(phone, null, parts, sentIntents, deliveredIntents);
	}

	private PendingIntent reportIntent(String action) {
		Intent intent = new Intent(action);
		// Limiting the intent to this app's package keeps receivers in other apps from getting the
		// reports.
		intent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
