/*
 * Sends the more-games page's paged request and routes its result back to the page that asked, or
 * opens the login page. handleEvent files each request id against the caller's hash. onResponse
 * and onError look the hash up, remove it, and forward the response or the error code under
 * ET_MoreGameView_GetMoreGames when the tag is 601.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PagedParams;
import com.bridetra.unrayo.logicinterface.MoreGameViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Loads the recommended games of the more-games page, page by page.
 */
public class MoreGameViewImpl implements UploadCallback, MoreGameViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MoreGame, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_MoreGameView_GetMoreGames:
			// data must be a PagedParams; any other type throws ClassCastException before anything
			// is sent or stored.
			String body = RequestManager.getRequestBuilder().buildMoreGamesRequest((PagedParams) data);
			// 601: 更多游戏
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/getMoreGames", 601, body, this);
			// Stored after sendRequest returns; a repeated id would replace the earlier caller
			// hash.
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
		// A missing id reads as 0; the entry is removed before the tag is checked, so replies with
		// other tags are dropped but still cleared.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 601) {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_MoreGameView_GetMoreGames, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 601) {
			// Only the int error code goes to the page; errorMessage is not passed on.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MoreGameView_GetMoreGames, errorCode, callerHash);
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
