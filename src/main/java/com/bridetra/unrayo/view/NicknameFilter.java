/*
 * Works as an EditText input filter: each inserted run of characters is checked one by one and
 * only the allowed ones are kept.
 */
package com.bridetra.unrayo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only Chinese characters, letters, digits and underscores into a nickname: spaces,
 * punctuation and emoji typed or pasted are dropped.
 */
public class NicknameFilter implements InputFilter {

	public NicknameFilter(Context context) {
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		boolean dropped = false;
		// Only source[start, end) is new text and dest is left untouched; typing "a b!" keeps
		// "ab".
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isAllowed(c)) {
				kept.append(c);
			} else {
				dropped = true;
			}
		}
		// null keeps the input as it is
		return dropped ? kept.toString() : null;
	}

	private static boolean isAllowed(char c) {
		// The first range is the basic CJK ideographs block; an emoji's two surrogate halves fall
		// outside every range, so both are dropped.
		return (c >= '\u4e00' && c <= '\u9fa5') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9') || c == '_';
	}
}
