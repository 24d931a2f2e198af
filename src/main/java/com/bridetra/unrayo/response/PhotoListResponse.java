/*
 * Parses a photo listing reply keyed by error_code and error_msg; on code 0 with a photo_data
 * object it reads the amount, a has-more flag, batch bounds, a picture prefix and a ThreadSummary
 * list. Every field outside the error pair comes from inside photo_data, and parse returns this
 * instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.ThreadSummary;

public class PhotoListResponse extends BaseResponse {
    private boolean hasMore;
    private String amount;
    private int batchStart,batchEnd;
    private String picPrefix;
    private ArrayList<ThreadSummary> threadList;

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}


	public ArrayList<ThreadSummary> getThreadList() {
		return this.threadList;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setBatchStart(int batchStart) {
		this.batchStart = batchStart;
	}

	public void setBatchEnd(int batchEnd) {
		this.batchEnd = batchEnd;
	}
	public String getPicPrefix() {
		return picPrefix;
	}

	public void setPicPrefix(String picPrefix) {
		this.picPrefix = picPrefix;
	}


	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int errorCode = json.getInt("error_code");
		// error_msg is optional; when absent the message keeps its prior value.
		if(json.has("error_msg"))
		{
			String errorMsg = json.getString("error_msg");
			setErrorMessage(errorMsg);
		}
		
		setErrorCode(errorCode);
		// A success reply without photo_data leaves threadList null and the other fields
		// unchanged; acceptTime is never set by this parser.
		if(0 == errorCode && json.has("photo_data")){
			JSONObject dataJson = json.getJSONObject("photo_data");
			String amount = dataJson.getString("amount");
			this.setAmount(amount);
			int hasMore = dataJson.getInt("has_more");
			// Only the value 1 means more pages: has_more 1 gives true, while 0 or 2 both give
			// false.
			if(1 == hasMore){
				this.setHasMore(true);
			}else{
				this.setHasMore(false);
			}
			int batchStart = dataJson.getInt("batch_start");
			this.setBatchStart(batchStart);
			int batchEnd = dataJson.getInt("batch_end");
			this.setBatchEnd(batchEnd);
			String picPrefix = dataJson.getString("pic_prefix");
			this.setPicPrefix(picPrefix);
			
			JSONArray threadJSonArray = dataJson.getJSONArray("thread_list");
			// The list is replaced before its loop, so an element that throws leaves a partial
			// threadList.
			threadList = new ArrayList<ThreadSummary>();
			int threadAmount = threadJSonArray.length();
			for(int i=0; i<threadAmount; ++i){
				JSONObject threadJson = threadJSonArray.getJSONObject(i);
				ThreadSummary thread = new ThreadSummary().parse(threadJson);
				threadList.add(thread);
			}
		}
		return this;
	}
}
