/*
 * Gathers values the requests carry, each falling back to an empty string instead of null, and
 * converts dp to pixels.
 */
package com.bridetra.unrayo.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Facts about the device and the host app sent with every request, and dp conversion.
 */
public class DeviceInfo {

	/**
	 * The phone's IMEI, or "" where the system does not give it out.
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		return imei != null ? imei : "";
	}

	/**
	 * The host game's versionName, or "" when it has none.
	 */
	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version != null ? version : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
