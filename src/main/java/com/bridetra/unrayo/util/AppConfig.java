/*
 * Collects the SDK's process-wide state and helpers: the preferences file, static switches that
 * pages read and write, time-based tap filters, screen checks, and launching games or store pages.
 * Each tap filter keeps its own timestamp, so a blocked tap in one does not affect the others.
 * Launching goes through startActivity, which adds the new-task flag and turns a missing target
 * into a log line.
 */
package com.bridetra.unrayo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.SystemClock;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.tools.Logger;

import java.util.List;

/**
 * The SDK's preferences, its run-time switches and small helpers shared by the pages.
 */
public class AppConfig {

	private static final String PREFS_NAME = "yx_unrayo_prefs";

	/** Taps closer together than this, in milliseconds, are dropped. */
	private static final long CLICK_INTERVAL = 500;

	/**
	 * Times of the last accepted call of each filter, from elapsedRealtime; 0 means none yet.
	 */
	private static long lastClick;
	private static long lastDoubleClick;
	private static long lastBusyClick;
	private static long lastTabSwitch;

	private static Logger logger = Logger.getLogger(AppConfig.class.getName());

	// Tab switches, written when the start-up reply hides a tab.
	public static boolean secondTabEnabled = true;
	public static boolean thirdTabEnabled = true;
	public static boolean fourthTabEnabled = true;

	// Binding a Baidu account is offered only when the game has a bar.
	public static boolean baiduEnabled;
	public static boolean bindAccountEnabled;

	/**
	 * Plain static flags, false until set; they are not written to preferences, so they last only
	 * as long as the process.
	 */
	public static boolean needRefresh;
	public static boolean answerSubmitted;
	public static boolean loggedIn;
	public static boolean baiduLoggedIn;
	public static boolean tiebaSynced;
	public static boolean sessionReady;

	/**
	 * The one preferences file of the SDK (uid, username, displayname, phone, email, bduss, ptoken,
	 * isfirstinstall, ...). getUserPrefs, getAppPrefs and getPreferences return the same file.
	 */
	public static SharedPreferences getPrefs(Context context) {
		// SessionManager keeps its own file under another name, so keys written here and there
		// never collide.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getUserPrefs(Context context) {
		return getPrefs(context);
	}

	public static SharedPreferences getAppPrefs(Context context) {
		return getPrefs(context);
	}

	public static SharedPreferences getPreferences(Context context) {
		return getPrefs(context);
	}

	/**
	 * The host's channel, the appId it started the SDK with.
	 */
	public static String getChannel(Context context) {
		return UnrayoConfig.appId;
	}

	/**
	 * True when a tap follows the last accepted one too closely and should be dropped.
	 */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// A dropped tap does not move lastClick: accepted at 1000 ms, taps at 1400 and 1600 give
		// true then false, since 600 ms has passed by the second.
		if (lastClick != 0 && now - lastClick < CLICK_INTERVAL) {
			return true;
		}
		lastClick = now;
		return false;
	}

	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastDoubleClick != 0 && now - lastDoubleClick < CLICK_INTERVAL) {
			return true;
		}
		lastDoubleClick = now;
		return false;
	}

	/**
	 * True while the last accepted tap is still being handled.
	 */
	public static boolean isBusy() {
		// Same rule as isFastClick on its own timestamp; it measures only the time since the last
		// accepted call.
		long now = SystemClock.elapsedRealtime();
		if (lastBusyClick != 0 && now - lastBusyClick < CLICK_INTERVAL) {
			return true;
		}
		lastBusyClick = now;
		return false;
	}

	/**
	 * True when a tab tap follows the last tab switch too closely.
	 */
	public static boolean isTabSwitchBlocked() {
		long now = SystemClock.elapsedRealtime();
		if (lastTabSwitch != 0 && now - lastTabSwitch < CLICK_INTERVAL) {
			return true;
		}
		lastTabSwitch = now;
		return false;
	}

	/**
	 * Large and extra-large screens have room for two friends in a row.
	 */
	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size class sits in the masked bits; large and extra large compare at or above
		// SIZE_LARGE, while small, normal and undefined fall below.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * In landscape every recommended game fits; in portrait at most four show.
	 */
	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean showAllRecGames(Context context) {
		return isLandscape(context);
	}

	/**
	 * False once the activity behind the context is finishing, so late results are not drawn.
	 */
	public static boolean isReady(Context context) {
		// Any context that is not an Activity always counts as ready.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	public static boolean isEnabled(Context context) {
		return isReady(context);
	}

	/**
	 * Starts the game when first names an installed package; otherwise opens whichever of the two
	 * is a web address (a game's page, or its download).
	 */
	public static void openGame(Context context, String first, String second) {
		Intent intent = null;
		if (first != null && first.length() > 0) {
			// getLaunchIntentForPackage returns null when no such package is installed, which
			// leads on to the web fallback.
			intent = context.getPackageManager().getLaunchIntentForPackage(first);
		}
		if (intent == null) {
			// first wins when it is itself a web address; otherwise second is tried, and if
			// neither is one, nothing opens and a line is logged.
			String url = isWebUrl(first) ? first : second;
			if (!isWebUrl(url)) {
				logger.info("no game to open: " + first + " " + second);
				return;
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		startActivity(context, intent);
	}

	/**
	 * Opens the game's page in the app market.
	 */
	public static void openGameDetail(Context context, String id, String name) {
		logger.info("open game detail " + id + " " + name);
		// Without an app that handles market links the start fails inside startActivity and is
		// only logged; name is used only for the log.
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
	}

	/**
	 * An advertised game opens like any other game's page.
	 */
	public static void handleAdClick(Context context, String id, String name) {
		openGameDetail(context, id, name);
	}

	public static void removeItem(List<String> items, String item) {
		items.remove(item);
	}

	/**
	 * A new background for a tag button, marked while the button is selected or pressed.
	 */
	public static Drawable getItemBackground() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFFFFD27F));
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFFFE3B0));
		// A StateListDrawable uses the first matching entry, so the empty state set, which matches
		// everything, must come last; selected is listed before pressed, so a selected button
		// keeps its colour while pressed.
		drawable.addState(new int[0], new ColorDrawable(0xFFEDEDED));
		return drawable;
	}

	private static boolean isWebUrl(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	private static void startActivity(Context context, Intent intent) {
		// The flag lets a non-Activity context start an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			logger.info("nothing can open " + intent.getData());
		}
	}
}
