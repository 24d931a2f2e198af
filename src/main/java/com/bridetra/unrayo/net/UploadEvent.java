/*
 * Mutable message object that a network task fills and posts to UploadServiceImpl's main-looper
 * handler, which reads the type and id to choose a callback. Only the fields a given type needs
 * are set; the rest keep their defaults.
 */
package com.bridetra.unrayo.net;

import com.bridetra.unrayo.response.BaseResponse;

/**
 * One report of a task to the service's handler, carried as a Message's obj and keyed by the
 * task's hashCode.
 */
public class UploadEvent {

	/** What the task reports. */
	public enum MessageType {
		/**
		 * dispatch acts on NetSuccess, NetFailure, NetCancel, NetUploading, NetUploadSuccess and
		 * NetUploadFailure; the three download types fall to its default branch and call nothing.
		 */
		NetSuccess, NetFailure, NetCancel, NetDownloadling, NetDownloadSuccess, NetDownloadFailure,
		NetUploading, NetUploadSuccess, NetUploadFailure
	}

	private MessageType type;
	/**
	 * Both lengths are read only for NetUploading and passed to the progress callbacks as current,
	 * then total.
	 */
	private long totalLength;
	private long currentLength;
	/**
	 * Must equal the id start returned, the task's hashCode; an id with no pending entry makes
	 * dispatch drop the event.
	 */
	private int taskId;
	/**
	 * Reported as the error code for NetFailure, and for NetSuccess when no response is attached.
	 */
	private int errorCode = 0;
	/**
	 * Handed to onStateChanged when an upload succeeds.
	 */
	private String downloadUrl;
	private String message;
	/**
	 * A null response on NetSuccess is reported through onError with this event's own code and
	 * message.
	 */
	private BaseResponse response;

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public BaseResponse getResponse() {
		return response;
	}

	public void setResponse(BaseResponse response) {
		this.response = response;
	}
}
