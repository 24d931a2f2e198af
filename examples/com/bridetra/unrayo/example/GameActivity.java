/*
 * Embeds the SDK in a minimal host screen. onCreate fills the two host-set config fields, then
 * calls Unrayo.start with the left edge and this Activity as the listener, then starts the
 * periodic unread fetch. The pause and resume callbacks go to ViewNavigator so the panel follows
 * the game's lifecycle. The listener methods only log the panel's state.
 */
package com.bridetra.unrayo.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.bridetra.unrayo.Unrayo;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event.LogicController;
import com.bridetra.unrayo.event2.ViewNavigator;

/**
 * The host game's part: the shortest Activity that embeds the SDK. It starts the SDK with its app
 * id, key and secret, hangs the panel on the left edge, has the unread count fetched every half
 * minute, and detaches and re-adds the panel as the game pauses and resumes.
 */
public class GameActivity extends Activity implements Unrayo.UnrayoListener {

	/** How often, in milliseconds, the SDK asks for the unread count that the panel's badge shows. */
	static final int UNREAD_PERIOD = 30000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView game = new TextView(this);
		game.setText("游戏画面");
		setContentView(game);
		// These are set before Unrayo.start, so the host-owned fields are already filled when the
		// SDK's logic begins.
		UnrayoConfig.extraInfo = "example";
		UnrayoConfig.sdkPackage = getPackageName();
		Unrayo.start(this, "10001", "example-app-key", "example-app-secret", Unrayo.UIAlignment.Left, this);
		LogicController.getInstance().runLogic(UNREAD_PERIOD);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ViewNavigator.onAppPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewNavigator.onAppResume();
	}

	@Override
	public void unrayoViewAppear() {
		Log.i("GameActivity", "panel open");
	}

	@Override
	public void unrayoViewDisappear() {
		Log.i("GameActivity", "panel closed");
	}
}
