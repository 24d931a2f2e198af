/*
 * Turns friend-related UI events into requests on an upload service, and turns the service's
 * callbacks back into events for the original caller. handleEvent builds a request body with
 * RequestManager's builder and sends it with a command number (501, 506 or 507). It then records
 * the returned request id against the caller's hash. onResponse and onError consume that entry and
 * choose the outgoing event by command number. Other event types skip the network and go straight
 * to views on LogicController. The pending map is the only shared state: handleEvent fills it and
 * the two callbacks empty it.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.BatchFollowArgs;
import com.bridetra.unrayo.event2.login.CancelFollowArgs;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.logicinterface.OtherSpaceViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Sends friend and user-info requests and routes their results back as events, remembering each
 * caller's hashCode by request id.
 */
public class FriendRequestHandler implements UploadCallback, OtherSpaceViewHandler {

	// pending request id -> caller's hashCode
	private SparseIntArray pendingRequests = new SparseIntArray();
	
	/**
	 * @category OtherSpaceViewHandler
	 */
	@Override
	public void showView(Object data) {
		// Delegates display to LogicController under the other-space view type rather than drawing
		// anything here.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_OtherSpace, data);
	}
	
	@Override
	public void handleEvent(EventType type, Object arg, int callerHash) {
		// In each request case, an argument of the wrong type is silently ignored, so no request
		// is sent and no pending entry is created.
		switch (type) {

		case ET_BatchMakingFriends:
			if (arg instanceof BatchFollowArgs) {
				BatchFollowArgs batchFollowArgs = (BatchFollowArgs)arg;
				String req = RequestManager.getRequestBuilder().buildSelectedPlayersRequest(batchFollowArgs);
				// The number 506 comes back as cmd in onResponse or onError, which maps it back to
				// ET_BatchMakingFriends.
				int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/addFriends", 506, req, this);
				putRequest(reqId, callerHash);
			}
			break;
		case ET_RequestGetUserInfo:
			if (arg instanceof OtherSpaceArgs) {
				String uid = ((OtherSpaceArgs)arg).getUid();
				String req = RequestManager.getRequestBuilder().buildUserInfoRequest(uid);
				int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/getUserInfo", 501, req, this);
				putRequest(reqId, callerHash);
			}
			break;
			
		case ET_CancelConcerned:
			if (arg instanceof CancelFollowArgs) {
				CancelFollowArgs cancelFollowArgs = (CancelFollowArgs)arg;
				String req = RequestManager.getRequestBuilder().buildDeletePlayerRequest(cancelFollowArgs);
				int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/delFriend", 507, req, this);
				putRequest(reqId, callerHash);
			}
			break;
			
		// Navigation events like this need no round trip and carry their argument straight to the
		// view.
		case ET_TaTopicListView:
			LogicController.getInstance().getTaTopicListView().show(arg);
			break;
			
		case ET_ToMsgListView:
			LogicController.getInstance().getShortMessageView().show(arg);
			break;
		case ET_MsgList_ToPrivateMsgDetailView:
			LogicController.getInstance().getPrivateDetailView().showPrivateDetail(arg);
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(arg);
			break;
		default:
			break;
		}
	}
	
	private void putRequest(int reqId, int callerHash) {
		// A repeated id replaces the earlier caller hash.
		pendingRequests.put(reqId, callerHash);
	}
	private void removeRequest(int reqId) {
		pendingRequests.delete(reqId);
	}

	@Override
	public void onResponse(int cmd, BaseResponse baseResponse, int reqId) {
		// Here reqId is the request id from sendRequest, mapped back to the caller's hashCode; an
		// unknown id yields 0.
		int callerHash = pendingRequests.get(reqId);
		// Removing the entry before dispatch stops finished requests from piling up. A repeated
		// callback for the same id would then see 0.
		removeRequest(reqId);

		// For example, a 501 reply is forwarded as ET_RequestGetUserInfo, with the whole response
		// object as its argument.
		switch (cmd) {
		case 501:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_RequestGetUserInfo, baseResponse, callerHash);
			break;
		case 506:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_BatchMakingFriends, baseResponse, callerHash);
			break;
		case 507:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_CancelConcerned, baseResponse, callerHash);
			break;
		case 504:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_GetTaMyTopicList, baseResponse, callerHash);
			break;
		default:
		}
	}

	/**
	 * State and progress callbacks are deliberately empty; only the final response or error
	 * reaches callers.
	 */
	@Override
	public void onStateChanged(UploadState state, final int reqId) {}

	@Override
	public void onStateChanged(UploadState state, final int reqId, String path) {}

	@Override
	public void onUploadProgress(long transferredBytes, long totalBytes, final int reqId) {}

	@Override
	public void onDownloadProgress(long current, long total, final int reqId) {}

	@Override
	public void onError(int cmd, int reqId, int serviceCode, String error) {
		// An error also ends the request, so the entry is consumed the same way. The caller then
		// receives the integer service code instead of a response body.
		int callerHash = pendingRequests.get(reqId);
		removeRequest(reqId);
		// A cmd matching no case still has its entry removed above, but no event is sent.
		switch (cmd) {
		case 501:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_RequestGetUserInfo, serviceCode, callerHash);
			break;
		case 507:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_CancelConcerned, serviceCode, callerHash);
			break;
		case 506:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_BatchMakingFriends, serviceCode, callerHash);
			break;
		default:
		}
	}
}
