/*
 * Holds one private letter to send: the recipient uid, the letter type, and the text, voice or
 * image fields, with the local file path of a voice to upload. Every field passes straight through
 * its getter and setter with no checks.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.ConstantsHolder.LetterContentType;

/**
 * 发送一封私信的参数（805）：收信人与文字、语音或图片内容；filePath 是待上传的本地语音文件。
 */
public class LetterSendParams {
	private String sendToUid;
	private LetterContentType letterType;
	private String letterText;
	private String voiceUrl;
	// 语音秒数
	private int voiceDuration;
	private String[] imageUrls;
	private String filePath;

	public String getSendToUid() {
		return sendToUid;
	}

	public void setSendToUid(String sendToUid) {
		this.sendToUid = sendToUid;
	}

	public LetterContentType getLetterType() {
		return letterType;
	}

	public void setLetterType(LetterContentType letterType) {
		this.letterType = letterType;
	}

	public String getLetterText() {
		return letterText;
	}

	public void setLetterText(String letterText) {
		this.letterText = letterText;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public int getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	/**
	 * The array is returned as stored, so a caller that changes its elements changes what later
	 * readers see.
	 */
	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
