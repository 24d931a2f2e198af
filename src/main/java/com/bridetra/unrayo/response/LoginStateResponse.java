/*
 * Fills this object from a JSON reply with error code, message and acceptance time, whatever the
 * code, and returns itself. Malformed text throws from the JSONObject constructor before any field
 * changes.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStateResponse extends BaseResponse {

    public BaseResponse parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        int errorCode = json.getInt("errorcode");
        String errorMsg = json.getString("errormsg");
        setErrorCode(errorCode);
        setErrorMessage(errorMsg);
        // Read whatever the error code, so even an error reply must carry "accept_time" or this
        // throws.
        String acceptTime = json.getString("accept_time");
        setAcceptTime(acceptTime);
        return this;
    }
}
