/*
 * Drives the example Activity under Robolectric. start stores the community server's value as a
 * system property, builds GameActivity, waits for the panel handle and taps it. It may then switch
 * the main region's tab, and finally writes a picture and a text dump of the window. waitFor and
 * idle advance the main looper in 50 ms slices with short real sleeps, so that work posted back
 * from other threads gets run. screenText walks the view tree depth first, and write renders the
 * decor view into a bitmap.
 */
package com.bridetra.unrayo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the host game's Activity under Robolectric against the stand-in
 * community server, lets the start-up request sign the device in, opens the panel on the tab that
 * -Dunrayo.tab names (0 home … 4 me), and writes target/unrayo-start.png (the window) and
 * target/unrayo-start.txt (the texts on screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartGame {

	@Test
	public void start() throws Exception {
		// The value CommunityServer.start returns is stored as unrayo.server before the Activity
		// exists, so it is already set when onCreate starts the SDK.
		System.setProperty("unrayo.server", CommunityServer.start());
		try {
			// setup drives the Activity through create, start and resume, so Unrayo.start has
			// already run by the time this returns.
			Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			// The handle is found by polling, because the panel is added only after asynchronous
			// start-up work.
			View handle = waitFor(game, "panelHandle");
			handle.performClick();
			// One second of looper time lets the 300 ms opening slide in Panel finish.
			idle(1000);
			// The default 0 keeps the region's first tab; a value that is not a number makes
			// parseInt throw and ends the run.
			int tab = Integer.parseInt(System.getProperty("unrayo.tab", "0"));
			if (tab != 0) {
				((UnrayoMainRegion) waitFor(game, "main_region")).setSelectedIndex(tab);
			}
			// Three more seconds let the shown tab's requests answer before the screen is
			// captured.
			idle(3000);
			write(game, new File("target"));
		} finally {
			// Runs even when waitFor throws its AssertionError.
			CommunityServer.stop();
		}
	}

	/** Runs the main looper, with time moving on, until the view of that id is attached. */
	static View waitFor(Activity activity, String idName) {
		// The id is resolved by name at run time, the same way the SDK's views are found through
		// ResourceUtil.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		// At most 200 tries of 50 ms each, which is 10 s of looper time, before giving up.
		for (int i = 0; i < 200; i++) {
			View view = activity.getWindow().getDecorView().findViewById(id);
			if (view != null) {
				return view;
			}
			idle(50);
		}
		throw new AssertionError("no view " + idName + " on screen");
	}

	/** Runs the main looper for the given time, letting the worker threads' replies land. */
	static void idle(long millis) {
		// Works in 50 ms slices, so 1000 ms makes 20 slices, each followed by a 10 ms real sleep
		// that gives other threads time to post their results.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, and the loop goes on.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The texts of every TextView shown, in layout order, one a line. */
	static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		// Only shown, non-empty TextViews count; Buttons are TextViews too, so their labels appear
		// as well.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Children are visited in index order, so a parent's text comes before its children's.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(screenText(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	static void write(Activity activity, File dir) throws Exception {
		View root = activity.getWindow().getDecorView();
		dir.mkdirs();
		// The decor view must already be laid out, because createBitmap rejects a width or height
		// of zero.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream png = new FileOutputStream(new File(dir, "unrayo-start.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		// Written as UTF-8 so that non-ASCII screen texts are kept.
		PrintWriter text = new PrintWriter(new File(dir, "unrayo-start.txt"), "UTF-8");
		text.print(screenText(root));
		text.close();
	}
}
