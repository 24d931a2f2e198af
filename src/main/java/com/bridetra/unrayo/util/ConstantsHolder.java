/*
 * Holds the external-storage files that a topic's screenshot and voice recording pass through, and
 * the enums that name content kinds, sort orders, ranking scopes and list modes. Both paths are
 * built once, when the class loads, from the external storage directory.
 */
package com.bridetra.unrayo.util;

import android.os.Environment;

/**
 * Fixed paths and the kinds whose ordinals go on the wire: keep the order of every enum.
 */
public class ConstantsHolder {

	/** Where the screen grab for a new topic is written and read back. */
	public static final String SCREENSHOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/yx_screenshot.png";

	/** Where a voice topic is recorded. */
	public static final String VOICE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/yx_voice.amr";

	public enum TopicContentType {
		TYPE_TEXT, TYPE_VOICE
	}

	public enum LetterContentType {
		TYPE_TEXT, TYPE_VOICE, TYPE_PICTURE
	}

	public enum TopicSortType {
		TYPE_NEW_REPLY, TYPE_ALL, TYPE_TOP
	}

	public enum RankingType {
		TYPE_FRIEND, TYPE_ALL
	}

	public enum ListMode {
		MODE_MINE, MODE_THIRDPARTY
	}
}
