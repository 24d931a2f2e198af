/*
 * Saves the invited numbers as one JSON array string in AppConfig's preferences and reads them
 * back into an insertion-ordered set, so a number saved twice is kept once.
 */
package com.bridetra.unrayo.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashSet;

/**
 * The numbers already invited by SMS, in the order they were invited.
 */
public class InvitedPhoneStore {

	private static final String KEY_INVITED_PHONES = "invited_phones";

	/**
	 * null when nothing was saved.
	 */
	public static LinkedHashSet<String> loadInvitedPhones(Context context) {
		// A missing key gives null, while a saved empty list gives an empty set, so callers can
		// tell "never saved" from "saved empty".
		String saved = AppConfig.getPrefs(context).getString(KEY_INVITED_PHONES, null);
		if (saved == null) {
			return null;
		}
		LinkedHashSet<String> phones = new LinkedHashSet<String>();
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				phones.add(array.getString(i));
			}
		} catch (JSONException e) {
			// On a malformed string the numbers read before the bad entry are returned, not null.
			e.printStackTrace();
		}
		return phones;
	}

	public static void saveInvitedPhones(Context context, LinkedHashSet<String> phones) {
		JSONArray array = new JSONArray();
		for (String phone : phones) {
			array.put(phone);
		}
		AppConfig.getPrefs(context).edit().putString(KEY_INVITED_PHONES, array.toString()).commit();
	}
}
