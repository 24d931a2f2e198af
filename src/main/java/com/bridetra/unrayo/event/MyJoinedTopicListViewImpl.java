/*
 * Serves the page listing topics the user took part in: it sends the paged request with tag 508,
 * opens a topic's detail page, or opens the login page. The request id maps to the caller hash
 * until onResponse or onError reads and removes it, then forwards the response or error code under
 * ET_MyJoinedTopicListView_GetMyJoinedTopicList.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PartakeTopicPageParams;
import com.bridetra.unrayo.logicinterface.MyJoinedTopicListViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Loads the topics the user took part in, page by page, and opens a topic from the list.
 */
public class MyJoinedTopicListViewImpl implements UploadCallback, MyJoinedTopicListViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MyJoinedTopicList, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_MyJoinedTopicListView_GetMyJoinedTopicList:
			// data must be a PartakeTopicPageParams; any other type throws ClassCastException
			// before the request goes out.
			String body = RequestManager.getRequestBuilder().buildPartakeTopicRequest(
					(PartakeTopicPageParams) data);
			// 508: 我参与的话题
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://topics.example/thunder/getMyJoinedTopicList", 508, body, this);
			// Stored after sendRequest returns; a repeated id would replace the earlier hash.
			pendingRequests.put(requestId, callerHash);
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
		// A missing id reads as 0, and the entry is removed whatever the tag.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 508) {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_MyJoinedTopicListView_GetMyJoinedTopicList, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 508) {
			// Only the int code is passed on; errorMessage stays here.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MyJoinedTopicListView_GetMyJoinedTopicList, errorCode, callerHash);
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
