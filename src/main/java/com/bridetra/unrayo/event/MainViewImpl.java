/*
 * Dispatches main-page events: two of them start data loads, and the rest open another page
 * through the view handlers held by LogicController. Each load's token is stored against the
 * caller's seqId in pendingTokens. onResponse and onError read the seqId, remove the token, and
 * forward the response or error code under the event that started the load, chosen by tag. The
 * home-data load goes through the upload service, while the list load runs a GetPhotoThreadsTask
 * built with this object, so both paths share the same map and result methods.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PhotoThreadsParams;
import com.bridetra.unrayo.logicinterface.MainViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.GetPhotoThreadsTask;

/**
 * Routes main-view events either to a network request or to another view's handler, and maps each
 * request's token back to the caller's seqId when its result returns.
 */
public final class MainViewImpl implements UploadCallback,MainViewHandler {
	
	/**
	 * @param : token(key)---seqId(value)
	 */
	private SparseIntArray pendingTokens = new SparseIntArray();

	@Override
	public void showView(Object data) {
		// The data argument is dropped; the main view is always opened with null.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MainView, null);
	}

	@Override
	public void handleEvent(EventType type,Object data,int seqId) {
		// Event types with no case match nothing and do nothing, since the switch has no default
		// branch.
		switch(type){
		case ET_MainView_RequestGetHomeData:{
			String url ="https://ld.m.example/thunder/getHomeContent";
			String param = RequestManager.getRequestBuilder().buildHomeContentRequest();
			// 201: 首页数据请求
			int token = UploadServiceHolder.getService().sendRequest(url, 201, param, this);
			// The entry stays until a success, error or upload state callback arrives for this
			// token.
			storePendingToken(token, seqId);
		}
			break;
		case ET_MainView_RequestGetTiebaListData:{
			GetPhotoThreadsTask task = new GetPhotoThreadsTask(this);
			// data must be a PhotoThreadsParams; any other type throws ClassCastException before a
			// token is stored.
			task.execute((PhotoThreadsParams)data);
			// The task's hash code serves as its token, so its callbacks must report that same
			// value for the seqId to be found.
			storePendingToken(task.hashCode(), seqId);
		}
			break;
			
		case ET_ToLoginView:{
			// The navigation cases only call the target handler's show method with data; they
			// store no token and expect no callback.
			LogicController.getInstance().getLoginView().show(data);
		}break;
		case ET_ToMsgListView:{
			LogicController.getInstance().getShortMessageView().show(data);
		}break;
		case ET_ToMoreGameView:{
			LogicController.getInstance().getMoreGameView().show(data);
		}break;
		case ET_ToMySpaceView:{
			LogicController.getInstance().getMySpaceView().showMySpace(data);
		}
			break;
		case ET_ToOtherSpaceView:{
			LogicController.getInstance().getOtherSpaceView().showView(data);
		}
			break;
		case ET_ToTiebaDetailView:{
			LogicController.getInstance().getTiebaDetailView().showTiebaDetailView(data);
		}
			break;
		case ET_ToTopicDetailView:{
			LogicController.getInstance().getTopicDetailView().showTopicDetailView(data);
		}
			break;
		case ET_ToTopicEditView:{
			LogicController.getInstance().getTopicEditView().showTopicEditView(data);
		}
			break;
		}
	}

	@Override
	public void onStateChanged(UploadState state, int token) {
		// A state change ends tracking for the token, so a later response or error for it finds no
		// entry and is forwarded with seqId 0.
		removePendingToken(token);
	}

	/**
	 * This overload leaves the map untouched, unlike the two-argument one.
	 */
	@Override
	public void onStateChanged(UploadState state, int token, String url) {
		
	}

	@Override
	public void onResponse(int tag, BaseResponse data, int token) {
		// Read the seqId before removing the entry; a token not in the map yields 0, the
		// SparseIntArray default.
		int seqId = pendingTokens.get(token);
		removePendingToken(token);
		// 201: 首页数据, 908: 贴吧列表数据
		switch(tag){
		// Any other tag is ignored, though its token has already been removed.
		case 201:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_MainView_RequestGetHomeData, data, seqId);
			break;
		case 908:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_MainView_RequestGetTiebaListData, data, seqId);
			break;
		}
	}

	@Override
	public void onError(int tag, int token, int errorCode, String errorMsg) {
		// Same lookup-then-remove order as onResponse; here the int errorCode goes through
		// forwardEventWithArg, so it travels as the event's argument object.
		int seqId = pendingTokens.get(token);
		removePendingToken(token);
		// 201: 首页数据, 908: 贴吧列表数据
		switch(tag){
		case 201:
			// On failure the error code is passed as the result data in place of a response.
			LogicController.getInstance().forwardEventWithArg(EventType.ET_MainView_RequestGetHomeData, errorCode, seqId);
			break;
		case 908:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_MainView_RequestGetTiebaListData, errorCode, seqId);
			break;
		}
	}

	@Override
	public void onUploadProgress(long current, long total, int token) {
		// 暂不处理
	}

	@Override
	public void onDownloadProgress(long current, long total, int token) {
	}

	
	/**
	 * 将请求放入缓存中
	 * @param token 回话令牌
	 * @param seqId 事件Id
	 */
	private void storePendingToken(int token,int seqId){
		// put replaces an earlier seqId if the same token is stored twice.
		pendingTokens.put(token, seqId);
	}
	
	/**
	 * 将请求从缓存中删除
	 * @param token
	 */
	private void removePendingToken(int token){
		// Deleting a token that is not present does nothing, so repeated callbacks for one token
		// do not fail here.
		pendingTokens.delete(token);
	}

}
