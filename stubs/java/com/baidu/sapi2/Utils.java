/*
 * Stand-in for the Baidu account SDK (sapi2): the checks of the sign-in form's fields.
 */
package com.baidu.sapi2;

public class Utils {

	/** Not null and not blank. */
	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** 6 to 14 characters without white space. */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("\\S{6,14}");
	}

	/**
	 * Letters, digits, "_" and Chinese characters, at most 14 bytes where a Chinese character
	 * counts two.
	 */
	public static boolean isValidUsername(String username) {
		if (username == null || !username.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+")) {
			return false;
		}
		int bytes = 0;
		for (int i = 0; i < username.length(); i++) {
			bytes += username.charAt(i) > 0x7f ? 2 : 1;
		}
		return bytes <= 14;
	}
}
