/*
 * Asks the server for one notice's text and hands the reply or error code back to the detail page
 * that asked. The request id is kept with the caller hash from handleEvent until onResponse or
 * onError reads and deletes it. Only tag 807 is forwarded, under ET_MsgListView_GetNotifyText.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.logicinterface.NotifyDetailViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Fetches the text of the notice that the notice detail page shows.
 */
public class NotifyDetailViewImpl implements UploadCallback, NotifyDetailViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		// Opening the page only forwards data to the view; nothing is requested until the page
		// raises its own event.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_NotifyDetail, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_MsgListView_GetNotifyText:
			// The page passes the notice's url, which is the notice id.
			String body = RequestManager.getRequestBuilder().buildNotifyRequest((String) data);
			// 807: 通知内容
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getNotifyText", 807, body, this);
			// put replaces an older hash if the same id is handed out twice.
			pendingRequests.put(requestId, callerHash);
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
		// An unknown id reads as 0; the entry is removed even when the tag is not 807.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 807) {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_MsgListView_GetNotifyText, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 807) {
			// The error code goes out as an int argument; errorMessage is not forwarded.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MsgListView_GetNotifyText, errorCode, callerHash);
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
