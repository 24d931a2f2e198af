/*
 * Process-wide static settings shared by the SDK's classes. Nothing guards them, so each holds
 * whatever was written last, and each stays null or false until something sets it.
 */
package com.bridetra.unrayo;

import android.app.Activity;

/**
 * What the host game hands the SDK, plus the SDK's own version. Unrayo.start fills the host's part;
 * extraInfo and sdkPackage are set by the host itself before a Tieba post.
 */
public class UnrayoConfig {

	/** The host's Activity; the panel is added to its decor view. */
	public static Activity activity;

	/** The host's channel, given to DKGameSDK. */
	public static String appId;

	/** Sent as "appid" in every request body. */
	public static String appKey;

	/** Sent as "appkey" in every request body, and the DK key on pause and resume. */
	public static String appSecret;

	/** The SDK's own version, sent as "version". */
	public static String sdkVersion;

	/** The screen edge the panel hangs on. */
	public static Unrayo.UIAlignment alignment;

	/** Told when the panel opens and closes. */
	public static Unrayo.UnrayoListener listener;

	/** Lets the native screen grab run once; set by the topic editor. */
	public static boolean started;

	/** Tieba post extras; a post or answer is dropped while either is null. */
	public static String extraInfo;

	/**
	 * Set by the host itself; the example passes its own getPackageName().
	 */
	public static String sdkPackage;
}
