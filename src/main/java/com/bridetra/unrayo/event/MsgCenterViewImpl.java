/*
 * Requests the unread message counts and returns them two ways: as four shared ints pushed to
 * every listener, and as the raw response sent to the page that asked. Two event types start the
 * same request and share tag 806, so their results always arrive as one event type,
 * ET_MsgCenter_Getnoreadnumber. The pending map pairs each request id with the caller hash until
 * onResponse or onError removes it. Only a successful reply updates IntEvents, so an error leaves
 * the last published counts in place.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.f.callbacks.IntEvents;
import com.bridetra.unrayo.logicinterface.MsgCenterViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.MessageCountResponse;

/**
 * Fetches the unread counts. Every answer is published through IntEvents and
 * EventRegistry.notifyIntValues (total, letters, notices, advice), which the panel badge and the
 * pages' hint icons listen to, and is also sent to the page that asked.
 */
public class MsgCenterViewImpl implements UploadCallback, MsgCenterViewHandler {

	// request id -> hashCode of the caller; 0 when the panel asked through LogicController
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MsgCenter, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		// Both events fall into one branch, so either one starts an identical request.
		case ET_GetNoReadMessage:
		case ET_MsgCenter_Getnoreadnumber:
			String body = RequestManager.getRequestBuilder().buildUnreadRequest();
			// 806: 消息中心未读数
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getNoReadNumber", 806, body, this);
			// A later request that gets the same id replaces this caller hash.
			pendingRequests.put(requestId, callerHash);
			break;
		case ET_ToMsgListView:
			LogicController.getInstance().getShortMessageView().show(data);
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
		if (tag == 806) {
			// The cast holds only if the 806 reply is a MessageCountResponse; otherwise
			// ClassCastException is thrown before any count changes.
			MessageCountResponse counts = (MessageCountResponse) response;
			// The static fields are written before notifyIntValues, so listeners that read
			// IntEvents directly see the same values they are passed.
			IntEvents.first = counts.getTotalCount();
			IntEvents.second = counts.getLetterCount();
			IntEvents.third = counts.getNoticeCount();
			IntEvents.fourth = counts.getAdviseCount();
			EventRegistry.notifyIntValues(IntEvents.first, IntEvents.second, IntEvents.third,
					IntEvents.fourth);
			// A hash of 0 (the panel's request) is dropped by ViewNavigator.
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_MsgCenter_Getnoreadnumber, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 806) {
			// No counts are published on error; only the page that asked hears the error code.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MsgCenter_Getnoreadnumber, errorCode, callerHash);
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
