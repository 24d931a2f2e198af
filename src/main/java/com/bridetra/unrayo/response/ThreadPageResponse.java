/*
 * Parses a thread page reply into page counters, thread header fields and a list of PostItem
 * objects. error_code is required and error_msg optional; on code 0 parse() fills the page block,
 * has_floor, pids, the thread block and post_list, and with any other code it leaves every other
 * field as it was. Keys guarded by has() are optional, but inside a present block each key read
 * with getInt or getString is required, and a missing one throws JSONException out of parse().
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.item.PostItem;

/**
 * 帖子页的响应
 */
public class ThreadPageResponse extends BaseResponse {
	private int reqNum;
	private int pageSize;
	private int offset;
	private int currentPage;
	private int totalPage;
	private int totalNum;
	/**
	 * Kept as the raw integer from has_floor, not turned into a boolean as has_prev and has_more
	 * are.
	 */
	private int hasFloor;
	private int replyNum;
	private int validPostNum;
	private int repostNum;
	// 贴类型
	private int threadType;
	// 收藏状态
	private int collectStatus;
	// 标题
	private String title;
	// 作者name
	private String authorName;
	// 作者头像
	private String authorPortrait;
	/**
	 * True only when the reply's flag is exactly 1; 0, 2 or any other value gives false.
	 */
	private boolean hasPrev;
	private boolean hasMore;
	/**
	 * Null until a reply with post_list is parsed; an empty post_list gives an empty list.
	 */
	private ArrayList<PostItem> posts;
	private String threadId;
	private String postId;
	private String authorId;
	/**
	 * Stored as the raw pids string, without splitting.
	 */
	private String pids;
	
	public ArrayList<PostItem> getPosts() {
		return posts;
	}
	/**
	 * 设置页数Num
	 * @param reqNum 页数Num
	 */
	public void setReqNum(int reqNum) {
		this.reqNum = reqNum;
	}
	/**
	 * 设置页面大小
	 * @param pageSize 页面大小
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * 设置页面偏移
	 * @param offset 页面偏移
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
	/**
	 * 设置当前页面Index
	 * @param currentPage 当前页面Index
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	/**
	 * 设置总页面数
	 * @param totalPage 总页面数
	 */
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	/**
	 * 设置总条数
	 * @param totalNum 总条数
	 */
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	/**
	 * 设置楼层标志
	 * @param hasFloor 楼层标志
	 */
	public void setHasFloor(int hasFloor) {
		this.hasFloor = hasFloor;
	}
	/**
	 * 设置回复数
	 * @param replyNum 回复数
	 */
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}
	/**
	 * 设置有效的回复数
	 * @param validPostNum 有效的回复数
	 */
	public void setValidPostNum(int validPostNum) {
		this.validPostNum = validPostNum;
	}
	/**
	 * 设置重新发布贴数目
	 * @param repostNum 重新发布贴数目
	 */
	public void setRepostNum(int repostNum) {
		this.repostNum = repostNum;
	}
	/**
	 * 设置贴类型
	 * @param type 贴类型
	 */
	public void setThreadType(int type) {
		this.threadType = type;
	}
	/**
	 * 设置收藏状态
	 * @param collectStatus 收藏状态
	 */
	public void setCollectStatus(int collectStatus) {
		this.collectStatus = collectStatus;
	}
	/**
	 * 设置前面是否有按钮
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
	 * 获得贴ID
	 * @return 贴ID
	 */
	public String getThreadId() {
		return threadId;
	}
	/**
	 * 设置贴ID
	 * @param threadId 贴ID
	 */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	/**
	 * 设置贴的postId
	 * @param postId 贴的postId
	 */
	public void setPostId(String postId) {
		this.postId = postId;
	}
	/**
	 * 获得贴的标题
	 * @return 贴的标题
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 设置贴的标题
	 * @param title 贴的标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 获得作者ID
	 * @return 作者ID
	 */
	public String getAuthorId() {
		return authorId;
	}
	/**
	 * 设置作者ID
	 * @param authorId 作者ID
	 */
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	/**
	 * 设置作者名字
	 * @param authorName 作者名字
	 */
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	/**
	 * 设置作者portait
	 * @param authorPortrait 作者portait
	 */
	public void setAuthorPortrait(String authorPortrait) {
		this.authorPortrait = authorPortrait;
	}
	/**
	 * @param pids the pids to set
	 */
	public void setPids(String pids) {
		this.pids = pids;
	}
	/**
	 * Returns this so a caller can write new ThreadPageResponse().parse(str).
	 */
	public BaseResponse parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		int errorcode = json.getInt("error_code");
		if(json.has("error_msg"))
		{
			setErrorMessage(json.getString("error_msg"));
		}
		setErrorCode(errorcode);
		// With a nonzero code only the code and error_msg are set; posts stays null and the
		// counters stay 0 on a new instance.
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

				setReqNum(page.getInt("req_num"));
				setPageSize(page.getInt("page_size"));
				setOffset(page.getInt("offset"));
				setCurrentPage(page.getInt("current_page"));
				setTotalPage(page.getInt("total_page"));
				setTotalNum(page.getInt("total_num"));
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
			// Read outside any has() guard, so a success reply without has_floor throws.
			setHasFloor(json.getInt("has_floor"));
			// pids
			if(json.has("pids"))
			{
				setPids(json.getString("pids"));	
			}


			// 解析主题帖子json
			if(json.has("thread"))
			{
				// id, post_id, reply_num, valid_post_num, collect_status, title and the author
				// object with its id, name and portrait are required here; repost_num and
				// thread_type keep their previous values, 0 on a new instance, when absent.
				JSONObject obj = json.getJSONObject("thread");
				setThreadId(obj.getString("id"));
				setPostId(obj.getString("post_id"));
				setReplyNum(obj.getInt("reply_num"));
				setValidPostNum(obj.getInt("valid_post_num"));
				if (obj.has("repost_num")) {
					setRepostNum(obj.getInt("repost_num"));
				}
				if (obj.has("thread_type")) {
					setThreadType(obj.getInt("thread_type"));
				}
				setCollectStatus(obj.getInt("collect_status"));
				setTitle(obj.getString("title"));
				JSONObject author = obj.getJSONObject("author");
				setAuthorId(author.getString("id"));
				setAuthorName(author.getString("name"));
				setAuthorPortrait(author.getString("portrait"));
			}
			// 回复列表
			if(json.has("post_list"))
			{
				// Each item is parsed by PostItem.parse and kept without filtering, unlike the
				// reply list, and a new list replaces any earlier one only when post_list is
				// present.
				posts = new ArrayList<PostItem>();
				JSONArray post_array = json.getJSONArray("post_list");
				int length = post_array.length();
				for (int i = 0; i < length; ++i) {
					JSONObject obj = post_array.getJSONObject(i);
					posts.add(new PostItem().parse(obj));
				}
			}

		}

		return this;
	}
}
