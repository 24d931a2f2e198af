/*
 * Parses a reply holding only a status and an accept time: errorcode and errormsg are required,
 * and accept_time is read, and then required, only when errorcode is 0.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只有受理时间的响应
 */
public class AcceptTimeResponse extends BaseResponse {
	public BaseResponse parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		int errorcode = json.getInt("errorcode");
		String errormsg = json.getString("errormsg");
		setErrorCode(errorcode);
		setErrorMessage(errormsg);
		if (errorcode == 0) {
			String time = json.getString("accept_time");
			setAcceptTime(time);
		}
		return this;
	}
}
