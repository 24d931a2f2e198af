/*
 * Resets static state between Robolectric tests in one JVM and then builds a fresh game Activity.
 * Its waiting helpers advance the main looper through StartGame.idle until a condition holds or
 * ten seconds pass.
 */
package com.bridetra.unrayo.example;

import android.app.Activity;
import android.view.View;

import com.bridetra.unrayo.event.LogicController;
import com.bridetra.unrayo.event2.ViewNavigator;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.util.AppConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts the host game's Activity as a new process of the game would: the SDK's singletons and
 * AppConfig's times of the last taps (ahead of this test's clock) of an earlier test in the same
 * JVM are dropped first, then GameActivity starts the SDK, the start-up
 * request signs the device in, and the panel is opened by its handle.
 */
public final class Host {

	private Host() {
	}

	public static Activity start() {
		// Reflection reaches the private static fields, and any failure fails the test at once.
		for (Field field : AppConfig.class.getDeclaredFields()) {
			if (field.getType() == long.class && field.getName().startsWith("last")) {
				field.setAccessible(true);
				try {
					field.setLong(null, 0);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		// Clearing instance before the Activity starts makes each getInstance build a new
		// singleton for this run.
		for (Class<?> type : new Class<?>[] {ViewNavigator.class, LogicController.class, SessionManager.class}) {
			try {
				Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The tap opens the panel, and the half-second idle lets it settle before the test goes
		// on.
		StartGame.waitFor(game, "panelHandle").performClick();
		StartGame.idle(500);
		return game;
	}

	/** Runs the main looper, time moving on, until the condition holds (at most ten seconds). */
	public static void idleUntil(String what, BooleanSupplier condition) {
		// 200 steps of 50 ms make the ten seconds; the check after the loop still passes a
		// condition met on the last step.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			StartGame.idle(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** The texts shown on the game's window. */
	public static String screen(Activity game) {
		return StartGame.screenText(game.getWindow().getDecorView());
	}

	/** Runs the main looper until a text shows on the window. */
	public static void waitForText(Activity game, String text) {
		idleUntil("\"" + text + "\" on screen", () -> screen(game).contains(text));
	}

	/** A view of the window by its id name, once it is attached. */
	public static View view(Activity game, String idName) {
		return StartGame.waitFor(game, idName);
	}
}
