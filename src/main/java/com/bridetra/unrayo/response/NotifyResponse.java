/*
 * Parses a notification list reply, building notifyList from notify_list with NotifyItem.parse
 * when errorcode is 0 and returning this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.NotifyItem;

public class NotifyResponse extends BaseResponse {
	private ArrayList<NotifyItem> notifyList;

	public ArrayList<NotifyItem> getNotifyList() {
		return notifyList;
	}

	public NotifyResponse() {
	}

    public BaseResponse parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        errorCode = json.getInt("errorcode");
        errorMessage = json.getString("errormsg");
        setErrorCode(errorCode);
        setErrorMessage(errorMessage);

        if(0 == errorCode){
        	acceptTime = json.getString("accept_time");
        	setAcceptTime(acceptTime);
        	// The field is replaced before filling, so an item that throws leaves a partial list
        	// in notifyList; a reply with an empty array yields an empty list rather than null.
        	notifyList = new ArrayList<NotifyItem>();
        	JSONArray notifys = json.getJSONArray("notify_list");
        	int length = notifys.length();
        	for(int i = 0; i < length; ++i){
        		JSONObject notify = notifys.getJSONObject(i);
        		notifyList.add(new NotifyItem().parse(notify));
        	}

        }

        return this;
    }
}
