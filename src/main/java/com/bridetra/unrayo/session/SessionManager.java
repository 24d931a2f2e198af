/*
 * Stores the signed-in user and the voice labels in one private preferences file, reached through
 * a single process-wide instance. saveUser writes the whole account after sign-in, saveUserInfo
 * later changes only nickname and picture, and getSession rebuilds a Session from uid, token and
 * username on every call. Labels are kept as one JSON array string and turned back into LabelItem
 * objects by loadLabels.
 */
package com.bridetra.unrayo.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.unrayo.data.model.LabelItem;
import com.bridetra.unrayo.model.UserInfo;
import com.bridetra.unrayo.session.model.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the signed-in user and the voice labels in a preferences file of their own, so they
 * outlive the process.
 */
public class SessionManager {

	private static final String PREFS_NAME = "yx_unrayo_session";

	private static SessionManager instance;

	private final SharedPreferences prefs;

	private SessionManager(Context context) {
		// The application context is kept, so the singleton does not hold on to whichever activity
		// first asked for it.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager(context);
		}
		return instance;
	}

	/**
	 * The signed-in user, or null before the first sign-in.
	 */
	public Session getSession() {
		String uid = prefs.getString("uid", null);
		// An empty uid counts as not signed in as well.
		if (uid == null || uid.length() == 0) {
			return null;
		}
		return new Session(uid, prefs.getString("token", ""), prefs.getString("username", ""));
	}

	public Session getCurrentSession() {
		return getSession();
	}

	/**
	 * Starts the session of a user who has just signed in, replacing any earlier one.
	 */
	public void saveUser(UserInfo user) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uid", user.getUid());
		editor.putString("token", user.getToken());
		editor.putString("username", user.getUsername());
		editor.putString("nickname", user.getNickname());
		editor.putString("profile_url", user.getProfileUrl());
		editor.putInt("gender", user.getGender());
		// The date is stored as milliseconds, 0 when the user has none.
		editor.putLong("date", user.getDate() != null ? user.getDate().getTime() : 0);
		// commit writes before returning, so a getSession right after sees the new uid and token.
		editor.commit();
	}

	/**
	 * Updates the nickname or the picture the signed-in user changed; fields left null stay as they
	 * are.
	 */
	public void saveUserInfo(UserInfo user) {
		SharedPreferences.Editor editor = prefs.edit();
		if (user.getNickname() != null) {
			editor.putString("nickname", user.getNickname());
		}
		if (user.getProfileUrl() != null) {
			editor.putString("profile_url", user.getProfileUrl());
		}
		editor.commit();
	}

	/**
	 * The voice labels last saved, empty when none were.
	 */
	public List<LabelItem> loadLabels() {
		ArrayList<LabelItem> labels = new ArrayList<LabelItem>();
		try {
			JSONArray array = new JSONArray(prefs.getString("labels", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				LabelItem item = new LabelItem();
				item.setId(json.optString("id"));
				item.setName(json.optString("name"));
				labels.add(item);
			}
		} catch (JSONException e) {
			// On a bad entry the labels read before it are still returned.
			e.printStackTrace();
		}
		return labels;
	}

	public void saveLabels(ArrayList<LabelItem> labels) {
		JSONArray array = new JSONArray();
		try {
			for (LabelItem item : labels) {
				JSONObject json = new JSONObject();
				// org.json drops a key whose value is put as null, so a null id or name comes back
				// from loadLabels as an empty string.
				json.put("id", item.getId());
				json.put("name", item.getName());
				array.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString("labels", array.toString()).commit();
	}
}
