/*
 * Passes the boolean from one broadcast to the callback the constructor received. Each constructor
 * sets only one of the two fields, so at most one callback fires per broadcast.
 */
package com.bridetra.unrayo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Tieba SDK's login sync result (action
 * com.baidu.tiebasdk.broadcast.syncLoginFromRemote, boolean extra "result") and hands it to the
 * callback it was built with.
 */
public class TiebaLoginBroadcastReceiver extends BroadcastReceiver {

	/** Callback of LoginView. */
	public interface ResultCallback {
		void onResult(Boolean result);
	}

	/** Callback of FillUnameView. */
	public interface LoginSyncCallback {
		void onSyncResult(Boolean result);
	}

	private ResultCallback resultCallback;
	private LoginSyncCallback syncCallback;

	public TiebaLoginBroadcastReceiver(ResultCallback callback) {
		resultCallback = callback;
	}

	public TiebaLoginBroadcastReceiver(LoginSyncCallback callback) {
		syncCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra counts as false; the value is boxed because both callbacks take a
		// Boolean.
		Boolean result = intent.getBooleanExtra("result", false);
		// Only the field its constructor set can be non-null here.
		if (resultCallback != null) {
			resultCallback.onResult(result);
		}
		if (syncCallback != null) {
			syncCallback.onSyncResult(result);
		}
	}
}
