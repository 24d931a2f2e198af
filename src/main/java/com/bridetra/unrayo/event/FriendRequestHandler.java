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
 * caller's reserve value by request id.
 */
public class FriendRequestHandler implements UploadCallback, OtherSpaceViewHandler {

	// pending request id -> caller's reserve value
	private SparseIntArray reqIds = new SparseIntArray();
	
	/**
	 * @category OtherSpaceViewHandler
	 */
	@Override
	public void showView(Object obj) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_OtherSpace, obj);
	}
	
	/**
	 * Three event types start a network request; the others only open a view with the given
	 * argument.
	 */
	@Override
	public void handleEvent(EventType type, Object arg, int reserve) {
		switch (type) {

		case ET_BatchMakingFriends:
			if (arg instanceof BatchFollowArgs) {
				BatchFollowArgs batchFollowArgs = (BatchFollowArgs)arg;
				String req = RequestManager.getRequestBuilder().buildSelectedPlayersRequest(batchFollowArgs);
				// The command code passed here is the one switched on in onResponse and onError,
				// so both sides must change together.
				int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/addFriends", 506, req, this);
				putRequest(reqId, reserve);
			}
			break;
		case ET_RequestGetUserInfo:
			if (arg instanceof OtherSpaceArgs) {
				String uid = ((OtherSpaceArgs)arg).getUid();
				String req = RequestManager.getRequestBuilder().buildUserInfoRequest(uid);
				int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/getUserInfo", 501, req, this);
				putRequest(reqId, reserve);
			}
			break;
			
		case ET_CancelConcerned:
			if (arg instanceof CancelFollowArgs) {
				CancelFollowArgs cfa = (CancelFollowArgs)arg;
				String req = RequestManager.getRequestBuilder().buildDeletePlayerRequest(cfa);
				int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/delFriend", 507, req, this);
				putRequest(reqId, reserve);
			}
			break;
			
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
	
	private void putRequest(int reqId, int args) {
		reqIds.put(reqId, args);
	}
	private void removeRequest(int reqId) {
		reqIds.delete(reqId);
	}

	@Override
	public void onResponse(int cmd, BaseResponse baseResponse, int reserve) {
		// Here reserve is the request id from sendRequest, mapped back to the caller's value; an
		// unknown id yields 0.
		int args = reqIds.get(reserve);
		// Each id is dropped once answered so the map does not grow with finished requests.
		removeRequest(reserve);

		switch (cmd) {
		case 501:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_RequestGetUserInfo, baseResponse, args);
			break;
		case 506:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_BatchMakingFriends, baseResponse, args);
			break;
		case 507:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_CancelConcerned, baseResponse, args);
			break;
		case 504:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_GetTaMyTopicList, baseResponse, args);
			break;
		default:
		}
	}

	/**
	 * Progress and state changes are not used by this handler.
	 */
	@Override
	public void onStateChanged(UploadState state, final int scale) {}

	@Override
	public void onStateChanged(UploadState state, final int scale, String path) {}

	@Override
	public void onUploadProgress(long transferredBytes, long totalBytes, final int scale) {}

	@Override
	public void onDownloadProgress(long current, long total, final int scale) {}

	@Override
	public void onError(int cmd, int reserve, int serviceCode, String error) {
		// Same lookup as onResponse, so a failed request also frees its entry.
		int args = reqIds.get(reserve);
		removeRequest(reserve);
		switch (cmd) {
		case 501:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_RequestGetUserInfo, serviceCode, args);
			break;
		case 507:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_CancelConcerned, serviceCode, args);
			break;
		case 506:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_BatchMakingFriends, serviceCode, args);
			break;
		default:
		}
	}
}
