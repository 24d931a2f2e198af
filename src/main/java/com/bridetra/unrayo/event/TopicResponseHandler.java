package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.SortedTopicListParams;
import com.bridetra.unrayo.logicinterface.EventListener;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;

/**
 *   话题请求以及响应事件的分发 Handler
 * */
public final class TopicResponseHandler implements UploadCallback , EventListener
{
    //        请求id -> 回调type
    private SparseIntArray pendingRequests     = new SparseIntArray();

    /**
     * Keeps the caller's callback type until the answer for this id arrives. A reused id
     * overwrites the earlier entry.
     */
    private void                            trackRequest(int requestId , int callbackType)
    {
        pendingRequests.put(requestId , callbackType);
    }
    private void                            untrackRequest(int requestId)
    {
        pendingRequests.delete(requestId);
    }

    @Override
    public void onResponse(int respCode, BaseResponse response, int requestId)
    {
        // Read the callback type before untracking. SparseIntArray.get returns 0 for an id that
        // was never tracked or was already removed, so a repeated callback forwards type 0.
        int cbType = pendingRequests.get(requestId);
        untrackRequest(requestId);
        // Codes 301, the topic-list request, and 306, praise, are forwarded. Every other code is
        // dropped once its id is untracked.
        switch (respCode)
        {
            case 301:
                System.out.println("返回数据");
                LogicController.getInstance().forwardEventWithArg(EventType.ET_TopicListView_RequestGetTopicList , response , cbType);
                break;
            case 306:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_TopicListView_PraiseTopic , response , cbType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int respCode, int requestId, int errorCode, String errInfo)
    {
        int cbType = pendingRequests.get(requestId);
        untrackRequest(requestId);
        switch (respCode)
        {
            case 301:
                // Errors go out under the same event as successful responses, carrying the error
                // code and the stored callback type.
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicListView_RequestGetTopicList , errorCode , cbType);
                break;
            case 306:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicListView_PraiseTopic , errorCode , cbType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadProgress(long downloadSize, long totalSize, int curProgress)
    {

    }

    @Override
    public void onUploadProgress(long currentSize, long totalSize, int curProgress)
    {

    }

    @Override
    public void onStateChanged(UploadState state, int requestId)
    {

    }

    @Override
    public void onStateChanged(UploadState state, int requestId, String param)
    {
        // A state change with a parameter also ends tracking, so any later onResponse or onError
        // for this id reads callback type 0.
        untrackRequest(requestId);
    }

    @Override
    public void openTopicList(Object arg)
    {
        LogicController.getInstance().forwardViewCommand(ViewType.VT_TopicListView , null);
    }

    @Override
    public void handleEvent(EventType event, Object arg, int callbackType)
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
                LogicController.getInstance().getTopicEditView().updateView(arg);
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
                String buf = RequestManager.getRequestBuilder().buildSortedTopicListRequest((SortedTopicListParams) arg);
                int    rid = UploadServiceHolder.getService().sendRequest("https://topics.example/thunder/getTopicList" , 301 , buf , this);
                System.out.println("requestId="+rid);
                // The id only exists after sendRequest returns, so tracking has to follow the
                // send.
                trackRequest(rid , callbackType);
                break;
            case ET_TopicListView_PraiseTopic:
                String   praiseTopicRequest = RequestManager.getRequestBuilder().buildTopicPraiseRequest((PraiseTopicRequest) arg);
                int requestId2 = UploadServiceHolder.getService().sendRequest("https://topics.example/thunder/praiseTopic", 306, praiseTopicRequest, this);
                trackRequest(requestId2 , callbackType);
                break;
            case ET_ToLoginView:
                LogicController.getInstance().getLoginView().show(arg);
                break;

        }
    }
}
