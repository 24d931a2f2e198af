/*
 * Routes profile-screen events either to other views or to network requests, and turns each
 * network result back into an event aimed at the view that asked for it. handleEvent sends
 * requests through UploadServiceHolder and records request id to view id in requestViews;
 * onResponse and onError look that view id up, drop the entry, and forward the result through
 * LogicController. The type codes 501, 502 and 503 passed with each request pick the branch that
 * handles its reply. Changing the avatar takes two steps: a file upload, then a request carrying
 * the uploaded URL, answered by an inner callback. The nickname and uploadedUrl fields keep the
 * values sent out so they can be saved to the session once success arrives.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.model.UserInfo;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.ModifyNicknameRequest;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.ProfileUploadResult;
import com.bridetra.unrayo.logicinterface.MySpaceViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tools.Logger;

/**
 * Acts as the UploadCallback for the user-info and nickname requests it sends, so their replies
 * come back to this object.
 */
public class ProfileRequestHandler implements UploadCallback,MySpaceViewHandler{
	private Logger logger = Logger.getLogger(ProfileRequestHandler.class.getName());
	// request id -> id of the view that issued the request
	private SparseIntArray requestViews = new SparseIntArray();
	/**
	 * Set when an avatar upload completes and read again when the 503 reply arrives.
	 */
	private String uploadedUrl;
	/**
	 * Holds the nickname from the latest change request, for saving once the 502 reply comes in.
	 */
	private String nickname;
	
	@Override
	public void onResponse(int type, BaseResponse response, int requestId) {
		// SparseIntArray.get returns 0 for an id that was never recorded, so an unmatched reply is
		// forwarded with view id 0.
		int viewId = requestViews.get(requestId);
		// Dropping the entry on every reply keeps requestViews from growing with finished
		// requests.
		removeRequestView(requestId);
		switch (type) {
		case 501://获取用户信息成功
			LogicController.getInstance().forwardEventWithArg(EventType.ET_RequestGetUserInfo, response, viewId);
			break;
		case 502:
			LogicController.getInstance().forwardEventWithArg(EventType.ET_MySpaceView_ModifyNickname,response,viewId);
			// The saved UserInfo carries only the user id and the nickname held from the request.
			Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
			UserInfo info = new UserInfo();
			info.setUserId(session.getUserId());
			info.setNickname(nickname);
			SessionManager.getInstance(UnrayoConfig.activity).saveUserInfo(info);
			break;
		default:
			break;
		}
	}
	
	private void putRequestView(int requestId, int viewId) {
		requestViews.put(requestId, viewId);
	}
	
	private void removeRequestView(int requestId) {
		requestViews.delete(requestId);
	}

