/*
 * Serves the message list page: three events each send a paged request for one list, and the rest
 * open a detail page, a space page or the login page. Each request id is stored with the caller
 * hash. When the reply or error comes, onResponse and onError read and remove the entry, then map
 * the tag back to the event that sent it through eventOf, so one pair of callbacks serves all
 * three lists. A tag that eventOf does not know is cleared from the map but reported to nobody.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.MessagePageParams;
import com.bridetra.unrayo.logicinterface.ShortMessageViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Loads the three lists of the message list page (short messages, private letters, notices) and
 * opens a letter dialogue, a notice, or a user's space from them.
 */
public class MsgListHandler implements UploadCallback, ShortMessageViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_ShortMessage, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		// Each case is braced so that its body and requestId locals stay scoped to that case.
		case ET_MsgListView_GetShortMsgList: {
			// data must be a MessagePageParams for all three list events; any other type throws
			// ClassCastException and no request is sent.
			String body = RequestManager.getRequestBuilder().buildMessageListRequest(
					(MessagePageParams) data);
			// 801: 短消息列表
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getShortMsgList", 801, body, this);
			pendingRequests.put(requestId, callerHash);
			break;
		}
		case ET_MsgListView_GetPrivateMsgList: {
			String body = RequestManager.getRequestBuilder().buildInboxRequest(
					(MessagePageParams) data);
			// 802: 私信列表
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getPrivateMsgList", 802, body, this);
			pendingRequests.put(requestId, callerHash);
			break;
		}
		case ET_MsgListView_GetNotifyList: {
			String body = RequestManager.getRequestBuilder().buildNotifyListRequest(
					(MessagePageParams) data);
			// 803: 通知列表
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getNotifyList", 803, body, this);
			pendingRequests.put(requestId, callerHash);
			break;
		}
		case ET_MsgList_ToPrivateMsgDetailView:
			// The navigation cases hand data straight to the target handler and store nothing.
			LogicController.getInstance().getPrivateDetailView().showPrivateDetail(data);
			break;
		case ET_MsgList_ToNotifyDetailView:
			LogicController.getInstance().getNotifyDetailView().show(data);
			break;
		case ET_ToMySpaceView:
			LogicController.getInstance().getMySpaceView().showMySpace(data);
			break;
		case ET_ToOtherSpaceView:
			LogicController.getInstance().getOtherSpaceView().showView(data);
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
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		// Tag 802, for example, maps back to ET_MsgListView_GetPrivateMsgList, so the page sees
		// its reply under the event it raised.
		EventType eventType = eventOf(tag);
		if (eventType != null) {
			LogicController.getInstance().forwardEventWithArg(eventType, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		EventType eventType = eventOf(tag);
		if (eventType != null) {
			// Errors carry only the int code; errorMessage is not forwarded.
			LogicController.getInstance().forwardEventWithInts(eventType, errorCode, callerHash);
		}
	}

	/**
	 * The page's event for a request tag, or null for a tag this handler does not send.
	 */
	private EventType eventOf(int tag) {
		// Must stay in step with the tags sent in handleEvent: a tag added there but not here
		// makes its replies vanish without a report.
		switch (tag) {
		case 801:
			return EventType.ET_MsgListView_GetShortMsgList;
		case 802:
			return EventType.ET_MsgListView_GetPrivateMsgList;
		case 803:
			return EventType.ET_MsgListView_GetNotifyList;
		default:
			return null;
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
