/*
 * Parses a JSON reply holding an error code and message and, on success, a list of dialogue
 * entries. Each element of dialogue_list goes to DialogueItem.parseJson in array order, and the
 * results are collected into a fresh list on this object.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import com.bridetra.unrayo.response.model.DialogueItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogueListResponse extends BaseResponse {

	private ArrayList<DialogueItem> dialogues;

	public ArrayList<DialogueItem> getDialogues() {
		return dialogues;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {
		JSONObject jObject = new JSONObject(responseString);

		errorCode = jObject.getInt("errorcode");
		errorMessage = jObject.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
		// With a nonzero code, dialogues is not assigned, so getDialogues on a fresh object
		// returns null rather than an empty list.
		if (errorCode == 0) {
			acceptTime = jObject.getString("accept_time");
			setAcceptTime(acceptTime);

			dialogues = new ArrayList<DialogueItem>();
			JSONArray jDialogues = jObject.getJSONArray("dialogue_list");
			// The length is read once. An empty array yields an empty list, and any malformed
			// element throws JSONException, which abandons the whole parse after dialogues has
			// already been replaced.
			for (int i = 0, length = jDialogues.length(); i < length; i++) {
				JSONObject jDialogue = jDialogues.getJSONObject(i);
				DialogueItem dItem = new DialogueItem().parseJson(jDialogue);
				dialogues.add(dItem);
			}
		}
		return this;
	}

}
