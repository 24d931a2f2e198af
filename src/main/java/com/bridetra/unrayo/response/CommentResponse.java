/*
 * Parses a reply to a comment post: error fields first, then on errorcode 0 the accept time and an
 * optional comment_id, which leaves commentId unchanged (null on a fresh instance) when absent.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponse extends BaseResponse {
	private String commentId;

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorcode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorcode);
		setErrorMessage(errorMsg);
		if(0 == errorcode){
			String acceptTime = json.getString("accept_time");
			setAcceptTime(acceptTime);
			if(json.has("comment_id")){
				commentId = json.getString("comment_id");
			}
		}
		return this;
	}
}
