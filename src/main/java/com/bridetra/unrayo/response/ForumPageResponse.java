/*
 * Parses a forum page reply keyed by error_code and error_msg into forum, page and anti objects,
 * an optional user block, and a thread list built by ThreadInfo.parse. Error fields are stored
 * first. The rest are filled only when the code is 0, and parse returns this instance.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bridetra.unrayo.response.model.AntiInfo;
import com.bridetra.unrayo.response.model.ForumInfo;
import com.bridetra.unrayo.response.model.PageInfo;
import com.bridetra.unrayo.response.model.ThreadInfo;

public class ForumPageResponse extends BaseResponse {

	private ForumInfo forum;
	private PageInfo page;
	private AntiInfo anti;
	private int isLogin;
	private String userId;
	private String userName;
	private String displayName;
	private String portrait;
	private int type;
	private int userHide;
	private int noUn;

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserHide(int userHide) {
		this.userHide = userHide;
	}

	public void setNoUn(int noUn) {
		this.noUn = noUn;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setForum(ForumInfo forum) {
		this.forum = forum;
	}

	public ForumInfo getForum() {
		return this.forum;
	}

	public void setPage(PageInfo page) {
		this.page = page;
	}

	public PageInfo getPage(){
		return this.page;
	}

	public void setAnti(AntiInfo anti) {
		this.anti = anti;
	}

	private List<ThreadInfo> threadList;
	public List<ThreadInfo> getThreadList() {
		return threadList;
	}

	public void setThreadList(List<ThreadInfo> threadList) {
		this.threadList = threadList;
	}

	public BaseResponse parse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);

		int errorCode = json.getInt("error_code");
		// error_msg may be missing; then errorMessage keeps its prior value (null on a fresh
		// instance).
		if(json.has("error_msg"))
		{
			String errorMsg = json.getString("error_msg");
			setErrorMessage(errorMsg);
		}
		
		setErrorCode(errorCode);
		if(0 == errorCode) {
			if(json.has("time"))
			{
				String acceptTime = json.getString("time");
				setAcceptTime(acceptTime);
			}

			// The user block is optional, but once present is_login, id, name, name_show, userhide
			// and no_un are required; only portrait and type may be missing, which leaves those
			// fields at their prior values.
			if(json.has("user")) {
				JSONObject user = json.getJSONObject("user");
				setIsLogin(user.getInt("is_login"));
				setUserId(user.getString("id"));
				setUserName(user.getString("name"));
				setDisplayName(user.getString("name_show"));
				if(user.has("portrait"))
					setPortrait(user.getString("portrait"));
				if(user.has("type"))
					setType(user.getInt("type"));
				setUserHide(user.getInt("userhide"));
				setNoUn(user.getInt("no_un"));
			}

			// forum, page, anti and thread_list are required on success; a missing one throws
			// JSONException after the time and user fields have already been set.
			JSONObject forum =  json.getJSONObject("forum");
			ForumInfo forumInfo = new ForumInfo().parse(forum);
			setForum(forumInfo);

			JSONObject page = json.getJSONObject("page");
			PageInfo pageInfo = new PageInfo().parse(page);
			setPage(pageInfo);

			JSONObject anti = json.getJSONObject("anti");
			AntiInfo antiInfo = new AntiInfo().parse(anti);
			setAnti(antiInfo);

			// Threads are collected locally and assigned after the loop, so threadList changes
			// only when every element parses; an empty array gives an empty list.
			List<ThreadInfo> threadList = new ArrayList<ThreadInfo>();
			JSONArray tList = json.getJSONArray("thread_list");
			int count = tList.length();
			for(int i = 0; i < count; ++i) {
				JSONObject threadInfo = tList.getJSONObject(i);
				ThreadInfo info = new ThreadInfo().parse(threadInfo);
				threadList.add(info);
			}
			setThreadList(threadList);
		}
		return this;
	}
}
