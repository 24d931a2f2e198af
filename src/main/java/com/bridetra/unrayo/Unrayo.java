/*
 * Public entry point. start copies the host's arguments into the static UnrayoConfig fields,
 * creates the ViewNavigator singleton and asks LogicController to begin. start therefore has to
 * run before anything reads those fields.
 */
package com.bridetra.unrayo;

import android.app.Activity;

import com.bridetra.unrayo.event.LogicController;
import com.bridetra.unrayo.event2.ViewNavigator;

/**
 * The host game's entry to the SDK.
 */
public class Unrayo {

	/**
	 * The screen edge the panel hangs on. Only Left and Right have a panel layout.
	 */
	public enum UIAlignment {
		Left, Right, Bottom
	}

	/**
	 * Told when the panel slides open and closed.
	 */
	public interface UnrayoListener {
		void unrayoViewAppear();

		void unrayoViewDisappear();
	}

	/**
	 * Fills UnrayoConfig, creates the navigator and starts the SDK's logic, which signs in and
	 * shows the panel once the network and the display allow it.
	 */
	public static void start(Activity activity, String appId, String appKey, String appSecret,
			UIAlignment alignment, UnrayoListener listener) {
		UnrayoConfig.activity = activity;
		UnrayoConfig.appId = appId;
		UnrayoConfig.appKey = appKey;
		UnrayoConfig.appSecret = appSecret;
		// The version is fixed here and overwrites any value set earlier.
		UnrayoConfig.sdkVersion = "1.0";
		UnrayoConfig.alignment = alignment;
		UnrayoConfig.listener = listener;
		// Called only for its side effect of creating the singleton before the logic can ask for
		// it.
		ViewNavigator.getInstance();
		LogicController.getInstance().startWhenReady();
	}
}
