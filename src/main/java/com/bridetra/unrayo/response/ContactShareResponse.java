/*
 * Parses a contact sharing reply into a list of name and phone entries, a download link and a
 * message text, all filled only when errorcode is 0; parse returns this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.event2.login.ContactEntry;

public class ContactShareResponse extends BaseResponse {
	private String messageContent;

	public String getMessageContent() {
		return messageContent;
	}


	private String downUrl;
	private ArrayList<ContactEntry> contacts;

	public String getDownUrl() {
		return downUrl;
	}

	public ArrayList<ContactEntry> getContacts() {
		return contacts;
	}

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorCode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);

		// accept_time is not read here, so the inherited acceptTime stays null even on success.
		if(0 == errorCode){
			ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();
			JSONArray contacts = json.getJSONArray("contact_list");
			int length = contacts.length();
			for(int i = 0; i < length; ++i){
				JSONObject contact = contacts.getJSONObject(i);
				ContactEntry item = new ContactEntry();
				// Both name and phone are required for each entry; a missing key throws
				// JSONException and the contacts field keeps its earlier value.
				item.setName(contact.getString("name"));
				item.setPhone(contact.getString("phone"));
				contactList.add(item);
			}
			this.contacts = contactList;

			this.downUrl = json.getString("down_url");
			this.messageContent = json.getString("message_content");
		}
		return this;
	}

}
