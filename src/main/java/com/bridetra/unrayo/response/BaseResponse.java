package com.bridetra.unrayo.response;

/**
 * Shared result fields. Subclasses set errorCode from the reply, and zero gates reading the
 * remaining fields.
 */
public abstract class BaseResponse {
	// -1 until a response has been parsed
	protected int errorCode = -1;
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	protected String errorMessage;
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Stays null after an error reply in every subclass except LoginStateResponse.
	 */
	protected String acceptTime;
	
	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}
}
