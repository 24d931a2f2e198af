/*
 * Parses an unread message counters reply; when errorcode is 0 it reads four required integer
 * counts, and on any other code only the error fields change.
 */
package com.bridetra.unrayo.response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCountResponse extends BaseResponse {

	//消息总数
	private int totalCount;
	//私信数目
		private int letterCount;
		//通知数目
		private int noticeCount;
	//客服回复条数
		private int adviseCount;
	
	
	public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getLetterCount() {
			return letterCount;
		}

		public void setLetterCount(int letterCount) {
			this.letterCount = letterCount;
		}

		public int getNoticeCount() {
			return noticeCount;
		}

		public void setNoticeCount(int noticeCount) {
			this.noticeCount = noticeCount;
		}

		public int getAdviseCount() {
			return adviseCount;
		}

		public void setAdviseCount(int adviseCount) {
			this.adviseCount = adviseCount;
		}

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorCode = json.getInt("errorcode");
		String errorMsg = json.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);
		// No accept_time is read, so acceptTime stays null; a missing count key throws
		// JSONException after the earlier counts are set, e.g. without notice_count the total and
		// letter counts are already stored.
		if(0 == errorCode){
			
			//消息总数
			int totalCount = json.getInt("total_count");
			// The total is stored as sent; nothing checks it against the sum of the other three
			// counts.
			setTotalCount(totalCount);
			
			
			//私信数目
			int letterCount =  json.getInt("letter_count");
			setLetterCount(letterCount);
			
			
			//通知数目
			int noticeCount = json.getInt("notice_count");
			setNoticeCount(noticeCount);
			
		
		  	//客服回复条数
			int adviseCount = json.getInt("advise_count");
			setAdviseCount(adviseCount);
			
		}
		return this;
	}

}
