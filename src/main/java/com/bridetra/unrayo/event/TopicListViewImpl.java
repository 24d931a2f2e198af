/*
 * Sends the topic-list and praise requests for the topic list view and routes their answers back
 * to the caller. handleEvent either hands a navigation event to another view through
 * LogicController, or builds a request body, sends it with this object as the callback, and
 * records the returned id against the caller's hashCode in pendingRequests. onResponse and onError
 * look that hashCode up, remove the entry and forward the result under the matching event type, so
 * each id is served once. The codes 301 and 306 given to sendRequest are the same ones the
 * callbacks switch on, so the two places must stay in step.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.SortedTopicListParams;
import com.bridetra.unrayo.logicinterface.TopicListViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 *   话题请求以及响应事件的分发 Handler
 * */
public final class TopicListViewImpl implements UploadCallback , TopicListViewHandler
{
    //        请求id -> 调用方 hashCode
    private SparseIntArray pendingRequests     = new SparseIntArray();

    /**
     * Keeps the caller's hashCode until the answer for this id arrives. A reused id
     * overwrites the earlier entry.
     */
    private void                            trackRequest(int requestId , int callerHash)
    {
        pendingRequests.put(requestId , callerHash);
    }
    private void                            untrackRequest(int requestId)
    {
        // SparseIntArray.delete has no effect for an id that is not present, so removing the same
        // id twice does nothing more.
        pendingRequests.delete(requestId);
    }

    /**
     * respCode is matched against the codes this class passes to sendRequest, not against any
     * status of the reply.
     */
    @Override
    public void onResponse(int respCode, BaseResponse response, int requestId)
    {
        // Read the caller's hashCode before untracking. SparseIntArray.get returns 0 for an id that
        // was never tracked or was already removed, so a repeated callback forwards hash 0.
        int callerHash = pendingRequests.get(requestId);
        untrackRequest(requestId);
        // Codes 301, the topic-list request, and 306, praise, are forwarded. Every other code is
        // dropped once its id is untracked.
        switch (respCode)
        {
            case 301:
                System.out.println("返回数据");
                // The response object is forwarded unchanged, paired with the hashCode that was
                // recorded when the request was sent.
                LogicController.getInstance().forwardEventWithArg(EventType.ET_TopicListView_RequestGetTopicList , response , callerHash);
                break;
            case 306:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_TopicListView_PraiseTopic , response , callerHash);
                break;
            default:
                break;
        }
    }

    /**
     * Works like onResponse: it reads and removes the tracked hashCode first, then forwards the
     * error code as an int instead of a response object.
     */
    @Override
    public void onError(int respCode, int requestId, int errorCode, String errInfo)
    {
        // This lookup behaves as in onResponse, so an id that is not tracked gives 0.
        int callerHash = pendingRequests.get(requestId);
        untrackRequest(requestId);
        switch (respCode)
        {
            case 301:
                // Errors go out under the same event as successful responses, carrying the error
                // code and the stored caller hashCode.
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicListView_RequestGetTopicList , errorCode , callerHash);
                break;
            case 306:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicListView_PraiseTopic , errorCode , callerHash);
                break;
            default:
                break;
        }
    }

    /**
     * Progress is not reported, and the request stays tracked until a final callback removes it.
     */
    @Override
    public void onDownloadProgress(long downloadSize, long totalSize, int requestId)
    {

    }

    @Override
    public void onUploadProgress(long currentSize, long totalSize, int requestId)
    {

    }

    /**
     * Unlike the overload below, this one leaves the request tracked.
     */
    @Override
    public void onStateChanged(UploadState state, int requestId)
    {

    }

    @Override
    public void onStateChanged(UploadState state, int requestId, String param)
    {
        // A state change with a parameter also ends tracking, so any later onResponse or onError
        // for this id reads caller hash 0.
        untrackRequest(requestId);
    }

    /**
     * arg is not used, and the view command is always sent with null.
     */
    @Override
    public void openTopicList(Object arg)
    {
        LogicController.getInstance().forwardViewCommand(ViewType.VT_TopicListView , null);
    }

    /**
     * Navigation events pass arg unchanged to the target view. Only the two request events use
     * callerHash. Event types not listed here fall through with no effect.
     */
    @Override
    public void handleEvent(EventType event, Object arg, int callerHash)
    {
        switch (event)
        {
            case ET_ToMySpaceView:
                LogicController.getInstance().getMySpaceView().showMySpace(arg);
                break;
            case ET_ToTopicDetailView:
                LogicController.getInstance().getTopicDetailView().showTopicDetailView(arg);
                break;
            case ET_ToTopicEditView:
                LogicController.getInstance().getTopicEditView().showTopicEditView(arg);
                break;
            case ET_ToOtherSpaceView:
                LogicController.getInstance().getOtherSpaceView().showView(arg);
                break;
            case ET_ToMoreGameView:
                LogicController.getInstance().getMoreGameView().show(arg);
                break;
            case ET_TopicListView_RequestGetTopicList:
                // For this event arg must be a SortedTopicListParams, or the cast throws
                // ClassCastException.
                String body = RequestManager.getRequestBuilder().buildSortedTopicListRequest((SortedTopicListParams) arg);
                // This code, 301, is the one onResponse and onError switch on for this request.
                int    requestId = UploadServiceHolder.getService().sendRequest("https://topics.example/thunder/getTopicList" , 301 , body , this);
                System.out.println("requestId="+requestId);
                // The id only exists after sendRequest returns, so tracking has to follow the
                // send.
                trackRequest(requestId , callerHash);
                break;
            case ET_TopicListView_PraiseTopic:
                // This follows the topic-list pattern: arg must be a PraiseTopicRequest, and the
                // returned id is tracked with the caller's hashCode under code 306.
                String   praiseBody = RequestManager.getRequestBuilder().buildTopicPraiseRequest((PraiseTopicRequest) arg);
                int praiseRequestId = UploadServiceHolder.getService().sendRequest("https://topics.example/thunder/praiseTopic", 306, praiseBody, this);
                trackRequest(praiseRequestId , callerHash);
                break;
            case ET_ToLoginView:
                LogicController.getInstance().getLoginView().show(arg);
                break;

        }
    }
}
