/*
 * Handles the friends page: one event sends a paged friend-list request, and the others open the
 * luck, invite-contact, space or login pages. The request id is filed against the caller's hash.
 * onResponse and onError look it up, remove it, and forward the response or error code under
 * ET_MyFriendsView_GetMyFriendsList when the tag is 509.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.FriendsRequest;
import com.bridetra.unrayo.logicinterface.MyFriendsViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Loads the friend list page by page and routes the friends page's navigation events.
 */
public class MyFriendsViewImpl implements UploadCallback, MyFriendsViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MyFriends, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_MyFriendsView_GetMyFriendsList:
			// The cast runs without a type check, so data of another type throws
			// ClassCastException; only the page number and page size reach the request builder.
			FriendsRequest request = (FriendsRequest) data;
			String body = RequestManager.getRequestBuilder().buildFriendListRequest(
					request.getPageNo(), request.getPageSize());
			// 509: 好友列表
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://game-api.example/getMyFriendList", 509, body, this);
			// Each handler keeps its own map, so this entry is found only when the reply comes
			// back to this object.
			pendingRequests.put(requestId, callerHash);
			break;
		case ET_ToGetLuckView:
			LogicController.getInstance().getGetLuckView().show(data);
			break;
		case ET_ToInviteContactView:
			LogicController.getInstance().getInviteContactView().show(data);
			break;
		case ET_ToOtherSpaceView:
			LogicController.getInstance().getOtherSpaceView().showView(data);
			break;
		case ET_ToMySpaceView:
			LogicController.getInstance().getMySpaceView().showMySpace(data);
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
		// An unknown id gives caller hash 0; the entry is cleared before the tag check.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 509) {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_MyFriendsView_GetMyFriendsList, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 509) {
			// The page receives the int code only; errorMessage is dropped.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MyFriendsView_GetMyFriendsList, errorCode, callerHash);
		}
	}

	// Requests only: no progress or upload state arrives here.
	@Override
	public void onUploadProgress(long current, long total, int requestId) {
	}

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
