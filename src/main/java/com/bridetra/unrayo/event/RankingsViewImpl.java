/*
 * Serves the rankings page: it loads the rankings list (tag 701) and the friend list (tag 509),
 * and routes navigation events to the login, space, invite, more-games, luck and topic-edit pages.
 * Each request's call id is stored with the caller hash. onResponse and onError read and remove
 * it, then forward the result by request code. Unlike most of the other handlers here, both
 * onStateChanged overloads also remove the entry, so any state change ends tracking of that call.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.MyFriendsParams;
import com.bridetra.unrayo.event2.login.RankingParams;
import com.bridetra.unrayo.logicinterface.RankingsViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Implements both the network callback and the page handler, so the same object is passed to
 * sendRequest and is the callback its results are addressed to.
 */
public class RankingsViewImpl implements UploadCallback, RankingsViewHandler {
	// maps network call id to the hashCode of the page that started it
	private SparseIntArray pendingRequests = new SparseIntArray();

	/**
	 * put replaces a hash already stored for the same call id.
	 */
	private void addPending(int callId, int callerHash) {
		pendingRequests.put(callId, callerHash);
	}

	/**
	 * Deleting an absent id does nothing, so removal from several callbacks for one call does not
	 * fail.
	 */
	private void removePending(int callId) {
		pendingRequests.delete(callId);
	}

	@Override
	public void onResponse(int requestCode, BaseResponse response, int callId) {
		// SparseIntArray.get returns 0 for an unknown call id, so a response whose entry was
		// already removed is forwarded with caller hash 0.
		int callerHash = pendingRequests.get(callId);
		// The entry is removed before forwarding, so a repeated callback for the same call id also
		// gets caller hash 0.
		removePending(callId);
		// 701: rankings list
		if (requestCode == 701) {
			LogicController
					.getInstance()
					.forwardEventWithArg(
							EventType.ET_RankingsView_RequestGetRankings,
							response, callerHash);
		}
		// 获取好友列表
		else if (requestCode == 509) {
			// The friend-list reply is forwarded under ET_MyFriendsView_GetMyFriendsList, the same
			// event type MyFriendsViewImpl uses for tag 509.
			LogicController.getInstance().forwardEventWithArg(
							EventType.ET_MyFriendsView_GetMyFriendsList,
							response, callerHash);
		}
		
	}

	@Override
	public void onStateChanged(UploadState state, int callId) {
        // A state change also ends tracking, so a response arriving after it maps to caller hash 0.
        removePending(callId);
	}

	/**
	 * Progress callbacks are ignored; they neither read nor clear the map.
	 */
	@Override
	public void onUploadProgress(long currentSize, long totalSize, int callId) {
	}

	@Override
	public void onError(int requestCode, int callId, int errorCode,
			String errorMessage) {
		// The second argument is the key looked up and removed here.
		int callerHash = pendingRequests.get(callId);
		removePending(callId);
		// Rankings and friends-list errors are forwarded; for any other request code the pending
		// entry is dropped and nothing is reported.
		switch (requestCode) {
		case 701:
			// Errors pass only the int code; errorMessage is dropped.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_RankingsView_RequestGetRankings, errorCode,
					callerHash);
			break;
		case 509:
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MyFriendsView_GetMyFriendsList, errorCode,
					callerHash);
			break;
		}
	}

	@Override
	public void onDownloadProgress(long currentSize, long totalSize,
			int callId) {
	}

	@Override
	public void onStateChanged(UploadState state, int callId,
			String filepath) {
        // Like the two-argument overload, this clears the entry; filepath is not used.
        removePending(callId);
	}

	/**
	 * Part of the page handler interface; it opens the page but starts no load.
	 */
	@Override
	public void enterView(Object data) {
		// The argument is ignored; the rankings list view is always entered with null.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_RankingsListView, null);
	}

	@Override
	public void handleEvent(EventType eventType, Object arg, int callerHash) {
		// Event types without a case match nothing and are ignored, since there is no default
		// branch.
		switch (eventType) {
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(arg);
			break;
		case ET_ToMySpaceView:
			LogicController.getInstance().getMySpaceView().showMySpace(arg);
			break;
		case ET_ToOtherSpaceView:
			LogicController.getInstance().getOtherSpaceView().showView(arg);
			break;
		case ET_ToInviteContactView:
			LogicController.getInstance().getInviteContactView().show(arg);
			break;
		case ET_ToMoreGameView:
			LogicController.getInstance().getMoreGameView().show(arg);
			break;
		case ET_ToGetLuckView:
			LogicController.getInstance().getGetLuckView().show(arg);
			break;
		case ET_RankingsView_RequestGetRankings:
			// A wrong-typed arg throws ClassCastException here, unlike the friends case, which
			// skips it.
			RankingParams params = (RankingParams) arg;
			String body = RequestManager.getRequestBuilder()
					.buildRankingRequest(params);
			// Tag 701 ties the reply to the rankings branch in onResponse and onError.
			int callId = UploadServiceHolder.getService().sendRequest(
					"https://game-api.example/getRankList",
					701, body, this);
			// The mapping is recorded only after sendRequest returns the call id.
			addPending(callId, callerHash);
			break;
		case ET_MyFriendsView_GetMyFriendsList:
			// Any other arg type sends no request.
			if (!(arg instanceof MyFriendsParams)) break;
			
			MyFriendsParams myfriendsParams = (MyFriendsParams)arg;
			// Only the page number and page size are read from the params to build the body.
			int pageNo = myfriendsParams.getPageNo();
			int pageSize = myfriendsParams.getPageSize();
			String body_myFriends =  RequestManager.getRequestBuilder().buildFriendListRequest(pageNo, pageSize);
			int callId_myFriends = UploadServiceHolder.getService().sendRequest("https://game-api.example/getMyFriendList", 509, body_myFriends, this);
			// Stored the same way as the rankings call, so either reply is matched by its call id.
			addPending(callId_myFriends, callerHash);
			break;
		case ET_ToTopicEditView:
			// Opening the topic edit page passes arg as it is and stores nothing.
			LogicController.getInstance().getTopicEditView().showTopicEditView(arg);
			break;
		}
	}
}
