/*
 * Asks the ConnectivityManager for the active network on every call. Nothing is cached, so each
 * answer reflects the moment it is asked, and a missing service or no active network counts as
 * offline in every method.
 */
package com.bridetra.unrayo.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and over what.
 */
public class NetworkTypeProvider {

	/**
	 * Nothing is kept: getConnectType asks through the context it is given.
	 */
	public NetworkTypeProvider(Context context) {
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Same answer as isNetworkAvailable.
	 */
	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * "wifi", the mobile network's kind ("mobile" with its subtype, e.g. "mobile_LTE"), or "none".
	 */
	public String getConnectType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Every connected type other than Wi-Fi, not only cellular, takes the mobile branch below.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String subtype = info.getSubtypeName();
		// A subtype "LTE" gives "mobile_LTE"; a null or empty subtype gives plain "mobile".
		return subtype != null && subtype.length() > 0 ? "mobile_" + subtype : "mobile";
	}
}
