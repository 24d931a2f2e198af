/*
 * Parses a page of replies: error_code is required, while error_msg, time, page and reply_list are
 * optional. On code 0 the page flags become booleans, and each reply_list entry is parsed by
 * ReplyItem and kept only when it is not invalid.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.item.ReplyItem;

/**
 * 回复列表的响应
 */
public class ReplyListResponse extends BaseResponse {
	private int currentPage;
	private boolean hasPrev;
	private boolean hasMore;
	private ArrayList<ReplyItem> replies;

	/**
	 * 设置当前页面Index
	 * @param currentPage 当前页面Index
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	/**
	 * 查询前面是否有按钮
	 * @return 前面若有按钮则返回true
	 */
	public boolean isHasPrev() {
		return hasPrev;
	}
	/**
	 * 设置前面是否有按钮
	 * @param hasPrev 若前面有按钮，则设置为true
	 */
	public void setHasPrev(boolean hasPrev) {
		this.hasPrev = hasPrev;
	}
	/**
	 * 查询后面是否有按钮
	 * @return 后面若有按钮则返回true
	 */
	public boolean isHasMore() {
		return hasMore;
	}
	/**
	 * 设置后面是否有按钮
	 * @param hasMore 若有后按钮，则设置为true
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	/**
	 * 获得回复列表
	 * @return 回复列表
	 */
	public ArrayList<ReplyItem> getReplies() {
		return replies;
	}
	
	public BaseResponse parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		// These replies use the keys error_code and error_msg; a reply carrying errorcode instead
		// makes getInt throw.
		int errorcode = json.getInt("error_code");
		if(json.has("error_msg"))
		{
			setErrorMessage(json.getString("error_msg"));
		}
		setErrorCode(errorcode);
		if (errorcode == 0) {
			// 受理时间
			if(json.has("time"))
			{
				String time = json.getString("time");
				setAcceptTime(time);
			}
			// 页码
			if(json.has("page"))
			{
				JSONObject page = json.getJSONObject("page");

				setCurrentPage(page.getInt("current_page"));
				// Inside page, current_page, has_prev and has_more are required; a flag of 1 gives
				// true and any other value, such as 0 or 2, gives false.
				if (page.getInt("has_prev") == 1) {
					setHasPrev(true);
				} else {
					setHasPrev(false);
				}
				if (page.getInt("has_more") == 1) {
					setHasMore(true);
				} else {
					setHasMore(false);
				}
			}

			// Created on every successful parse, so getReplies returns an empty list rather than
			// null when reply_list is absent or every item is invalid; with a nonzero code it
			// stays null on a new instance.
			replies = new ArrayList<ReplyItem>();
			if(json.has("reply_list"))
			{
				JSONArray reply_array = json.getJSONArray("reply_list");
				int length = reply_array.length();
				for (int i = 0; i < length; ++i) {
					JSONObject obj = reply_array.getJSONObject(i);
					ReplyItem reply = new ReplyItem().parse(obj);
					if(!reply.isInvalid())
					{
						replies.add(reply);	
					}
					
				}
			}
			
		}
		return this;
	}
}
