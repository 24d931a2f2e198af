// Stand-in for the DK game analytics SDK (a closed jar the host bundles). It keeps every call in
// memory instead of reporting it.
package com.bridetra.game;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DKGameSDK {

	/**
	 * The calls so far, oldest first, each as "method|argument|argument...".
	 */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String method, Object... args) {
		StringBuilder call = new StringBuilder(method);
		for (Object arg : args) {
			call.append('|').append(arg);
		}
		CALLS.add(call.toString());
	}

	public static void init(Activity activity, String key) {
		record("init", key);
	}

	public static void setAppChannel(Activity activity, String channel, boolean flag, String key) {
		record("setAppChannel", channel, flag, key);
	}

	public static void setAppVersionName(String versionName, String key) {
		record("setAppVersionName", versionName, key);
	}

	public static void onEvent(Activity activity, String eventId, String label, String key) {
		record("onEvent", eventId, label, key);
	}

	public static void onPause(Activity activity, String key) {
		record("onPause", key);
	}

	public static void onResume(Activity activity, String key) {
		record("onResume", key);
	}
}
