/*
 * Handles the forum main page: it opens the detail, login and post views and fetches two kinds of
 * data, the sorted topic list over the upload service (tag 301) and the bar list through a
 * GetBarDataTask. Both outgoing paths record the caller's hashcode under the key their reply will
 * carry. onResponse, onError and the three-argument onStateChanged remove that key again. Replies
 * are forwarded to LogicController as ET_TiebaDetailView_Advert or ET_TiebaMainView_GetTiebaList
 * with the remembered caller hashcode, so the view that asked can recognise its own result.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.login.BarDataParams;
import com.bridetra.unrayo.event2.login.SortedTopicListParams;
import com.bridetra.unrayo.logicinterface.TiebaMainViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadCallback.UploadState;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.tieba.task.GetBarDataTask;

public final class TiebaMainViewImpl implements UploadCallback,TiebaMainViewHandler
{
    /**
     * Maps each outstanding request number or task hashCode to the caller's hashcode, so a reply
     * can be routed back to the view that asked.
     */
    private SparseIntArray pendingRequests = new SparseIntArray();
    
    /**
     * A second put under the same key replaces the earlier caller hashcode, so only the latest
     * asker is tied to the reply.
     */
    private void rememberRequest(int hashcode,int origHashcode)
    {
        pendingRequests.put(hashcode, origHashcode);
    }
    
    /**
     * Deleting an absent key leaves the map unchanged, so a late or repeated callback changes
     * nothing here.
     */
    private void forgetRequest(int hashcode)
    {
        pendingRequests.delete(hashcode);
    }
    
    @Override
    public void showTiebaMainView(Object params)
    {
        LogicController.getInstance().forwardViewCommand(ViewType.VT_TiebaMainView, null);
    }
    
    @Override
    public void handleEvent(EventType eventType, Object params,int origHashcode)
    {
        switch(eventType)
        {
            case ET_ToTiebaDetailView://切换到贴吧详细页面
                // Opens the detail view first, then runs on into the advert case with the same
                // params, so one event both switches page and requests the topic list.
                LogicController.getInstance().getTiebaDetailView().showTiebaDetailView(params);
                //不break,继续获取广告数据
            case ET_TiebaDetailView_Advert://贴吧详细页面获取广告数据
                // Other params types send nothing and leave no pending entry.
                if(params instanceof SortedTopicListParams)
                {
                    // The body comes from the request builder; tag 301 is what later routes the
                    // reply to ET_TiebaDetailView_Advert.
                    String postData = RequestManager.getRequestBuilder().buildSortedTopicListRequest((SortedTopicListParams)params);
                    int requestNo = UploadServiceHolder
                            .getService()
                            .sendRequest("https://ld.m.game-service.example/thunder/getTopicList", 
                                         301, 
                                         postData, this);
                    // The returned request number is the key onResponse and onError look up.
                    rememberRequest(requestNo,origHashcode);
                }
                break;
            case ET_ToLoginView://切换到登陆页面
                LogicController.getInstance().getLoginView().show(params);
                break;
            // The task reports back to this object through the UploadCallback methods below.
            case ET_TiebaMainView_GetTiebaList:
                GetBarDataTask getBarDataTask = new GetBarDataTask(this);
                // Throws ClassCastException if params is any other non-null type.
                getBarDataTask.execute((BarDataParams)params);
                // Keyed by the task's own hashCode; onResponse finds the entry by its hashcode
                // argument.
                rememberRequest(getBarDataTask.hashCode(),origHashcode);
                break;
            // Navigation only: params go to the post view and no request is tracked.
            case ET_ToTiebaPostView://切换到贴吧发帖页面
                LogicController.getInstance().getPostTiebaView().toPostTiebaView(params);
                break;
            default:
                break;
        }
    }

    /**
     * The entry is removed before dispatching, so each key yields its real caller hashcode for at
     * most one reply.
     */
    @Override
    public void onResponse(int tag, BaseResponse baseResponse, int hashcode)
    {
        // SparseIntArray.get returns 0 for an unknown key, so an unmatched reply is forwarded with
        // origHashcode 0.
        int origHashcode = pendingRequests.get(hashcode);
        forgetRequest(hashcode);
        switch(tag)
        {
            // 301 is the tag passed to sendRequest above; every other tag is treated as a bar-list
            // reply.
            case 301:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaDetailView_Advert, baseResponse,origHashcode);
                break;
            default:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_TiebaMainView_GetTiebaList, baseResponse,origHashcode);
                break;
        }
    }

    /**
     * The two-argument state callback keeps the pending entry; only the three-argument one removes
     * it.
     */
    @Override
    public void onStateChanged(UploadState state, int requestId)
    {
        
    }

    @Override
    public void onUploadProgress(long progress, long max, int requestId)
    {
        
    }

    @Override
    public void onStateChanged(UploadState state, int requestId, String param)
    {
        // Drops the pending entry with no event forwarded.
        forgetRequest(requestId);
    }

    @Override
    public void onDownloadProgress(long progress, long max, int requestId)
    {
        
    }

    /**
     * errorCode goes out through forwardEventWithInts, so listeners of these events get a
     * BaseResponse on success and an int on failure.
     */
    @Override
    public void onError(int tag, int requestId, int errorCode, String info)
    {
        int origHashcode = pendingRequests.get(requestId);
        forgetRequest(requestId);
        // Dispatches on tag, not requestId; tag values other than 301 and 907 are dropped
        // without notifying any view.
        switch(tag)
        {
            case 301:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TiebaDetailView_Advert, errorCode,origHashcode);
                break;
            // 907 is the only error tag routed to the bar-list event, while onResponse routes
            // every tag other than 301 there.
            case 907:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TiebaMainView_GetTiebaList, errorCode,origHashcode);
                break;
            default:
                break;
        }
    }
}
