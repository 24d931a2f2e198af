/*
 * Reads a JSON acknowledgement into this object and returns it. Both error keys are read before
 * either setter runs, so a missing message throws with the object still unchanged.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUrlResponse extends BaseResponse {

	/**
	 * Both error keys are required; "accept_time" is read only when the code is zero, otherwise it
	 * stays unset.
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
