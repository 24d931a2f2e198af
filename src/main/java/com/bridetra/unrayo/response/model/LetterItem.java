/*
 * Fills one letter from JSON with opt methods, so no key is required and parsing never throws. The
 * image addresses are copied from img_url into an array of matching length, and DialogueItem
 * reuses parse for the last letter of a dialogue.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对话中的一封私信：发信人、类型（LetterContentType 的序号）与内容。
 */
public class LetterItem {
	private String userId;
	private String profileUrl;
	private int letterType;
	private String letterText;
	private String[] imageUrls;
	private String voiceUrl;
	private int voiceDuration;
	private String time;

	public LetterItem parse(JSONObject json) {
		userId = json.optString("uid");
		profileUrl = json.optString("profile_url");
		letterType = json.optInt("letter_type");
		letterText = json.optString("letter_text");
		JSONArray images = json.optJSONArray("img_url");
		// Without img_url the array has length 0 rather than staying null, so after parse
		// getImageUrls can always be iterated; with two entries it has length 2.
		int count = (images != null) ? images.length() : 0;
		imageUrls = new String[count];
		for (int i = 0; i < count; ++i) {
			imageUrls[i] = images.optString(i);
		}
		voiceUrl = json.optString("voice_url");
		voiceDuration = json.optInt("voice_duration");
		time = json.optString("time");
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public int getLetterType() {
		return letterType;
	}

	public String getLetterText() {
		return letterText;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public String getTime() {
		return time;
	}
}
