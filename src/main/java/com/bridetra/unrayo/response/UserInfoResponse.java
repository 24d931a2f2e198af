/*
 * Parses a user profile reply and chooses which extra keys to read by comparing the queried uid
 * with the uid of the current session. The profile URL, names, topic count and playing list are
 * read for any user. The friend count, message count and import flag are read only for the
 * session's own profile, and the follow flag and dialogue id only for someone else's. With no
 * session, neither group is read. The session is fetched through SessionManager.getInstance with
 * UnrayoConfig.activity at parse time, so the result depends on the session held when parseJson
 * runs.
 */
package com.bridetra.unrayo.response;

import java.util.ArrayList;
import java.util.List;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.response.model.GameInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends BaseResponse {

	private String queryUid;
	private String profileUrl;

	/**
	 * username, topicCount, friendCount, msgNum and imported are written by parseJson but have no
	 * getter in this class.
	 */
	private String username;
	private String baiduUsername;
	private String nickname;

	private int topicCount;
	private int friendCount;
	private int msgNum;

	/**
	 * dialogueId and concerned are filled only when the queried user differs from the session
	 * user. Otherwise, on a fresh object, dialogueId stays null and concerned stays false.
	 */
	private String dialogueId;
	private boolean imported;
	private boolean concerned;

	private List<GameInfo> playingList;

	/**
	 * @return queryUid
	 */
	public String getQueryUid() {
		return queryUid;
	}

	/**
	 * @param queryUid
	 *            要设置的 queryUid
	 */
	public void setQueryUid(String queryUid) {
		this.queryUid = queryUid;
	}

	/**
	 * @return profileUrl
	 */
	public String getProfileUrl() {
		return profileUrl;
	}

	/**
	 * @param profileUrl
	 *            要设置的 profileUrl
	 */
	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	/**
	 * @param username
	 *            要设置的 username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return baiduUsername
	 */
	public String getBaiduUsername() {
		return baiduUsername;
	}

	/**
	 * @param baiduUsername
	 *            要设置的 baiduUsername
	 */
	public void setBaiduUsername(String baiduUsername) {
		this.baiduUsername = baiduUsername;
	}

	/**
	 * @return nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @param nickname
	 *            要设置的 nickname
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param topicCount
	 *            要设置的 topicCount
	 */
	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	/**
	 * @param friendCount
	 *            要设置的 friendCount
	 */
	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	/**
	 * @param msgNum
	 *            要设置的 msgNum
	 */
	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	/**
	 * @return dialogueId
	 */
	public String getDialogueId() {
		return dialogueId;
	}

	/**
	 * @param dialogueId
	 *            要设置的 dialogueId
	 */
	public void setDialogueId(String dialogueId) {
		this.dialogueId = dialogueId;
	}

	/**
	 * @param imported
	 *            要设置的 imported
	 */
	public void setImported(boolean imported) {
		this.imported = imported;
	}

	/**
	 * @return concerned
	 */
	public boolean isConcerned() {
		return concerned;
	}

	/**
	 * @param concerned
	 *            要设置的 concerned
	 */
	public void setConcerned(boolean concerned) {
		this.concerned = concerned;
	}

	/**
	 * @return playingList
	 */
	public List<GameInfo> getPlayingList() {
		return playingList;
	}

	/**
	 * @param playingList
	 *            要设置的 playingList
	 */
	public void setPlayingList(List<GameInfo> playingList) {
		this.playingList = playingList;
	}

	public BaseResponse parseJson(String responseString) throws JSONException {

		JSONObject jObject = new JSONObject(responseString);

		// These locals shadow the inherited fields, so the values reach this object only through
		// the setters.
		int errorCode = jObject.getInt("errorcode");
		String errorMsg = jObject.getString("errormsg");
		setErrorCode(errorCode);
		setErrorMessage(errorMsg);

		if (errorCode == 0) {
			setAcceptTime(jObject.getString("accept_time"));

			String userId = jObject.getString("query_uid");
			setQueryUid(userId);

			setProfileUrl(jObject.getString("profile_url"));
			setUsername(jObject.getString("username"));

			// This key is checked with has, so it may be absent without throwing, and the field
			// then keeps its prior value. Every other key read on success is required.
			if (jObject.has("baidu_username"))
				setBaiduUsername(jObject.getString("baidu_username"));

			setNickname(jObject.getString("nickname"));
			setTopicCount(jObject.getInt("topic_count"));

			// The session is looked up on every parse. If getSession returns null, both the
			// owner-only and the visitor-only keys are skipped, so friendCount and msgNum stay 0
			// and dialogueId stays null on a fresh object.
			Session session = SessionManager.getInstance(UnrayoConfig.activity)
					.getSession();
			if (session != null) {
				// own profile carries private counters, others carry relation data
				if (session.getUid().equals(userId)) {
					// The uids are compared as exact strings. With query_uid "42" and session uid
					// "42", friend_count, msg_num and if_import are read and must all exist. With
					// session uid "7", if_concerned and dialogue_id are required instead.
					setFriendCount(jObject.getInt("friend_count"));
					setMsgNum(jObject.getInt("msg_num"));
					setImported(jObject.getBoolean("if_import"));
				} else {
					setConcerned(jObject.getBoolean("if_concerned"));
					setDialogueId(jObject.getString("dialogue_id"));
				}
			}

			// Built in a local and stored after the loop, so a bad game entry leaves playingList
			// as it was. playing_list must be present even when empty.
			ArrayList<GameInfo> playingList = new ArrayList<GameInfo>();
			JSONArray playingListJson = jObject.getJSONArray("playing_list");
			for (int i = 0, length = playingListJson.length(); i < length; i++) {
				JSONObject gameJson = playingListJson.getJSONObject(i);
				GameInfo game = new GameInfo().parseJson(gameJson);
				playingList.add(game);
			}
			setPlayingList(playingList);
		}

		return this;
	}
}
