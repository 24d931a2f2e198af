/*
 * Returns ANDROID_ID when the system gives a non-empty one; otherwise it reads udid from
 * AppConfig's preferences, and only when that is absent makes a random UUID and commits it, so
 * later calls return the same value.
 */
package com.bridetra.unrayo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.bridetra.unrayo.util.AppConfig;

import java.util.UUID;

/**
 * The device's id for the server: ANDROID_ID, or, where the system has none, a random id made once
 * and kept in the SDK's preferences.
 */
public class DeviceIdProvider {

	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = AppConfig.getPrefs(context);
		id = prefs.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("udid", id).commit();
		}
		return id;
	}
}