	@Override
	public void showMySpace(Object data) {
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MySpace, data);
	}

	@Override
	public void handleEvent(EventType type, Object params, final int viewId) {
		switch (type) {
		case ET_MyTopicListView:
			LogicController.getInstance().getMyTopicListView().show(params);
			break;
		case ET_TaTopicListView:
			LogicController.getInstance().getTaTopicListView().show(params);
			break;
		case ET_ToMyJoinedTopicListView:
			LogicController.getInstance().getMyJoinedTopicListView().show(params);
			break;
		case ET_ToMyFriendsView:
     		LogicController.getInstance().getMyFriendsView().show(params);
			break;
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(params);
			break;
		case ET_RequestGetUserInfo:
			if (params instanceof MySpaceData) {
				MySpaceData data = (MySpaceData) params;
				String deviceId = data.getUid();
				String body = RequestManager.getRequestBuilder().buildUserInfoRequest(deviceId);
				// The request id comes back from sendRequest, so the view mapping can only be
				// stored after the send.
				int requestId = UploadServiceHolder.getService().sendRequest("https://api.gamehub.example/thunder/getUserInfo", 501, body, this);
				putRequestView(requestId, viewId);
			}
			break;
		case ET_MySpaceView_ModifyNickname://修改昵称
			if (params instanceof ModifyNicknameRequest) {
				ModifyNicknameRequest inRequest = (ModifyNicknameRequest) params;
				String body = RequestManager.getRequestBuilder().buildNicknameRequest(inRequest.getNickname());
				// Kept here because the reply to this request does not carry the new name.
				nickname = inRequest.getNickname();
				int requestId = UploadServiceHolder.getService().sendRequest("https://api.gamehub.example/thunder/changeNickname", 502, body, this);
				putRequestView(requestId, viewId);
			}
			break;
		case ET_CROP_PROFILE_SUCCESS:
			if (params instanceof CropProfileRequest) {
				// The session lookup needs the activity; without one the crop result is reported
				// as a failure with code -1.
				if (UnrayoConfig.activity != null ) {
					CropProfileRequest inRequest = (CropProfileRequest) params;
					String tempPath = inRequest.getImagePath();
					logger.debug("tempPath =============== " + tempPath);
					Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
					UploadServiceHolder.getService().upload("https://upload.gamehub.example/wap/?pageid=Sin8cet3", tempPath, session.getUserId(),
							"4", new UploadCallback() {
						
						@Override
						public void onUploadProgress(long sendSize, long totalSize, int requestCode) {
						}
						
						@Override
						public void onStateChanged(UploadState state, int requestCode, String uploadedUrl) {
							logger.debug("onUploadStatus() status == " + state);
							// A finished upload yields the file URL, which is then sent in a
							// second request; the upload-error state is reported to the view
							// instead.
							if(state == UploadState.EUlsUpLoadComplete){
								logger.debug("upload url is :" + uploadedUrl);
								ProfileRequestHandler.this.uploadedUrl = uploadedUrl;
								String body = RequestManager.getRequestBuilder().buildProfileUrlRequest(uploadedUrl);
								// Here this is the inner callback, so the 503 reply reaches the
								// inner onResponse and onError, not the outer ones.
								int requestId = UploadServiceHolder.getService().sendRequest("https://api.gamehub.example/thunder/changeHeadPicture", 503, body, this);
								// The mapping goes into the outer requestViews so the inner
								// onError can find the view.
								putRequestView(requestId, viewId);
							} else if (state == UploadState.EUlsUpLoadErr) {
								LogicController.getInstance().forwardEventWithInts(EventType.ET_UploadProfileFailed, 901, viewId);
							}
						}
						
						@Override
						public void onStateChanged(UploadState state, int requestCode) {
						}
						
						@Override
						public void onResponse(int type, BaseResponse response, int requestId) {
							requestViews.get(requestId);
							removeRequestView(requestId);
							switch (type) {
							case 503:{
								logger.debug("头像上传成功~");
								ProfileUploadResult result = new ProfileUploadResult();
								// Reads the outer field set when the upload completed.
								result.setUrl(uploadedUrl);
								logger.debug("viewId == " + viewId);
								LogicController.getInstance().forwardEventWithArg(EventType.ET_UploadProfileSuccess, result, viewId);
								Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
								UserInfo baseInfo = new UserInfo();
								baseInfo.setUserId(session.getUserId());
								baseInfo.setHeadPictureUrl(uploadedUrl);
								SessionManager.getInstance(UnrayoConfig.activity).saveUserInfo(baseInfo);
							}
								break;
	
							default:
								break;
							}
							
						}
						
						@Override
						public void onError(int type, int requestId, int errorType, String errorDescription) {
							// Looks the view up by request id rather than using the captured
							// viewId.
							int viewId = requestViews.get(requestId); 
							removeRequestView(requestId);
							switch (type) {
							case 503:
								LogicController.getInstance().forwardEventWithInts(EventType.ET_UploadProfileFailed, errorType, viewId);
								break;
							default:
								break;
							}
						}
						
						@Override
						public void onDownloadProgress(long recvSize, long totalSize, int requestCode) {
							// Float division keeps the fraction, e.g. 512 of 2048 bytes gives
							// 0.25, shown as 25.
							logger.debug("upload progress is" + (int)((float)recvSize / totalSize * 100));	
						}
					});
				} else {
					LogicController.getInstance().forwardEventWithInts(EventType.ET_UploadProfileFailed, -1, viewId);
				}
			}
			break;
		case ET_ToMsgListView:
			LogicController.getInstance().getShortMessageView().show(params);
		default:
			break;
		}
	}

	/**
	 * This outer object is handed only to plain requests, so the upload and progress callbacks
	 * below have nothing to do.
	 */
	@Override
	public void onStateChanged(UploadState state, int requestCode) {
	
	}

	@Override
	public void onStateChanged(UploadState state, int requestCode, String filePath) {
	
	}

	@Override
	public void onUploadProgress(long sendSize, long totalSize, int requestCode) {
		
	}

	@Override
	public void onDownloadProgress(long recvSize, long totalSize, int requestCode) {
		
	}

	@Override
	public void onError(int type, int requestId, int errorType, String errorDescription) {
		// Errors for 501 and 502 go out under the same event types as success, with the error code
		// as the argument; 503 errors are handled by the inner callback.
		int viewId = requestViews.get(requestId); 
		removeRequestView(requestId);
		switch (type) {
		case 501:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_RequestGetUserInfo, errorType,viewId);
			break;
		case 502:
			LogicController.getInstance().forwardEventWithInts(EventType.ET_MySpaceView_ModifyNickname,errorType,viewId);
			break;
		default:
			break;
		}
	}
}
