/*
 * Serves the verification-code page: it checks login state with a request tagged 104 and runs
 * WriteThreadTask, ChangeVcodeTask and ReplyPostTask, each with this object as its callback. Every
 * outgoing call stores the caller's hashCode under the request id or the task hashCode. onResponse
 * and onError look the hashCode up and remove it before forwarding. Success results are routed by
 * result code 903, 904, 906 or 104; errors reach a view only for 104.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.AnswerParams;
import com.bridetra.unrayo.event2.data.PostData;
import com.bridetra.unrayo.event2.login.TiebaVcodeRefreshRequest;
import com.bridetra.unrayo.logicinterface.TiebaVcodeViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.ChangeVcodeTask;
import com.bridetra.unrayo.tieba.task.ReplyPostTask;
import com.bridetra.unrayo.tieba.task.WriteThreadTask;

public class TiebaVcodeViewImpl implements UploadCallback, TiebaVcodeViewHandler{
	/**
	 * Keys are request ids and task hashCodes in one map; a key used twice keeps only the later
	 * caller hash.
	 */
	private SparseIntArray pendingRequests;
	
	public TiebaVcodeViewImpl(){
		pendingRequests = new SparseIntArray();
	}
	
	/**
	 * put replaces any value already stored under requestId.
	 */
	private void rememberRequest(int requestId, int callerHash){
		pendingRequests.put(requestId, callerHash);
	}
	
	/**
	 * Deleting an id that is not present leaves the map unchanged.
	 */
	private void forgetRequest(int requestId){
		pendingRequests.delete(requestId);
	}
	
	@Override
	public void showVcodeView(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_TiebaVcodeView, data);
	}

	@Override
	public void handleEvent(EventType event, Object data, int callerHash) {
		switch (event) {
		case ET_Get_LoginState:
		{
			String body = RequestManager.getRequestBuilder().buildLoginStateRequest();
			// 104 identifies the login state request in the callbacks
			int requestId = UploadServiceHolder.getService().sendRequest("https://ld.m.portal.example/thunder/getLoginState", 104, body, this);
			rememberRequest(requestId, callerHash);			
		}
			break;
		case ET_Post_Tieba:
		{
			// The task is built first, but the cast in execute's argument throws for a wrong data
			// type before the task runs or any entry is stored.
			WriteThreadTask task = new WriteThreadTask(this);
			task.execute((PostData)data);
			rememberRequest(task.hashCode(), callerHash);
		}
			break;
		case ET_TiebaVcodeRefreshView:
		{
			// This task's result arrives under code 904 and is forwarded as
			// ET_TiebaVcodeRefreshView.
			ChangeVcodeTask task = new ChangeVcodeTask(this);
			task.execute((TiebaVcodeRefreshRequest)data);
			rememberRequest(task.hashCode(), callerHash);
		}
			break;
		case ET_TiebaDetailView_Answer:
		{
			// Its result comes back under code 906 and is forwarded as ET_TiebaDetailView_Answer
			// with the stored caller hash.
			ReplyPostTask task = new ReplyPostTask(this);
			task.execute((AnswerParams)data);
			rememberRequest(task.hashCode(), callerHash);
		}
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(data);
			break;
		default:
			break;
		}		
	}	

	/**
	 * An unknown requestId yields caller hash 0 from SparseIntArray.get, and a result code outside
	 * the four listed is dropped after the entry is removed.
	 */
	@Override
	public void onResponse(int resultCode, BaseResponse response, int requestId) {
		int callerHash = pendingRequests.get(requestId);
		forgetRequest(requestId);
		
		// result codes tell which kind of request has completed
		if(903 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Post_Tieba, response, callerHash);
		else if(904 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaVcodeRefreshView, response, callerHash);
		else if(906 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaDetailView_Answer, response, callerHash);
		else if(104 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Get_LoginState, response, callerHash);
	}

	/**
	 * Only the login-state request forwards its error; for tags 903, 904 and 906 the entry is
	 * removed and nothing is forwarded.
	 */
	@Override
	public void onError(int tag, int requestId, int errorCode, String errMsg) {
		int callerHash = pendingRequests.get(requestId);
		forgetRequest(requestId);

		switch (tag) {
		case 104:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_Get_LoginState, errorCode, callerHash);
			break;
		default:
			break;
		}
	}

	/**
	 * Progress and state changes are ignored and leave pending entries in place.
	 */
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
