/*
 * Builds the JSON request body, as a string, for each server call. Every public build method
 * starts from buildBaseParams, which gathers device, app and session fields. It then adds a
 * numeric "tag" naming the call, sent as a string such as "301", plus that call's own fields, and
 * serializes the object. On a JSONException a method prints and logs it and returns null instead
 * of a body. UnrayoConfig.activity must be set before the constructor runs, because the
 * constructor reads the network type through it.
 */
package com.bridetra.unrayo.request;

import android.app.Activity;
import android.os.Build;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.event2.login.BatchFollowArgs;
import com.bridetra.unrayo.event2.login.CancelFollowArgs;
import com.bridetra.unrayo.event2.login.CommentPublishParams;
import com.bridetra.unrayo.event2.login.ContactEntry;
import com.bridetra.unrayo.event2.login.DialoguePageParams;
import com.bridetra.unrayo.event2.login.FollowTarget;
import com.bridetra.unrayo.event2.login.LetterSendParams;
import com.bridetra.unrayo.event2.login.MessagePageParams;
import com.bridetra.unrayo.event2.login.PagedParams;
import com.bridetra.unrayo.event2.login.PartakeTopicPageParams;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.QueryUidPageParams;
import com.bridetra.unrayo.event2.login.RankingParams;
import com.bridetra.unrayo.event2.login.SortedTopicListParams;
import com.bridetra.unrayo.event2.login.ThirdPartyAccount;
import com.bridetra.unrayo.event2.login.TopicDraft;
import com.bridetra.unrayo.event2.login.TopicIdParams;
import com.bridetra.unrayo.event2.login.TopicPageParams;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.tools.DeviceIdProvider;
import com.bridetra.unrayo.tools.DeviceInfo;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ConstantsHolder.LetterContentType;
import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {

	/**
	 * Receives the JSONException text from each build method's catch block.
	 */
	private Logger logger = Logger.getLogger(RequestBuilder.class.getName());
	/**
	 * Filled once by the constructor and copied into every body's "connecttype" field, so requests
	 * from one instance keep the connection type seen at construction time.
	 */
	private String connectType = null;

	/**
	 * UnrayoConfig.activity must already be set here, since both the provider and its lookup
	 * receive it.
	 */
	public RequestBuilder() {
		// 网络
		NetworkTypeProvider networkTypeProvider = new NetworkTypeProvider(UnrayoConfig.activity);
		connectType = networkTypeProvider.getConnectType(UnrayoConfig.activity);
	}

	/**
	 * 构建公共参数.
	 *
	 * @return
	 * @throws JSONException
	 */
	private JSONObject buildBaseParams() throws JSONException {

		// A new object is built on every call, so each builder method can add its own keys without
		// affecting other requests.
		Activity context = UnrayoConfig.activity;
		String imei = DeviceInfo.getImei(context);
		String udid = DeviceIdProvider.getUdid(context);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("udid", udid);
		jsonObject.put("version", UnrayoConfig.sdkVersion);
		jsonObject.put("gameversion", DeviceInfo.getAppVersion(context));
		jsonObject.put("ua", Build.MODEL);
		jsonObject.put("os", "android" + Build.VERSION.RELEASE);
		jsonObject.put("os_version", Build.VERSION.SDK_INT);
		// screenwh is always sent as an empty string.
		jsonObject.put("screenwh", "");
		jsonObject.put("connecttype", connectType);
		jsonObject.put("imei", imei);
		jsonObject.put("channel", AppConfig.getChannel(context));
		// The wire keys differ from the config field names: "appid" takes appKey and "appkey"
		// takes appSecret.
		jsonObject.put("appid", UnrayoConfig.appKey);
		jsonObject.put("appkey", UnrayoConfig.appSecret);
		// Without a session, uid and token are left out entirely; buildAuthRequest is the only
		// builder that then fills them in as empty strings.
		Session session = SessionManager.getInstance(context).getSession();
		if (session != null) {
			jsonObject.put("uid", session.getUid());
			jsonObject.put("token", session.getToken());
		}
		return jsonObject;
	}

	/**
	 * 用户ID与Token登录验证
	 *
	 * @return
	 */
	public String buildAuthRequest() {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 101 is read by ResponseParser as InitConfigResponse.
			int tag = 101;
			jsonObject.put("tag", String.valueOf(tag));

			// A key can be missing because there is no session or because org.json's put drops a
			// key whose value is null. If either is absent, both are reset. For example, a session
			// with a uid but a null token still sends "uid":"" and "token":"".
			if (!jsonObject.has("uid") || !jsonObject.has("token")) {
				jsonObject.put("uid", "");
				jsonObject.put("token", "");
			}

			body = jsonObject.toString();
		} catch (JSONException e) {
			// body stays null here, so the caller gets null rather than a partial body; every
			// build method below handles errors the same way.
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取首页数据
	 *
	 * @return
	 */
	public String buildHomeContentRequest() {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 201 carries no fields beyond the shared ones.
			int tag = 201;
			jsonObject.put("tag", String.valueOf(tag));
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取话题列表
	 *
	 * @param params
	 *            排序类型、页编号与页大小
	 * @return
	 */
	public String buildSortedTopicListRequest(SortedTopicListParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 301;
			jsonObject.put("tag", String.valueOf(tag));
			// The sort type is sent as its enum ordinal, so the first constant is sent as 0, and
			// reordering the enum's constants changes the value on the wire.
			jsonObject.put("sort_type", params.getSortType().ordinal());
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取话题详情（本页话题与评论）
	 *
	 * @param params
	 *            话题 ID、页编号与页大小
	 * @return
	 */
	public String buildTopicPageRequest(TopicPageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Uses the same page fields as the sorted list, but scoped to one topic;
			// ResponseParser reads the reply as TopicDetailResponse.
			int tag = 302;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("topic_id", params.getTopicId());
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 发布话题
	 *
	 * @param topicDraft
	 *            话题内容
	 * @return
	 */
	public String buildTopicPublishRequest(TopicDraft topicDraft) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 303;
			jsonObject.put("tag", String.valueOf(tag));
			// The topic type must not be null: switching on a null enum throws
			// NullPointerException, which the JSONException handler does not catch.
			TopicContentType contentType = topicDraft.getTopicType();
			jsonObject.put("topic_type", contentType.ordinal());

			// img_url is always a one-element array holding the draft's single image URL, and
			// putOpt always adds it because the array itself is never null.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(topicDraft.getImageUrl());
			jsonObject.putOpt("img_url", jsonArray);

			// Only the chosen type's fields are sent: text omits the voice fields and voice omits
			// the text fields. Any other type sends just topic_type and img_url.
			switch (contentType) {
			case TYPE_TEXT:
				jsonObject.put("text_label_id", topicDraft.getTextLabelId());
				jsonObject.put("text_label", topicDraft.getTextLabel());
				jsonObject.put("topic_text", topicDraft.getTopicText());
				break;
			case TYPE_VOICE:
				jsonObject.put("voice_label_id", topicDraft.getVoiceLabelId());
				jsonObject.put("voice_url", topicDraft.getVoiceUrl());
				jsonObject.put("voice_duration", topicDraft.getVoiceDuration());
				break;
			default:
				break;
			}

			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 发布评论
	 *
	 * @param params
	 *            评论内容
	 * @return
	 */
	public String buildCommentPublishRequest(CommentPublishParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 304;
			jsonObject.put("tag", String.valueOf(tag));

			jsonObject.put("topic_id", params.getTopicId());
			TopicContentType contentType = params.getCommentType();
			// Like the topic type, the comment type goes out as its enum ordinal and must not be
			// null for the switch below.
			jsonObject.put("comment_type", contentType.ordinal());

			switch (contentType) {
			case TYPE_TEXT:
				jsonObject.put("comment_text", params.getCommentText());
				break;
			case TYPE_VOICE:
				jsonObject.put("voice_url", params.getVoiceUrl());
				jsonObject.put("voice_duration", params.getVoiceDuration());
				break;
			default:
				break;
			}

			// isReply must not be null, since the if below unboxes it. It is always sent, but
			// reply_uid and reply_comment_id are added only when it is true.
			Boolean isReply = params.isReply();
			jsonObject.put("is_reply", isReply);
			if (isReply) {
				jsonObject.put("reply_uid", params.getReplyUid());
				jsonObject.put("reply_comment_id", params.getReplyCommentId());
			}

			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 删除话题
	 *
	 * @param params
	 *            话题 ID
	 * @return
	 */
	public String buildTopicDeleteRequest(TopicIdParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 305;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("topic_id", params.getTopicId());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 赞话题
	 *
	 * @param params
	 *            话题 ID
	 * @return
	 */
	public String buildTopicPraiseRequest(PraiseTopicRequest params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Sends the same single topic_id field as the delete request; only tag 306 tells the
			// two apart.
			int tag = 306;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("topic_id", params.getTopicId());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取用户信息
	 *
	 * @param uid
	 *            用户 ID
	 * @return
	 */
	public String buildUserInfoRequest(String uid) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 501;
			jsonObject.put("tag", String.valueOf(tag));
			// The uid being looked up goes in query_uid, separate from the session uid that
			// buildBaseParams may add.
			jsonObject.put("query_uid", uid);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 推荐高手
	 *
	 * @param recFlag
	 *            推荐标志
	 * @return
	 */
	public String buildRecFlagRequest(int recFlag) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 505 is read by ResponseParser as RecommendResponse; rec_flag is sent as a JSON
			// number.
			int tag = 505;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("rec_flag", recFlag);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 修改昵称
	 *
	 * @param nickname
	 *            昵称
	 * @return
	 */
	public String buildNicknameRequest(String nickname) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 502 is read by ResponseParser as AcceptTimeResponse.
			int tag = 502;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("new_nickname", nickname);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取好友列表
	 *
	 * @param pageIndex
	 *            需要获取的页编号
	 * @param pageSize
	 *            需要获取的页大小
	 * @return
	 */
	public String buildFriendListRequest(int pageIndex, int pageSize) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 509;
			jsonObject.put("tag", String.valueOf(tag));
			// pageIndex and pageSize map onto the same page_number and page_count keys used by the
			// other paged requests.
			jsonObject.put("page_number", pageIndex);
			jsonObject.put("page_count", pageSize);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 喜欢高手（加關注）
	 * 
	 * @param params
	 *            被关注者列表
	 * @return
	 */
	public String buildSelectedPlayersRequest(BatchFollowArgs params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 506;
			jsonObject.put("tag", String.valueOf(tag));

			JSONArray jsonArray = new JSONArray();
			ArrayList<FollowTarget> followArray = params.getFollowTargets();
			// A null list yields an empty array rather than failing. For example, two targets
			// produce [{"uid":a},{"uid":b}], and putOpt always adds the array.
			int selectedCount = followArray != null ? followArray.size() : 0;
			for (int i = 0; i < selectedCount; i++) {
				JSONObject innerJsonObject = new JSONObject();
				innerJsonObject.put("uid", followArray.get(i).getUid());
				jsonArray.put(innerJsonObject);
			}
			jsonObject.putOpt("selected_player_list", jsonArray);

			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 刪除关注
	 * 
	 * @param params
	 *            被关注者uid
	 * @return
	 */
	public String buildDeletePlayerRequest(CancelFollowArgs params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 507;
			jsonObject.put("tag", String.valueOf(tag));
			// The uid to unfollow goes in del_uid; ResponseParser reads tag 507 as
			// UnfollowResponse.
			jsonObject.put("del_uid", params.getUid());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 更换头像
	 *
	 * @param profileUrl
	 *            用户新头像URL
	 * @return
	 */
	public String buildProfileUrlRequest(String profileUrl) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 503 is read by ResponseParser as ProfileUrlResponse.
			int tag = 503;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("profile_url", profileUrl);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 用户的话题列表
	 *
	 * @param params
	 *            页编号、页大小与需要查询的用户ID
	 * @return
	 */
	public String buildUserTopicListRequest(QueryUidPageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 504;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			// query_uid selects whose topics are listed, independent of the session uid.
			jsonObject.put("query_uid", params.getQueryUid());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 我参与的话题列表
	 *
	 * @param params
	 *            页编号与页大小
	 * @return
	 */
	public String buildPartakeTopicRequest(PartakeTopicPageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 508 is read by ResponseParser as PartakeTopicResponse.
			int tag = 508;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取排行榜
	 *
	 * @param params
	 *            排行榜类型、页编号与页大小
	 * @return
	 */
	public String buildRankingRequest(RankingParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 701;
			jsonObject.put("tag", String.valueOf(tag));
			// The ranking type is sent as its enum ordinal, so the enum's constant order fixes the
			// wire values.
			jsonObject.put("rankings_type", params.getRankingsType().ordinal());
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 评分
	 *
	 * @param score
	 *            评分值
	 * @return
	 */
	public String buildScoreRequest(int score) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// ResponseParser has no case for tag 702, so parseResponse returns null for it.
			int tag = 702;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("score", score);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 消息中心
	 * 
	 * @param params
	 *            页编号与页大小
	 */
	public String buildMessageListRequest(MessagePageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tags 801, 802 and 803 build identical page-only bodies and differ only in the tag.
			int tag = 801;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 消息中心
	 * 
	 * @param params
	 *            页编号与页大小
	 */
	public String buildInboxRequest(MessagePageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// ResponseParser reads tag 802 as DialogueListResponse.
			int tag = 802;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 查询与某人的私信内容列表
	 * 
	 * @param params
	 *            对话ID、页编号与页大小
	 */
	public String buildDialogueRequest(DialoguePageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 804;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			// dialogue_id selects the conversation whose letters are paged.
			jsonObject.put("dialogue_id", params.getDialogueId());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 消息中心
	 * 
	 * @param params
	 *            页编号与页大小
	 */
	public String buildNotifyListRequest(MessagePageParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// ResponseParser reads tag 803 as NotifyResponse.
			int tag = 803;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 发送私信
	 * 
	 * @param params
	 *            接收者ID与私信内容
	 * @return
	 */
	public String buildLetterRequest(LetterSendParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 805;
			jsonObject.put("tag", String.valueOf(tag));

			jsonObject.put("sendto_uid", params.getSendToUid());
			LetterContentType letterType = params.getLetterType();
			// The letter type goes out as its enum ordinal and must not be null for the switch
			// below.
			jsonObject.put("letter_type", letterType.ordinal());

			switch (letterType) {
			case TYPE_TEXT:
				jsonObject.put("letter_text", params.getLetterText());
				break;
			case TYPE_VOICE:
				jsonObject.put("voice_url", params.getVoiceUrl());
				jsonObject.put("voice_duration", params.getVoiceDuration());
				break;
			// getImageUrls() must return a non-null array; every URL is copied in order, and an
			// empty array still sends img_url as [].
			case TYPE_PICTURE:
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < params.getImageUrls().length; ++i) {
					jsonArray.put(params.getImageUrls()[i]);
				}
				jsonObject.putOpt("img_url", jsonArray);
				break;
			default:
				break;
			}

			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 消息中心
	 * 
	 * @param notifyId
	 *            提醒ID号
	 */
	public String buildNotifyRequest(String notifyId) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 807 is read by ResponseParser as NotifyTextResponse.
			int tag = 807;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("notify_id", notifyId);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 请求可供推荐的游戏列表
	 *
	 * @param params
	 *            页编号与页大小
	 * @return
	 */
	public String buildMoreGamesRequest(PagedParams params) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 601 is read by ResponseParser as RecommendGameResponse.
			int tag = 601;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("page_number", params.getPageNumber());
			jsonObject.put("page_count", params.getPageCount());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 上传联系人
	 *
	 * @param entries
	 *            联系人列表
	 * @return
	 */
	public String buildContactUploadRequest(ArrayList<ContactEntry> entries) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 510;
			jsonObject.put("tag", String.valueOf(tag));

			JSONArray jsonArray = new JSONArray();
			// Each contact becomes {"name":...,"phone":...}; a null list sends an empty
			// contact_list.
			int contactSize = (entries != null) ? entries.size() : 0;
			for (int i = 0; i < contactSize; ++i) {
				JSONObject innerJsonObject = new JSONObject();
				innerJsonObject.put("name", entries.get(i).getName());
				innerJsonObject.put("phone", entries.get(i).getPhone());
				jsonArray.put(innerJsonObject);
			}
			jsonObject.putOpt("contact_list", jsonArray);

			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 提交联系人列表
	 * 
	 * @param entries
	 *            联系人列表
	 * @return
	 */
	public String buildContactSyncRequest(ArrayList<ContactEntry> entries) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Builds the same contact_list as buildContactUploadRequest and differs only in tag
			// 512, for which ResponseParser has no case.
			int tag = 512;
			jsonObject.put("tag", String.valueOf(tag));
			JSONArray jsonArray = new JSONArray();
			int contactSize = (entries != null) ? entries.size() : 0;
			for (int i = 0; i < contactSize; ++i) {
				JSONObject innerJsonObject = new JSONObject();
				innerJsonObject.put("name", entries.get(i).getName());
				innerJsonObject.put("phone", entries.get(i).getPhone());
				jsonArray.put(innerJsonObject);
			}
			jsonObject.putOpt("contact_list", jsonArray);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 同步我的联系人
	 *
	 * @return
	 */
	public String buildSyncRequest() {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 511 shares ContactShareResponse with tag 510 in ResponseParser.
			int tag = 511;
			jsonObject.put("tag", String.valueOf(tag));
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 消息中心
	 */
	public String buildUnreadRequest() {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 806 is read by ResponseParser as MessageCountResponse.
			int tag = 806;
			jsonObject.put("tag", String.valueOf(tag));
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 请求语音标签列表
	 *
	 * @return
	 */
	public String buildVoiceLabelsRequest() {

		JSONObject jsonObject;
		String body = null;
		// json请求串
		try {
			jsonObject = buildBaseParams();
			int tag = 102;
			jsonObject.put("tag", String.valueOf(tag));
			// label_count is the string "5", not a number.
			jsonObject.put("label_count", String.valueOf(5));
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * Same body as buildVoiceLabelsRequest except for tag 103; the count is likewise sent as the
	 * string "5".
	 */
	public String buildTextLabelsRequest() {

		JSONObject jsonObject;
		String body = null;
		// json请求串
		try {
			jsonObject = buildBaseParams();
			// ResponseParser reads tag 103 as TextLabelListResponse.
			int tag = 103;
			jsonObject.put("tag", String.valueOf(tag));
			jsonObject.put("label_count", String.valueOf(5));
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 第3方绑定
	 * 
	 * @return
	 */
	public String buildThirdPartyBindRequest(ThirdPartyAccount account) {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			int tag = 901;
			jsonObject.put("tag", String.valueOf(tag));
			// Takes all three IDs from the account object as-is; ResponseParser reads tag 901 as
			// ThirdPartyBindResponse.
			jsonObject.put("baidu_uid", account.getBaiduUid());
			jsonObject.put("baidu_bduss", account.getBaiduBduss());
			jsonObject.put("bridetra_uid", account.getBridetraUid());
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}

	/**
	 * 获取登录状态
	 * 
	 * @return
	 */
	public String buildLoginStateRequest() {

		JSONObject jsonObject;
		String body = null;
		try {
			jsonObject = buildBaseParams();
			// Tag 104 is read by ResponseParser as LoginStateResponse.
			int tag = 104;
			jsonObject.put("tag", String.valueOf(tag));
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			logger.d(e.toString());
		}

		return body;
	}
}
