/*
 * Holds helpers shared by the message tests. ask lets a test act as any seeded user by posting
 * straight to the community server, and hongWrites and the tests' own checks are built on it. It
 * needs the unrayo.server property, which the test class sets beforehand. The other helpers reach
 * and read the game's screens: openMessages walks to the message list, while inRow, tapRow and
 * text see only views that are attached and shown, so callers first wait through Host.idleUntil.
 */
package com.bridetra.unrayo.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;

/**
 * What the message tests share: another user's device talking to the stand-in server, and the
 * way to the message list (the me tab's message button).
 */
public final class Server {
	/** 小红, a seeded user. */
	static final String HONG = "10002", HONG_TOKEN = "seed-token-10002";
	/** 阿强, a seeded user. */
	static final String QIANG = "10003", QIANG_TOKEN = "seed-token-10003";

	private Server() {
	}

	/** One request as another device sends it: Base64 JSON with uid, token and tag, plus fields. */
	public static JSONObject ask(String uid, String token, int tag, Object... fields) {
		try {
			// tag is sent as a string, while the extra fields keep their Java types, so numbers
			// stay numbers in the JSON.
			JSONObject req = new JSONObject().put("uid", uid).put("token", token).put("tag", String.valueOf(tag));
			// fields are name and value pairs; an odd count makes fields[i + 1] throw, which
			// surfaces as the AssertionError below.
			for (int i = 0; i < fields.length; i += 2) {
				req.put((String) fields[i], fields[i + 1]);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("unrayo.server") + "/thunder/x").openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			// The body is the request JSON's UTF-8 bytes in Base64; the reply comes back in Base64
			// too.
			out.write(Base64.getEncoder().encode(req.toString().getBytes(StandardCharsets.UTF_8)));
			out.close();
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// which the basic decoder would reject.
			return new JSONObject(new String(Base64.getMimeDecoder().decode(read(c.getInputStream())), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Any failure, network or JSON, becomes an AssertionError, so callers need not declare
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// Reads one byte at a time until the end of the stream, then closes the stream.
		for (int b; (b = in.read()) != -1;) {
			got.write(b);
		}
		in.close();
		return got.toByteArray();
	}


	/** 小红 sends the signed-in user a text letter. */
	public static void hongWrites(Activity game, String text) {
		ask(HONG, HONG_TOKEN, 805, "sendto_uid", myUid(game), "letter_type", 0, "letter_text", text);
	}

	static String myUid(Activity game) {
		return SessionManager.getInstance(game).getSession().getUid();
	}

	/** The me tab, then its title's message button: the message list on its first tab. */
	static void openMessages(Activity game) {
		((UnrayoMainRegion) Host.view(game, "main_region")).setSelectedIndex(4);
		// Index 4 is the tab whose title text this wait looks for.
		Host.idleUntil("my space", () -> Host.screen(game).contains("个人中心"));
		// MySpaceView drops a tap within 500 ms of the last one (AppConfig.isFastClick).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Host.view(game, "yx_home_title_right").performClick();
		Host.waitForText(game, "话题消息");
	}

	/** A view of that id inside a row of the list on screen, or null. */
	static View inRow(Activity game, String listId, String idName) {
		ListView list = (ListView) Host.view(game, listId);
		// Ids are looked up by name at run time, in the game's own package.
		int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
		// Only attached children are searched, so a row that is scrolled off screen is never
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// A match must be shown; a hidden match in one row does not stop the search of the
			// rows after it.
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Taps the row of a list on screen that shows the text. */
	static void tapRow(Activity game, String listId, String text) {
		// Waits for the text first, so the list has loaded before its children are scanned.
		Host.waitForText(game, text);
		ListView list = (ListView) Host.view(game, listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row).contains(text)) {
				// performItemClick needs the adapter position, which counts header rows, rather
				// than the child index.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The texts a view shows, one a line. */
	static String text(View view) {
		StringBuilder out = new StringBuilder();
		// Hidden text views are left out, yet the children of a hidden group are still visited,
		// and their own isShown check drops them.
		if (view.isShown() && view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(text(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** A finger drawn a long way down the list: it scrolls to its top, then pulls; then lifted. */
	static void pullDown(ListView list) {
		// All events share the down time t, and the event time grows with y, so the gesture runs
		// from 10 to 4000 pixels in steps of 30 over 4 seconds of event time.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 4000; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 10, 4000, 0));
	}
}
