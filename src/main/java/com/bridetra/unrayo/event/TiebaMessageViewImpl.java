/*
 * ET_GetTiebaMessage starts a GetReplyMeTask with this object as its callback and stores the
 * caller's hashCode under the task's hashCode. The matching onResponse or onError removes that
 * entry and forwards either the response or the int error code, but only for tag 905.
 * ET_ToTiebaDetailView and ET_ToLoginView pass data straight to their views.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.TiebaMessageParams;
import com.bridetra.unrayo.logicinterface.TiebaMessageViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.GetReplyMeTask;

/**
 * Loads the forum replies to the user, page by page, and opens the thread a reply belongs to.
 */
public class TiebaMessageViewImpl implements UploadCallback, TiebaMessageViewHandler {

	// task hashCode -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	@Override
	public void show(Object data) {
		// data reaches VT_TiebaMessageView unchanged.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_TiebaMessageView, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		// The cast throws ClassCastException for any other non-null data after the task is built
		// but before it runs or an entry is stored.
		case ET_GetTiebaMessage:
			GetReplyMeTask task = new GetReplyMeTask(this);
			task.execute((TiebaMessageParams) data);
			// The task reports under its own hashCode.
			pendingRequests.put(task.hashCode(), callerHash);
			break;
		case ET_ToTiebaDetailView:
			LogicController.getInstance().getTiebaDetailView().showTiebaDetailView(data);
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(data);
			break;
		default:
			break;
		}
	}

	/**
	 * The entry is removed whatever the tag, so a reply tagged other than 905 is dropped and its
	 * caller is never told.
	 */
	@Override
	public void onResponse(int tag, BaseResponse response, int requestId) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 905) {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_GetTiebaMessage, response, callerHash);
		}
	}

	/**
	 * errorMessage is discarded; only errorCode reaches the page.
	 */
	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 905) {
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_GetTiebaMessage, errorCode, callerHash);
		}
	}

	// The task reports only a response or an error.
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
