/*
 * Replaces SmsManager.divideMessage under Robolectric with a fixed-width split into parts of at
 * most 67 characters, the last part holding whatever remains.
 */
package com.bridetra.unrayo.space;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Robolectric's SmsManager with divideMessage, which needs the phone's SMS service that Robolectric
 * lacks: a text is cut into parts of 67 characters, as the phone does for Chinese (UCS-2) text.
 */
@Implements(SmsManager.class)
public class SmsDivider extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		// E.g. 150 characters give parts 0–66, 67–133 and 134–149; an empty text gives an empty
		// list, because the loop never runs.
		for (int i = 0; i < text.length(); i += 67) {
			parts.add(text.substring(i, Math.min(text.length(), i + 67)));
		}
		return parts;
	}
}
