/*
 * Reads a file's length by path through java.io.File, with no stream opened.
 */
package com.bridetra.unrayo.tools;

import java.io.File;

public class FileUtil {

	/**
	 * The file's length in bytes, 0 when it does not exist.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}
}
