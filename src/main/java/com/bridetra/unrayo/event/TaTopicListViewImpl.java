/*
 * Sends the list owner's topic page request (tag 504) and the praise request (tag 306) through the
 * upload service, and stores the caller's hash under the id that sendRequest returns. onResponse
 * and onError look that id up, drop the entry and forward the result under the same event type, so
 * the asking page gets either a response object or an int error code. Navigation events go
 * straight to the target view through LogicController and track nothing.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.QueryUidPageParams;
import com.bridetra.unrayo.logicinterface.TaTopicListViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Loads another user's topics, page by page, praises them and routes the list's navigation events.
 */
public class TaTopicListViewImpl implements UploadCallback, TaTopicListViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	/**
	 * Passes data unchanged to the VT_TaTopicList view; nothing is tracked.
	 */
	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_TaTopicList, data);
	}

	/**
	 * callerHash is stored only in the two network cases; every other event ignores it.
	 */
	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_GetTaMyTopicList: {
			// The params carry the list owner's uid as query_uid.
			String body = RequestManager.getRequestBuilder().buildUserTopicListRequest(
					(QueryUidPageParams) data);
			// 504: 用户的话题列表
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://topics.example/thunder/getMyTopicList", 504, body, this);
			// A request whose id is already in the map overwrites the caller hash stored there.
			pendingRequests.put(requestId, callerHash);
			break;
		}
		// Each praise is its own request with its own id, so several praises can be pending at
		// once, each mapped to its caller.
		case ET_TopicListView_PraiseTopic: {
			String body = RequestManager.getRequestBuilder().buildTopicPraiseRequest(
					(PraiseTopicRequest) data);
			// 306: 赞话题
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://topics.example/thunder/praiseTopic", 306, body, this);
			pendingRequests.put(requestId, callerHash);
			break;
		}
		// Navigation cases pass data on unchanged and never touch pendingRequests.
		case ET_ToOtherSpaceView:
			LogicController.getInstance().getOtherSpaceView().showView(data);
			break;
		case ET_ToMySpaceView:
			LogicController.getInstance().getMySpaceView().showMySpace(data);
			break;
		case ET_ToTopicDetailView:
			LogicController.getInstance().getTopicDetailView().showTopicDetailView(data);
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(int tag, BaseResponse response, int requestId) {
		// SparseIntArray.get yields 0 for an id not in the map, so a reply with no entry is
		// forwarded with caller hash 0.
		int callerHash = pendingRequests.get(requestId);
		// The entry is removed before forwarding, so a repeated callback for the same id also gets
		// 0.
		pendingRequests.delete(requestId);
		// Dispatch is by tag, not by id; a reply whose tag is neither 504 nor 306 is dropped after
		// its entry is removed.
		switch (tag) {
		case 504:
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_GetTaMyTopicList, response, callerHash);
			break;
		case 306:
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_TopicListView_PraiseTopic, response, callerHash);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		// Same lookup-then-remove order as onResponse; only the int errorCode goes on, and
		// errorMessage is dropped.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		switch (tag) {
		case 504:
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_GetTaMyTopicList, errorCode, callerHash);
			break;
		case 306:
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_TopicListView_PraiseTopic, errorCode, callerHash);
			break;
		default:
			break;
		}
	}

	// Requests only: no progress or upload state arrives here.
	@Override
	public void onUploadProgress(long current, long total, int requestId) {
	}

	/**
	 * Empty: no code here depends on transfer progress or state.
	 */
	@Override
	public void onDownloadProgress(long current, long total, int requestId) {
	}

	@Override
	public void onStateChanged(UploadState state, int requestId) {
	}

	@Override
	public void onStateChanged(UploadState state, int requestId, String url) {
	}
}
