/*
 * Fills this object from a JSON acknowledgement: error code and message always, an acceptance time
 * only when the code is zero. It returns itself, so parsing and reading fit in one expression.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowResponse extends BaseResponse {

	/**
	 * Throws JSONException if either error key is missing; a success reply must also carry
	 * "accept_time".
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
