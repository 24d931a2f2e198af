/*
 * Routes posting-page events to a login-state request, a post-writing task, the captcha page or
 * the login page, and sends each result back to the page that asked. Both asynchronous paths
 * record their id with the caller hash in mCacheRequest: the login-state request uses the id
 * returned by sendRequest, and the write task uses its own hashCode. onResponse and onError read
 * and delete that entry, then choose the event by tag, 104 for login state and 903 for posting,
 * forwarding either a response object or an int error code.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.data.PostData;
import com.bridetra.unrayo.logicinterface.PostTiebaViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.WriteThreadTask;

/**
 * 在logic中解析事件，进行相关的网络请求
 */
public class PostTiebaViewImpl implements UploadCallback, PostTiebaViewHandler {
	// 正在进行的请求缓存,key为requestID,value为callerHash
	private SparseIntArray mCacheRequest = new SparseIntArray();

	/**
	 * put replaces any earlier hash stored under the same id.
	 */
	private void putToTaskList(int taskId, int callerHash) {
		mCacheRequest.put(taskId, callerHash);
	}

	/**
	 * Deleting an absent id does nothing.
	 */
	private void removeFromTaskList(int taskId) {
		mCacheRequest.delete(taskId);
	}

	@Override
	public void handleEvent(EventType type, Object arg, int callerHash) {
		// Event types without a case reach the default branch and are ignored.
		switch (type) {
		case ET_Get_LoginState:
			handleGetLoginState(callerHash);
			break;
		case ET_ToLoginView:
			handleToLoginView(arg);
			break;
		case ET_Post_Tieba:
			handlePostTieba(arg, callerHash);
			break;
		case ET_CROP_PROFILE_SUCCESS:
			handleCropProfileSuccess(arg, callerHash);
			break;
		case ET_ToTiebaVcodeView:
			handleToTiebaVcodeView(arg);
			break;
		default:
			break;
		}
	}

	/*
	 * 调起帖吧验证码界面
	 */
	private void handleToTiebaVcodeView(Object arg) {
		// arg is passed on unchanged; no entry is kept for the captcha page.
		LogicController.getInstance().getTiebaVcodeView().showVcodeView(arg);
	}

	/**
	 * 裁剪头像成功回调
	 */
	private void handleCropProfileSuccess( Object arg, int callerHash) {
		// Re-dispatched as ET_Post_Tieba, so a cropped profile goes through the same posting path
		// as a normal post.
		LogicController.getInstance().forwardEventWithArg(EventType.ET_Post_Tieba, arg, callerHash);
	}

	/**
	 * 解析arg 执行发帖任务
	 */
	private void handlePostTieba(Object arg, int callerHash) {
		// The task is given this handler as its callback object.
		WriteThreadTask task = new WriteThreadTask(this);
		// arg must be a PostData; any other type throws ClassCastException here.
		task.execute((PostData) arg);
		// Keyed by the task's hashCode, so the callerHash is only found if the callback's taskID
		// equals that value.
		putToTaskList(task.hashCode(), callerHash);
	}

	/*
	 * 调起登录界面
	 */
	private void handleToLoginView(Object arg) {
		LogicController.getInstance().getLoginView().show(arg);
	}

	private void handleGetLoginState(int callerHash) {
		// No arg is needed; the request body comes from the builder alone.
		String params = RequestManager.getRequestBuilder().buildLoginStateRequest();

		// 104: 获取登录状态的请求码
		int taskId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/getLoginState", 104, params, this);
		// Keyed by the id that sendRequest returns, unlike the task path, which uses the task's
		// hashCode.
		putToTaskList(taskId, callerHash);
	}

	@Override
	public void toPostTiebaView(Object arg) {
		// Opening the page goes through forwardViewCommand with arg as it is; nothing is
		// requested.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_PostTiebaView, arg);

	}

	/**
	 * State and progress callbacks leave mCacheRequest untouched; entries leave it only in
	 * onResponse or onError.
	 */
	@Override
	public void onStateChanged(UploadState state, int taskID) {
	}

	@Override
	public void onStateChanged(UploadState state, int taskID, String arg) {
	}

	@Override
	public void onUploadProgress(long progress, long max, int taskID) {
	}

	@Override
	public void onDownloadProgress(long progress, long max, int taskID) {
	}

	@Override
	public void onError(int tag, int taskID, int error, String errorInfo) {
		// Read the callerHash before deleting the entry; a missing taskID gives 0, the
		// SparseIntArray default.
		int callerHash = mCacheRequest.get(taskID);
		removeFromTaskList(taskID);
		switch (tag) {
		case 104: // 获取登录状态
			// Error forwards the int error code, not a response object.
			LogicController.getInstance().forwardEventWithInts(EventType.ET_Get_LoginState, error, callerHash);
			break;
		case 903: // 发帖
			LogicController.getInstance().forwardEventWithInts(EventType.ET_Post_Tieba, error, callerHash);
			break;
		// Other tags still lose their entry but are reported to nobody.
		default:
			break;
		}
	}

	@Override
	public void onResponse(int tag, BaseResponse obj, int taskID) {
		// Same lookup-then-delete order as onError; each taskID is answered once, then forgotten.
		int callerHash = mCacheRequest.get(taskID);
		removeFromTaskList(taskID);
		switch (tag) {
		case 104: // 获取登录状态
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Get_LoginState, obj, callerHash);
			break;
		case 903: // 发帖
			LogicController.getInstance().forwardEventWithArg(EventType.ET_Post_Tieba, obj, callerHash);
			break;
		default:
			break;
		}
	}
}
