/*
 * Reads a dialogue row by first letting LetterItem.parse fill the last letter's fields from the
 * same object, then adding dialogue_id and nickname, both empty when absent.
 */
package com.bridetra.unrayo.response.model;

import org.json.JSONObject;

/**
 * 私信列表的一行：一段对话，对方的 uid、昵称、头像，以及最后一封私信。
 */
public class DialogueItem extends LetterItem {
	private String dialogueId;
	private String nickname;

	public DialogueItem parseJson(JSONObject json) {
		parse(json);
		dialogueId = json.optString("dialogue_id");
		nickname = json.optString("nickname");
		return this;
	}

	public String getDialogueId() {
		return dialogueId;
	}

	public String getNickname() {
		return nickname;
	}
}
