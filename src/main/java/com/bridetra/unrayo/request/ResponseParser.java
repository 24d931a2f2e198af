/*
 * Turns a raw server reply into a response object chosen by the numeric tag, the same numbers
 * RequestBuilder writes into each body's "tag" field. parseResponse creates a fresh response
 * instance on every call and passes it the content through that class's parse or parseJson method.
 * A tag with no case, such as 512 or 702, leaves the result null. Any JSONException raised while
 * parsing passes on to the caller.
 */
package com.bridetra.unrayo.request;

import com.bridetra.unrayo.response.AcceptTimeResponse;
import com.bridetra.unrayo.response.BarDetailResponse;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.CommentResponse;
import com.bridetra.unrayo.response.ContactShareResponse;
import com.bridetra.unrayo.response.DialogueIdResponse;
import com.bridetra.unrayo.response.DialogueListResponse;
import com.bridetra.unrayo.response.FollowResponse;
import com.bridetra.unrayo.response.FriendListResponse;
import com.bridetra.unrayo.response.InitConfigResponse;
import com.bridetra.unrayo.response.LabelListResponse;
import com.bridetra.unrayo.response.LetterListResponse;
import com.bridetra.unrayo.response.LoginStateResponse;
import com.bridetra.unrayo.response.MessageCountResponse;
import com.bridetra.unrayo.response.MessageListResponse;
import com.bridetra.unrayo.response.MyTopicListResponse;
import com.bridetra.unrayo.response.NotifyResponse;
import com.bridetra.unrayo.response.NotifyTextResponse;
import com.bridetra.unrayo.response.PartakeTopicResponse;
import com.bridetra.unrayo.response.ProfileUrlResponse;
import com.bridetra.unrayo.response.RankingResponse;
import com.bridetra.unrayo.response.RecommendGameResponse;
import com.bridetra.unrayo.response.RecommendResponse;
import com.bridetra.unrayo.response.SimpleAcceptResponse;
import com.bridetra.unrayo.response.TextLabelListResponse;
import com.bridetra.unrayo.response.ThirdPartyBindResponse;
import com.bridetra.unrayo.response.TopicDeleteResponse;
import com.bridetra.unrayo.response.TopicDetailResponse;
import com.bridetra.unrayo.response.TopicListResponse;
import com.bridetra.unrayo.response.TopicResponse;
import com.bridetra.unrayo.response.UnfollowResponse;
import com.bridetra.unrayo.response.UserInfoResponse;

import org.json.JSONException;

public final class ResponseParser {

	/**
	 * 根据请求参数标签进行回应解析
	 *
	 * @param tag
	 *            参数标签
	 * @param content
	 *            数据报文内容
	 * @throws JSONException
	 */
	public static BaseResponse parseResponse(int tag, String content) throws JSONException {

		BaseResponse baseResponse = null;
		// The cases are not in numeric order, so check the whole switch before adding a tag; a
		// duplicate case label would not compile.
		switch (tag) {
		case 101:
			baseResponse = new InitConfigResponse().parseJson(content);
			break;

		case 201:
			baseResponse = new BarDetailResponse().parse(content);
			break;

		case 301:
			baseResponse = new TopicListResponse().parseJson(content);
			break;

		case 302:
			baseResponse = new TopicDetailResponse().parseJson(content);
			break;

		case 501:
			baseResponse = new UserInfoResponse().parseJson(content);
			break;

		case 509:
			baseResponse = new FriendListResponse().parse(content);
			break;

		case 701:
			baseResponse = new RankingResponse().parseJson(content);
			break;

		case 801:
			baseResponse = new MessageListResponse().parseJson(content);
			break;

		// 802 is the tag that buildInboxRequest sends.
		case 802:
			baseResponse = new DialogueListResponse().parseJson(content);
			break;

		// 系统提醒
		case 807:
			baseResponse = new NotifyTextResponse().parse(content);
			break;

		case 803:
			baseResponse = new NotifyResponse().parse(content);
			break;

		// 804 is the tag that buildDialogueRequest sends.
		case 804:
			baseResponse = new LetterListResponse().parse(content);
			break;

		// 推荐接口
		case 601:
			baseResponse = new RecommendGameResponse().parse(content);
			break;

		// 设置用户昵称
		case 502:
			baseResponse = new AcceptTimeResponse().parse(content);
			break;

		case 303:
			baseResponse = new TopicResponse().parse(content);
			break;

		case 104:
			baseResponse = new LoginStateResponse().parse(content);
			break;

		case 503:
			baseResponse = new ProfileUrlResponse().parse(content);
			break;

		case 102:
			baseResponse = new LabelListResponse().parse(content);
			break;

		case 103:
			baseResponse = new TextLabelListResponse().parse(content);
			break;

		case 506:
			baseResponse = new FollowResponse().parse(content);
			break;

		case 507:
			baseResponse = new UnfollowResponse().parse(content);
			break;

		case 304:
			baseResponse = new CommentResponse().parse(content);
			break;

		case 508:
			baseResponse = new PartakeTopicResponse().parse(content);
			break;

		case 305:
			baseResponse = new TopicDeleteResponse().parse(content);
			break;

		case 505:
			baseResponse = new RecommendResponse().parseJson(content);
			break;

		case 306:
			baseResponse = new SimpleAcceptResponse().parse(content);
			break;

		case 504:
			baseResponse = new MyTopicListResponse().parseJson(content);
			break;

		case 806:
			baseResponse = new MessageCountResponse().parse(content);
			break;

		case 805:
			baseResponse = new DialogueIdResponse().parseJson(content);
			break;

		// 510 and 511 share one case, so the contact upload reply and the sync reply are read the
		// same way.
		case 510:
		case 511:
			baseResponse = new ContactShareResponse().parse(content);
			break;

		case 901:
			baseResponse = new ThirdPartyBindResponse().parse(content);
			break;
		}
		// null here means the tag matched no case.
		return baseResponse;
	}
}
