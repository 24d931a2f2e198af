/*
 * Encodes outgoing JSON text and decodes incoming text, letting decode pass through anything that
 * does not look like Base64.
 */
package com.bridetra.unrayo.tools;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * The wire encoding: Base64 (standard alphabet) of the UTF-8 JSON text.
 */
public class DataCodec {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** Base64 text, line breaks aside. */
	private static final Pattern BASE64 = Pattern.compile("([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?");

	public String encode(String json) {
		// NO_WRAP keeps the output on one line.
		return Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Line breaks in the input are ignored. Text that is not Base64, such as a body that is still
	 * plain JSON, is returned as it is.
	 */
	public String decode(String data) {
		if (data == null) {
			return null;
		}
		String text = data.replaceAll("\\s", "");
		// The length must be a multiple of four and padding may sit only at the end; text with
		// braces or quotes, like raw JSON, fails and comes back unchanged with its whitespace.
		if (!BASE64.matcher(text).matches()) {
			return data;
		}
		return new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
	}
}
