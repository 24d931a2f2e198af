/*
 * Turns page events into network requests and routes the answers back. handleEvent sends the
 * recommendation or batch-follow request and files the request id with the hash of the page that
 * asked. onResponse and onError take that hash out again and forward the result or error code to
 * that page through LogicController, under the same event type. Navigation events go straight to
 * the other views.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.BatchFollowArgs;
import com.bridetra.unrayo.logicinterface.GetLuckViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Fetches the recommended players and follows the ones the page ticked.
 */
public class GetLuckViewImpl implements UploadCallback, GetLuckViewHandler {

	// rec_flag of the recommendation request: recommend players
	private static final int REC_FLAG = 1;

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		// Asks LogicController to show the VT_GetLuck page with the given data.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_GetLuck, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_GetLuckView_GetRecFriendList: {
			String body = RequestManager.getRequestBuilder().buildRecFlagRequest(REC_FLAG);
			// 505: 推荐高手
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getRecommendPlayers", 505, body, this);
			// Keyed by the id sendRequest returned, so the reply can find its page; entries are
			// added only here and removed in onResponse and onError.
			pendingRequests.put(requestId, callerHash);
			break;
		}
		case ET_BatchMakingFriends: {
			String body = RequestManager.getRequestBuilder().buildSelectedPlayersRequest(
					(BatchFollowArgs) data);
			// 506: 加关注
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/addFriends", 506, body, this);
			pendingRequests.put(requestId, callerHash);
			break;
		}
		// Navigation events send no request and leave pendingRequests unchanged.
		case ET_ToOtherSpaceView:
			LogicController.getInstance().getOtherSpaceView().showView(data);
			break;
		case ET_ToMySpaceView:
			LogicController.getInstance().getMySpaceView().showMySpace(data);
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(data);
			break;
		// Any other event type is ignored.
		default:
			break;
		}
	}

	@Override
	public void onResponse(int tag, BaseResponse response, int requestId) {
		// An id that is not in the map gives 0, and the event is then forwarded with caller hash
		// 0.
		int callerHash = pendingRequests.get(requestId);
		// Removed before forwarding, so each request reaches its page only once.
		pendingRequests.delete(requestId);
		switch (tag) {
		case 505:
			// The answer goes back under the event type that asked for it; a success carries the
			// response object, and a failure from onError carries the int error code.
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_GetLuckView_GetRecFriendList, response, callerHash);
			break;
		case 506:
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_BatchMakingFriends, response, callerHash);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		switch (tag) {
		case 505:
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_GetLuckView_GetRecFriendList, errorCode, callerHash);
			break;
		case 506:
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_BatchMakingFriends, errorCode, callerHash);
			break;
		default:
			break;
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
