/*
 * Parses a reply carrying a notice text: errorcode and errormsg are always read, and on code 0
 * notify_text and accept_time are both required, so a success reply missing either throws
 * JSONException.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  带提示文案的响应
 */
public class NotifyTextResponse extends BaseResponse {
	private String notifyText;

	/**
	 *  getNotifyText
	 * @return the notifyText
	 */
	public String getNotifyText() {
		return notifyText;
	}
	/**
	 *  setNotifyText
	 * @param notifyText the notifyText to set
	 */
	public void setNotifyText(String notifyText) {
		this.notifyText = notifyText;
	}
	public BaseResponse parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);

		int errorcode = json.getInt("errorcode");
		String errormsg = json.getString("errormsg");
		setErrorCode(errorcode);
		setErrorMessage(errormsg);
		// notify_text is stored before accept_time is read, so when accept_time is missing the
		// exception leaves the text already set.
		if (errorcode == 0) {
			// 文案
			String notifyText = json.getString("notify_text");
			setNotifyText(notifyText);
			// 受理时间
			String time = json.getString("accept_time");
			setAcceptTime(time);
		}
		return this;
	}

}
