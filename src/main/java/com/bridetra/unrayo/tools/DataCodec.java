package com.bridetra.unrayo.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The wire encoding: Base64 (standard alphabet) of the UTF-8 JSON text.
 */
public class DataCodec {

	public String encode(String json) {
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Line breaks in the input are ignored. Text that is not Base64, such as a body that is still
	 * plain JSON, is returned as it is.
	 */
	public String decode(String data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.getDecoder().decode(data.replaceAll("[\\r\\n]", "").trim());
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return data;
		}
	}
}
