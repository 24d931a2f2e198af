/*
 * Parses a letter list reply, filling letters from letter_list through LetterItem.parse when
 * errorcode is 0 and returning this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.LetterItem;

public class LetterListResponse extends BaseResponse {
	private ArrayList<LetterItem> letters;

	public ArrayList<LetterItem> getLetters() {
		return letters;
	}

	public LetterListResponse() {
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
        	// letters is replaced before the loop runs, so if an item throws, the field holds only
        	// the items parsed so far; an empty array leaves it empty, not null.
        	letters = new ArrayList<LetterItem>();
        	JSONArray letterList = json.getJSONArray("letter_list");
        	for(int i = 0; i < letterList.length(); ++i){
        		JSONObject letter = letterList.getJSONObject(i);
        		letters.add(new LetterItem().parse(letter));
        	}

        }

        return this;
    }
}
