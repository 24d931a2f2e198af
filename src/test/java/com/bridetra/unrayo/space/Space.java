/*
 * Shared steps for the space tests, in two groups. The screen helpers tap views through the main
 * looper, read the texts an adapter's rows would show, and find and tap a row by its text. The
 * server helpers post requests the way a device does, so players, follows and letters can be set
 * up without going through the screens. Requests go to whatever address the unrayo.server property
 * holds at the moment of the call, so a test that changes the property also redirects these
 * helpers.
 */
package com.bridetra.unrayo.space;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the space tests share: a fresh start, a user's taps, other players on the server. */
final class Space {

	private Space() {
	}


	/** A start on the phone whose id the server knows (seed-udid-10001 is 小明's). */
	static Activity startOnPhone(String androidId) {
		// Written before Host.start, so the game started next sees this id.
		Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);
		return Host.start();
	}

	/** The me tab, once the 501 reply has filled the nickname. */
	static void me(Activity game) {
		((UnrayoMainRegion) Host.view(game, "main_region")).setSelectedIndex(4);
		// An empty nickname means the 501 reply hasn't been applied yet.
		Host.idleUntil("my space", () -> text(game, "yx_my_space_nickname").length() > 0);
	}

	/** The me tab, then 我的好友, once the first page (509) is in. */
	static ListView myFriends(Activity game) {
		me(game);
		tap(Host.view(game, "yx_my_space_my_friend"));
		ListView list = (ListView) Host.view(game, "yx_friends_list");
		Host.idleUntil("the first page of my friends", () -> list.getAdapter() != null);
		return list;
	}

	/** Taps a view as a user does, not faster than AppConfig.isFastClick lets taps through. */
	static void tap(View view) {
		// Advancing the main looper's clock by 600 ms also runs everything due in that time before
		// the click lands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		view.performClick();
	}

	/** Scrolls the list to the row that shows the text and taps the view of that id in it. */
	static void tapInRow(ListView list, String text, String id) {
		// The text may be on a row already on screen or on any row the adapter holds, which rows()
		// reads even when off screen.
		Host.idleUntil("a row with " + text, () -> texts(list).contains(text) || rows(list).toString().contains(text));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Disabled positions are passed over, as rows() does, while i stays an adapter
			// position that setSelection can use.
			if (list.getAdapter().isEnabled(i) && texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				list.setSelection(i);
				int position = i;
				Host.idleUntil("the row on screen", () -> position >= list.getFirstVisiblePosition()
						&& position <= list.getLastVisiblePosition());
				// Children are counted from the first visible position, e.g. position 9 with
				// position 7 first on screen is child 2.
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				tap(row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static String text(Activity game, String id) {
		return ((TextView) Host.view(game, id)).getText().toString();
	}

	/** The texts of every row the list's adapter holds, shown ones only, one row a line. */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// A null adapter gives an empty list rather than an error, so waits can poll before the
		// list is filled.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.isEnabled(i)) {
				// Each row is built fresh by the adapter with no view to reuse, so rows off screen
				// are read too; trim drops the trailing space from texts().
				rows.add(texts(adapter.getView(i, null, list)).trim());
			}
		}
		return rows;
	}

	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Only visible views count, and a hidden group hides all its children; each text is
		// followed by a space, so visible TextViews "a" and "b" give "a b ".
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Players who start the game on other phones (101); their user ids. */
	static List<String> newPlayers(String phonePrefix, int count) throws Exception {
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each udid is prefix plus index, e.g. six-0 to six-5 for six players; the uids come
			// back in that order.
			uids.add(ask(new JSONObject().put("tag", "101").put("udid", phonePrefix + i)).getString("uid"));
		}
		return uids;
	}

	/** The signed-in user follows these users from another of their devices (506). */
	static void follow(Activity game, List<String> uids) throws Exception {
		JSONArray list = new JSONArray();
		for (String uid : uids) {
			list.put(new JSONObject().put("uid", uid));
		}
		Session s = SessionManager.getInstance(game).getSession();
		// Uses the signed-in session's uid and token, so the follow is made for that user without
		// touching the screens.
		ask(new JSONObject().put("tag", "506").put("uid", s.getUid()).put("token", s.getToken())
				.put("selected_player_list", list));
	}

	/** One request to the stand-in server as a device sends it (Base64 JSON). */
	static JSONObject ask(JSONObject request) throws Exception {
		// Every request goes to the same path; the tag inside the JSON tells which call it is.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("unrayo.server") + "/thunder/x").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The body is the request's UTF-8 JSON, Base64-encoded.
		out.write(Base64.getEncoder().encode(request.toString().getBytes(StandardCharsets.UTF_8)));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			got.write(b);
		}
		in.close();
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
		// which the basic decoder would reject.
		return new JSONObject(new String(Base64.getMimeDecoder().decode(got.toByteArray()), StandardCharsets.UTF_8));
	}
}
