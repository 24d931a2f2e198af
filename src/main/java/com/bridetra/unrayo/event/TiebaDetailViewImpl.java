/*
 * Routes the thread-detail page's events: navigation goes straight to other views, while the
 * login-state request and the thread-detail and reply tasks run asynchronously and report back
 * through the UploadCallback methods below. Each outgoing call stores the caller's hashCode under
 * the request id or the task hashCode. onResponse or onError reads and removes that entry, then
 * forwards the result under the event its tag maps to: 902 to ET_GetTiebaDetailView, 906 to
 * ET_TiebaDetailView_Answer, 104 to ET_Get_LoginState.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.AnswerParams;
import com.bridetra.unrayo.event2.login.TiebaDetailParams;
import com.bridetra.unrayo.logicinterface.TiebaDetailViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.GetThreadDetailTask;
import com.bridetra.unrayo.tieba.task.ReplyPostTask;

public class TiebaDetailViewImpl implements UploadCallback,TiebaDetailViewHandler {
	
	
	// request or task hash code -> caller's hashCode
	private SparseIntArray pendingRequests = new SparseIntArray();
	
	/**
	 * Overwrites any caller hash already stored under the same key; request ids and task hashCodes
	 * share this one map, so keys must not clash across the two kinds.
	 */
	private void addPending(int hashcode,int callerHash){
		pendingRequests.put(hashcode, callerHash);
	}
	
	/**
	 * SparseIntArray.delete leaves the map unchanged when the key is absent, so removing the same
	 * key twice has no further effect.
	 */
	private void removePending(int hashcode){
		
		pendingRequests.delete(hashcode);
	}
	
	//--------------------tiebadetail------------------------------
	
	@Override
	public void showTiebaDetailView(Object result) {
		// result goes to VT_TiebaDetailView unchanged.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_TiebaDetailView, result);
		
	}

	//--------------------TiebaDetailViewImpl------------------------
	@Override
	public void handleEvent(EventType eventType, Object params,int callerHash) {
		switch (eventType) {
		// Navigation cases pass params on and register nothing, so no callback is expected for
		// them.
		case ET_ToTiebaVcodeView:
			LogicController.getInstance().getTiebaVcodeView().showVcodeView(params);
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(params);
			break;
		case ET_Get_LoginState:
			String body = RequestManager.getRequestBuilder().buildLoginStateRequest();
			// The 104 passed here comes back as responseType or errorid in the callbacks, where it
			// routes the result to ET_Get_LoginState.
			int hashcode = UploadServiceHolder.getService().sendRequest("https://ld.m.gameservice.example/thunder/getLoginState", 104, body, this);
			addPending(hashcode, callerHash);
			break;
		case ET_CROP_PROFILE_SUCCESS:
			// Re-forwards the params as ET_GetTiebaDetailPic, keeping the caller's hashCode.
			LogicController.getInstance().forwardEventWithArg(EventType.ET_GetTiebaDetailPic, params,callerHash);
			break;
		// The cast throws ClassCastException when params is some other non-null type; the task is
		// then never created and no entry is added.
		case ET_GetTiebaDetailView:
			TiebaDetailParams param = (TiebaDetailParams)params;
			GetThreadDetailTask task = new GetThreadDetailTask(this);
			task.execute(param);
			// Keyed by the task's hashCode, which the callbacks must echo back; a key already
			// pending has its caller hashCode overwritten.
			addPending(task.hashCode(), callerHash);
			break;
		// Same pattern as the detail task; the callbacks route this task's tag 906 to
		// ET_TiebaDetailView_Answer under the stored caller hash.
		case ET_TiebaDetailView_Answer:
			AnswerParams answerParams = (AnswerParams) params;
			ReplyPostTask replyPostTask = new ReplyPostTask(this);
			replyPostTask.execute(answerParams);
			addPending(replyPostTask.hashCode(), callerHash);
			break;
		default:
			break;
		}
	}

	/**
	 * State and progress callbacks leave the pending entry in place; only onResponse and onError
	 * remove it.
	 */
	@Override
	public void onStateChanged(UploadState state, int hashCode) {
		
	}
	
	@Override
	public void onStateChanged(UploadState state, int hashCode, String filePath) {
		
	}
	
	@Override
	public void onError(int tag, int hashcode, int errorCode,
			String errorMsg) {
		// SparseIntArray.get returns 0 for an unknown hashcode, so an untracked or already-removed
		// request forwards caller hash 0.
		int callerHash = pendingRequests.get(hashcode);
		// Each entry is removed on its first callback, so any later callback with the same
		// hashcode also gets caller hash 0.
		removePending(hashcode);
		
		switch (tag) {
			case 902:
				// Forwards errorCode rather than a response, so receivers of this event get an int
				// here.
				LogicController.getInstance().forwardEventWithArg(EventType.ET_GetTiebaDetailView, errorCode, callerHash);
				break;
			case 104:
				LogicController.getInstance().forwardEventWithArg(EventType.ET_Get_LoginState, errorCode, callerHash);
				break;
			case 906:
				LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaDetailView_Answer, errorCode, callerHash);
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onUploadProgress(long currentBytes, long totalBytes, int hashCode) {
		
	}

	@Override
	public void onDownloadProgress(long currentBytes, long totalBytes, int hashCode) {
		
	}

	

	/**
	 * Unlike onError, this forwards the response object itself, so the same event carries either a
	 * BaseResponse or an Integer error code.
	 */
	@Override
	public void onResponse(int responseType, BaseResponse obj, int hashcode) {
		int callerHash = pendingRequests.get(hashcode);
		removePending(hashcode);
		// The response type picks the forwarded event; any other type is dropped after its entry
		// is removed.
		if(responseType == 902){
			LogicController.getInstance().forwardEventWithArg(EventType.ET_GetTiebaDetailView, obj, callerHash);
		}
		else if(responseType == 906){
			LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaDetailView_Answer, obj, callerHash);
		}
		else if(responseType == 104){
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Get_LoginState, obj, callerHash);
		}
	}

	
}
