/*
 * Fills one thread of a forum list; parse reads the required keys with get methods, which throw
 * JSONException when one is absent, so a single bad thread stops the parse. Optional keys are read
 * only when present.
 */
package com.bridetra.unrayo.response.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子列表中的一个帖子，ForumPageResponse 的 "thread_list" 的元素。
 * 必须有：id、title、reply_num（int）、last_time（秒）、is_top、is_good（int，1表示是）、author{name}；
 * 可选：abstract（摘要）、media（图片地址的数组）。
 */
public class ThreadInfo {
	// 贴ID
	private String id;
	// 标题
	private String title;
	// 回复数
	private int replyNum;
	// 最后回复时间，秒
	private String lastTime;
	// 置顶
	private boolean top;
	// 精品
	private boolean good;
	// 作者名
	private String authorName;
	// 摘要
	private String abstractText;
	// 图片地址
	private ArrayList<String> images = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public String getLastTime() {
		return lastTime;
	}

	public boolean isTop() {
		return top;
	}

	public boolean isGood() {
		return good;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAbstractText() {
		return abstractText;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public ThreadInfo parse(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.getString("title");
		replyNum = json.getInt("reply_num");
		lastTime = json.getString("last_time");
		// is_top and is_good count only when exactly 1; any other number gives false.
		top = json.getInt("is_top") == 1;
		good = json.getInt("is_good") == 1;
		authorName = json.getJSONObject("author").getString("name");
		if (json.has("abstract")) {
			// Without abstract the text stays null, not empty, so readers must check for null.
			abstractText = json.getString("abstract");
		}
		if (json.has("media")) {
			// Each media entry must be a string; the addresses are appended to the list the object
			// started with.
			JSONArray media = json.getJSONArray("media");
			for (int i = 0; i < media.length(); ++i) {
				images.add(media.getString(i));
			}
		}
		return this;
	}
}
