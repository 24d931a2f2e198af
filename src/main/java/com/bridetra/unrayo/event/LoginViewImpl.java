/*
 * Turns login-page events into either a third-party account bind request or a command to open the
 * user-name page, and remembers which page asked for each request. handleEvent sends the request
 * and files its id against the caller's hash. onResponse or onError later looks that hash up,
 * drops the entry, and forwards the response or error code to LogicController under the same event
 * type, so the page gets the answer to the event it raised.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.ThirdPartyAccount;
import com.bridetra.unrayo.logicinterface.LoginViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 * Binds a signed-in Baidu account to the game account, and opens the page that completes the
 * Baidu user name.
 */
public class LoginViewImpl implements UploadCallback, LoginViewHandler {

	// request id -> hashCode of the page that sent the request
	private SparseIntArray pendingRequests = new SparseIntArray();

	/**
	 * Hands data unchanged to the login view through LogicController; nothing is requested here.
	 */
	@Override
	public void show(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_LoginView, data);
	}

	@Override
	public void handleEvent(EventType eventType, Object data, int callerHash) {
		switch (eventType) {
		case ET_LoginView_GetBaiduAccountInfo:
			// data must be a ThirdPartyAccount; any other type throws ClassCastException before
			// anything is sent or stored.
			String body = RequestManager.getRequestBuilder().buildThirdPartyBindRequest(
					(ThirdPartyAccount) data);
			// 901: 第3方绑定
			int requestId = UploadServiceHolder.getService().sendRequest(
					"https://api.example/thunder/bindBaiduAccount", 901, body, this);
			// Stored after sendRequest returns the id; if the same id were stored twice, the later
			// caller hash would replace the earlier one.
			pendingRequests.put(requestId, callerHash);
			break;
		case ET_LoginView_ToFullNameView:
			LogicController.getInstance().forwardViewCommand(ViewType.VT_FillUname, data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(int tag, BaseResponse response, int requestId) {
		// An id that is not in the map gives 0, so an unmatched reply is still forwarded, with
		// caller hash 0.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 901) {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_LoginView_GetBaiduAccountInfo, response, callerHash);
		}
	}

	@Override
	public void onError(int tag, int requestId, int errorCode, String errorMessage) {
		// Errors reach the page as an int code through forwardEventWithInts rather than as a
		// response object, and errorMessage is not passed on.
		int callerHash = pendingRequests.get(requestId);
		pendingRequests.delete(requestId);
		if (tag == 901) {
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_LoginView_GetBaiduAccountInfo, errorCode, callerHash);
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
