/*
 * getLogger tags each new logger with the text after the last dot, e.g. com.a.BitmapSaver gives
 * BitmapSaver, or the whole name when there is no dot.
 */
package com.bridetra.unrayo.tools;

import android.util.Log;

/**
 * A named logger over android.util.Log; the tag is the simple name of the class it was made for.
 */
public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String name) {
		return new Logger(name.substring(name.lastIndexOf('.') + 1));
	}

	public void debug(String message) {
		// A null message logs as the text null.
		Log.d(tag, String.valueOf(message));
	}

	public void d(String message) {
		debug(message);
	}

	public void info(String message) {
		Log.i(tag, String.valueOf(message));
	}

	public void log(String message) {
		info(message);
	}
}
