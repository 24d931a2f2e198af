package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.AnswerParams;
import com.bridetra.unrayo.event2.data.PostData;
import com.bridetra.unrayo.event2.login.TiebaVcodeRefreshRequest;
import com.bridetra.unrayo.logicinterface.TiebaEventListener;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.ChangeVcodeTask;
import com.bridetra.unrayo.tieba.task.ReplyPostTask;
import com.bridetra.unrayo.tieba.task.WriteThreadTask;

public class RequestDispatcher implements UploadCallback, TiebaEventListener{
	private SparseIntArray requestIndexes;
	
	public RequestDispatcher(){
		requestIndexes = new SparseIntArray();
	}
	
	private void rememberRequest(int request, int viewIndex){
		requestIndexes.put(request, viewIndex);
	}
	
	private void forgetRequest(int request){
		requestIndexes.delete(request);
	}
	
	@Override
	public void showVcodeView(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_TiebaVcodeView, data);
	}

	@Override
	public void handleEvent(EventType event, Object data, int index) {
		switch (event) {
		case ET_Get_LoginState:
		{
			String session = RequestManager.getRequestBuilder().buildLoginStateRequest();
			// 104 identifies the login state request in the callbacks
			int request = UploadServiceHolder.getService().sendRequest("https://ld.m.portal.example/thunder/getLoginState", 104, session, this);
			rememberRequest(request, index);			
		}
			break;
		case ET_Post_Tieba:
		{
			WriteThreadTask t = new WriteThreadTask(this);
			t.execute((PostData)data);
			rememberRequest(t.hashCode(), index);
		}
			break;
		case ET_TiebaVcodeRefreshView:
		{
			ChangeVcodeTask t = new ChangeVcodeTask(this);
			t.execute((TiebaVcodeRefreshRequest)data);
			rememberRequest(t.hashCode(), index);
		}
			break;
		case ET_TiebaDetailView_Answer:
		{
			ReplyPostTask t = new ReplyPostTask(this);
			t.execute((AnswerParams)data);
			rememberRequest(t.hashCode(), index);
		}
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(data);
			break;
		default:
			break;
		}		
	}	

	@Override
	public void onResponse(int resultCode, BaseResponse response, int request) {
		int index = requestIndexes.get(request);
		forgetRequest(request);
		
		// result codes tell which kind of request has completed
		if(903 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Post_Tieba, response, index);
		else if(904 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaVcodeRefreshView, response, index);
		else if(906 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaDetailView_Answer, response, index);
		else if(104 == resultCode)
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Get_LoginState, response, index);
	}

	@Override
	public void onError(int errCode, int cmdId, int response, String errMsg) {
		int index = requestIndexes.get(cmdId);
		forgetRequest(cmdId);

		switch (errCode) {
		case 104:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_Get_LoginState, response, index);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUploadProgress(long current, long total, int cmdId) {
	}

	@Override
	public void onDownloadProgress(long current, long total, int cmdId) {
	}

	@Override
	public void onStateChanged(UploadState ArgWhat, int cmdId) {
	}

	@Override
	public void onStateChanged(UploadState arg2, int cmdId, String errMsg) {
	}
}
