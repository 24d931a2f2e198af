/*
 * Holds one topic being composed: its content kind, text, an image and a voice clip each with a
 * local path and an uploaded address, and label ids and names for text and voice. Fields start
 * null or zero and are filled step by step as the draft is edited and its files are uploaded.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;

/**
 * 正在编辑的话题（303）。编辑页与发布流程用两套名字读写同一批字段：
 * getTopicType 即 getContentType，getAttachmentPath 即 getImagePath，setAttachmentUrl 写入 getImageUrl，
 * setTextContent 写入 getTopicText，setTextTagId/setTextTagName 写入 getTextLabelId/getTextLabel，
 * setVoiceTagId/setVoiceTagName 写入 getVoiceLabelId/getVoiceTag，setVoiceSeconds 写入 getVoiceDuration。
 */
public class TopicDraft {
	/**
	 * Null until setContentType runs; both getters return this one field, so changing it affects
	 * both.
	 */
	private TopicContentType contentType;
	// 本地图片路径
	private String imagePath;
	// 上传后的图片地址
	private String imageUrl;
	private String textContent;
	private String textTagId;
	private String textTagName;
	private String voiceTagId;
	private String voiceTagName;
	// 本地录音路径
	private String voicePath;
	// 上传后的语音地址
	private String voiceUrl;
	/**
	 * An int with no range check. It is zero when never set, and a negative value is stored as
	 * given.
	 */
	private int voiceSeconds;

	public TopicContentType getContentType() {
		return contentType;
	}

	public TopicContentType getTopicType() {
		return contentType;
	}

	public void setContentType(TopicContentType contentType) {
		this.contentType = contentType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getAttachmentPath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.imageUrl = attachmentUrl;
	}

	public String getTopicText() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getTextLabelId() {
		return textTagId;
	}

	public void setTextTagId(String textTagId) {
		this.textTagId = textTagId;
	}

	public String getTextLabel() {
		return textTagName;
	}

	public void setTextTagName(String textTagName) {
		this.textTagName = textTagName;
	}

	public String getVoiceLabelId() {
		return voiceTagId;
	}

	public void setVoiceTagId(String voiceTagId) {
		this.voiceTagId = voiceTagId;
	}

	public String getVoiceTag() {
		return voiceTagName;
	}

	public void setVoiceTagName(String voiceTagName) {
		this.voiceTagName = voiceTagName;
	}

	public String getVoicePath() {
		return voicePath;
	}

	/**
	 * A new path leaves voiceUrl as it was, so a re-recorded clip keeps the old uploaded address
	 * until setVoiceUrl runs.
	 */
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getVoiceDuration() {
		return voiceSeconds;
	}

	public void setVoiceSeconds(int voiceSeconds) {
		this.voiceSeconds = voiceSeconds;
	}
}
