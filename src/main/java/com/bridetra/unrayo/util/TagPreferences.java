/*
 * Stores the tag string exactly as given in AppConfig's preferences and returns it; the pairs are
 * neither checked nor split here.
 */
package com.bridetra.unrayo.util;

import android.content.Context;

/**
 * The last text tags the server gave, kept as "id,name,id,name,...".
 */
public class TagPreferences {

	private static final String KEY_TEXT_TAGS = "text_tags";

	/**
	 * "" when nothing was saved.
	 */
	public static String loadTextTags(Context context) {
		return AppConfig.getPrefs(context).getString(KEY_TEXT_TAGS, "");
	}

	public static void saveTextTags(Context context, String tags) {
		// commit writes synchronously, so a load right after this sees the new value.
		AppConfig.getPrefs(context).edit().putString(KEY_TEXT_TAGS, tags).commit();
	}
}
