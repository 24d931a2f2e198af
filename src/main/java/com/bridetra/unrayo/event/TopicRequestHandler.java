/*
 * Turns topic-related events into JSON requests sent through the shared upload service, and routes
 * the replies back as events. handleEvent builds a request body from the event's argument and
 * sends it with a numeric request type. It then records the caller's tag under the request id the
 * service returns. When the service later calls onResponse or onError with that id, the tag is
 * looked up and dropped, and the request type picks which event goes out through the
 * LogicController singleton. The tag table is the only state shared between sending and the
 * callbacks.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PartakeTopicPageParams;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.QueryUidPageParams;
import com.bridetra.unrayo.event2.login.TopicIdParams;
import com.bridetra.unrayo.logicinterface.MyTopicListViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

public class TopicRequestHandler implements UploadCallback, MyTopicListViewHandler {

	// Maps the id of a running request to the tag its caller passed in.
	private SparseIntArray pendingTags = new SparseIntArray();

	/**
	 * Called right after a send so that the reply callback can hand the same tag back to the
	 * caller; a second put with the same request id overwrites the earlier tag.
	 */
	private void storePendingTag(int requestId, int userTag) {
		pendingTags.put(requestId, userTag);
	}

	/**
	 * Deleting an id that is absent does nothing.
	 */
	private void removePendingTag(int requestId) {
		pendingTags.delete(requestId);
	}
	
	// State and progress updates are not used by this handler.
	@Override
	public void onStateChanged(UploadState state, int requestId,
			String url) {

	}

	@Override
	public void onStateChanged(UploadState state, int requestId) {

	}

	@Override
	public void onDownloadProgress(long count, long total, int requestId) {

	}

	@Override
	public void onUploadProgress(long count, long total, int requestId) {

	}

	@Override
	public void show(Object arg) {
		// Hands the argument unchanged to the my-topic-list view through the controller rather
		// than drawing anything here.
		LogicController.getInstance().forwardViewCommand(
				ViewType.VT_MyTopicList, arg);
	}

	@Override
	public void handleEvent(EventType eventType, Object arg, int userTag) {
		// Navigation events go straight to the matching view. The four request events each send
		// one request, and its type code must match a case in onResponse and onError below. Events
		// not listed are ignored.
		switch (eventType) {
		case ET_ToLoginView:
			LogicController.getInstance().getLoginView().show(arg);
			break;
		case ET_ToTopicDetailView:
			LogicController.getInstance().getTopicDetailView().showTopicDetailView(arg);
			break;
		case ET_GetTaMyTopicList: {
			// If arg is of another type, no request is sent and no tag is stored, so no reply
			// event will follow.
			if (arg instanceof QueryUidPageParams) {
				QueryUidPageParams req = (QueryUidPageParams) arg;
				String jsonString = RequestManager.getRequestBuilder()
						.buildUserTopicListRequest(req);
				String url = "https://topics.example/thunder/getMyTopicList";
				// The returned id is the key the service later passes back to the callbacks.
				int requestId = UploadServiceHolder.getService().sendRequest(url, 504, jsonString,
						this);
				storePendingTag(requestId, userTag);
			}
			break;
		}
		case ET_MyJoinedTopicListView_GetMyJoinedTopicList: {
			if (arg instanceof PartakeTopicPageParams) {
				PartakeTopicPageParams req = (PartakeTopicPageParams) arg;
				String jsonString = RequestManager.getRequestBuilder()
						.buildPartakeTopicRequest(req);
				String url = "https://topics.example/thunder/getMyJoinedTopicList";
				int requestId = UploadServiceHolder.getService().sendRequest(url, 508, jsonString,
						this);
				storePendingTag(requestId, userTag);
			}
			break;
		}
		case ET_Delete_Topic:{
			if (arg instanceof TopicIdParams) {
				TopicIdParams req = (TopicIdParams) arg;
				String jsonString = RequestManager.getRequestBuilder()
						.buildTopicDeleteRequest(req);
				String url = "https://topics.example/thunder/deleteTopic";
				int requestId = UploadServiceHolder.getService().sendRequest(url, 305, jsonString,
						this);
				storePendingTag(requestId, userTag);
			}
			break;
		}
		case ET_TopicListView_PraiseTopic: {
			// arg must be a PraiseTopicRequest here, since it is cast without a type check.
			PraiseTopicRequest req = (PraiseTopicRequest) arg;
			String jsonString = RequestManager.getRequestBuilder()
					.buildTopicPraiseRequest(req);
			String url = "https://topics.example/thunder/praiseTopic";
			int requestId = UploadServiceHolder.getService().sendRequest(url, 306, jsonString,
					this);
			storePendingTag(requestId, userTag);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResponse(int requestType, BaseResponse response, int requestId) {
		// SparseIntArray.get yields 0 for an id with no stored tag, so an unknown id is forwarded
		// with tag 0. The tag is read before removal, and removal frees the entry once the reply
		// arrives.
		int userTag = pendingTags.get(requestId);
		removePendingTag(requestId);
		// The request type sent earlier selects the event; for example, a reply with type 508 is
		// forwarded as the joined-topic-list event carrying the response and the tag.
		switch (requestType) {
		case 504: {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_GetTaMyTopicList, response, userTag);
			break;
		}
		case 508: {
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_MyJoinedTopicListView_GetMyJoinedTopicList, response, userTag);
			break;
		}
		case 305:{
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_Delete_Topic, response, userTag);
			break;
		}
		case 306:{
			LogicController.getInstance().forwardEventWithArg(
					EventType.ET_TopicListView_PraiseTopic, response, userTag);
			break;
		}

		// Unknown types forward nothing, but their tag has already been removed.
		default:
			break;
		}
	}

	@Override
	public void onError(int requestType, int requestId, int responseCode,
			String errorMsg) {
		// Same lookup and cleanup as in onResponse, so a request id's entry is gone after either
		// callback.
		int userTag = pendingTags.get(requestId);
		removePendingTag(requestId);
		switch (requestType) {
		case 504: {
			// Errors reuse the request's event but carry the response code and the tag as two ints
			// instead of a response object.
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_GetTaMyTopicList, responseCode, userTag);
			break;
		}
		case 508: {
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_MyJoinedTopicListView_GetMyJoinedTopicList, responseCode, userTag);
			break;
		}
		case 305:{
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_Delete_Topic, responseCode, userTag);
			break;
		}
		case 306:{
			LogicController.getInstance().forwardEventWithInts(
					EventType.ET_TopicListView_PraiseTopic, responseCode, userTag);
			break;
		}
		default:
			break;
		}
	}

}
