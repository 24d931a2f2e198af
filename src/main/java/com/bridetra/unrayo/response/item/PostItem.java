/*
 * Fills one floor of a thread from its JSON object by calling parse on a new instance, which
 * returns the same object so creation and parsing chain in one expression. Required keys are read
 * with get methods that throw JSONException when absent. Title and media are read only when
 * present, so without them title stays null and the image list stays empty.
 */
package com.bridetra.unrayo.response.item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子里的一楼，ThreadPageResponse 的 "post_list" 的元素。
 * 必须有：id、floor（int）、time（秒）、content、author{id, name}；可选：title、media（图片地址的数组）。
 */
public class PostItem {
	// 回复ID
	private String id;
	// 楼层
	private int floor;
	// 发表时间，秒
	private String time;
	// 标题
	private String title;
	// 内容
	private String content;
	// 作者ID
	private String authorId;
	// 作者名
	private String authorName;
	// 图片地址
	private ArrayList<String> images = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public int getFloor() {
		return floor;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public PostItem parse(JSONObject json) throws JSONException {
		id = json.getString("id");
		floor = json.getInt("floor");
		time = json.getString("time");
		content = json.getString("content");
		if (json.has("title")) {
			title = json.getString("title");
		}
		// The author object is required as well; a missing author, or a missing id or name inside
		// it, throws.
		JSONObject author = json.getJSONObject("author");
		authorId = author.getString("id");
		authorName = author.getString("name");
		if (json.has("media")) {
			JSONArray media = json.getJSONArray("media");
			for (int i = 0; i < media.length(); ++i) {
				images.add(media.getString(i));
			}
		}
		return this;
	}
}
