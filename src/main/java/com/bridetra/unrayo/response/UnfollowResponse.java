/*
 * Reads a JSON acknowledgement into this object and returns it. getInt also accepts a numeric
 * string, so an "errorcode" of "0" still counts as success.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfollowResponse extends BaseResponse {

	/**
	 * Error keys are always required; "accept_time" is required only when the code is zero.
	 */
	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorcode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorcode);
		setErrorMessage(errorMsg);
		if(0 == errorcode){
			String acceptTime = json.getString("accept_time");
			setAcceptTime(acceptTime);
		}
		return this;
	}

}
