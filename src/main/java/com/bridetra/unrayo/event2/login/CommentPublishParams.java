/*
 * Holds a comment to publish on a topic: the topic id, a content type, the text or voice fields,
 * and the target of a reply. Setters and getters pass values straight through with no checks, so
 * strings never set are null, the duration is 0 and reply is false.
 */
package com.bridetra.unrayo.event2.login;

import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;

/**
 * 发表评论的参数（304）。getContentType 与 getCommentType 读同一个类型；voicePath 是待上传的
 * 本地语音文件，上传后的地址由 setVoiceUrl 写入。
 */
public class CommentPublishParams {
	private String topicId;
	private TopicContentType contentType;
	private String commentText;
	private String voicePath;
	private String voiceUrl;
	// 语音秒数
	private int voiceDuration;
	// 是否回复某条评论
	private boolean reply;
	private String replyUid;
	private String replyCommentId;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public TopicContentType getContentType() {
		return contentType;
	}

	public TopicContentType getCommentType() {
		return contentType;
	}

	public void setContentType(TopicContentType contentType) {
		this.contentType = contentType;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public String getVoicePath() {
		return voicePath;
	}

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
		return voiceDuration;
	}

	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	/**
	 * The primitive flag is boxed on return, so the result is never null and stays false until
	 * setReply(true) is called.
	 */
	public Boolean isReply() {
		return reply;
	}

	public void setReply(boolean reply) {
		this.reply = reply;
	}

	public String getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}

	public String getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(String replyCommentId) {
		this.replyCommentId = replyCommentId;
	}
}
