/*
 * Parses a JSON reply into an error code, an error message and, when the code is 0, an accept time
 * and a dialogue id. parseJson fills this object in place and returns it, so the call can be
 * chained.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogueIdResponse extends BaseResponse {

	private String dialogueId;

	public String getDialogueId() {
		return dialogueId;
	}

	public void setDialogueId(String dialogueId) {
		this.dialogueId = dialogueId;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);

		errorCode = jObject.getInt("errorcode");
		errorMessage = jObject.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
		// With a nonzero code, dialogueId is left unassigned. accept_time and dialogue_id are
		// read, and so required, only on success.
		if (errorCode == 0) {
			acceptTime = jObject.getString("accept_time");
			setAcceptTime(acceptTime);
			setDialogueId(jObject.getString("dialogue_id"));
		}

		return this;
	}

}
