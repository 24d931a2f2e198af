/*
 * Every entry point ends in showText, which shows a short toast at once on the main thread or
 * posts it there from any other thread. The resource-name forms resolve the name against
 * UnrayoConfig.activity, so that field must be set before they are called.
 */
package com.bridetra.unrayo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bridetra.unrayo.UnrayoConfig;

/**
 * Short toasts, shown on the UI thread. The one-argument forms take the name of a string resource
 * and show it over UnrayoConfig.activity; the (Context, String) forms show the text itself.
 */
public class ToastUtil {

	/**
	 * Bound to the main looper, so posted toasts run on the UI thread whatever thread made the
	 * call.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(String resName) {
		// An unknown name gives id 0, which getString rejects with an exception before any toast
		// is made.
		showText(UnrayoConfig.activity, UnrayoConfig.activity.getString(
				ResourceUtil.getStringId(UnrayoConfig.activity, resName)));
	}

	public static void showRes(String resName) {
		show(resName);
	}

	public static void showToast(String resName) {
		show(resName);
	}

	public static void showResourceMessage(String resName) {
		show(resName);
	}

	/**
	 * The praise rows' twin of showRes.
	 */
	public static void showResToast(String resName) {
		show(resName);
	}

	public static void show(Context context, String text) {
		showText(context, text);
	}

	public static void showToast(Context context, String text) {
		showText(context, text);
	}

	public static void showMessage(Context context, String text) {
		showText(context, text);
	}

	private static void showText(final Context context, final String text) {
		// Toast.makeText needs a looper, so off the main thread the toast is handed to the main
		// one instead of being made here.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
