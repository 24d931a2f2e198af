/*
 * Serves the topic detail page: fetching the topic (tag 302), praising it (306) and publishing
 * comments (304) all go out through the upload service. Their replies come back through onResponse
 * and onError, which find the caller id in mRequestMap by request id, remove it and forward the
 * result under the matching event. A voice comment first uploads the file at params.getVoicePath()
 * with an anonymous callback, and only on upload completion sends the 304 publish request carrying
 * the returned URL. While that upload runs, a Timer ticks into a Handler that compares byte counts
 * and cancels an upload that made no progress, reporting 902; an upload error state reports 901.
 * The timer, handler and byte counters are shared instance fields, so they track one upload at a
 * time.
 */
package com.bridetra.unrayo.event;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.CommentPublishParams;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.TopicPageParams;
import com.bridetra.unrayo.logicinterface.TopicDetailViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;

import java.util.Timer;
import java.util.TimerTask;

public final class TopicDetailViewImpl implements UploadCallback, TopicDetailViewHandler {

    // request id -> caller id
    private SparseIntArray mRequestMap = new SparseIntArray();
    /**
     * Created on the first progress callback of an upload, then cancelled and set to null on
     * completion, error, stall or reaching 100 percent; null means no watch is running.
     */
    private Timer uploadTimer;
    // Set and cleared on the main thread, read by the timer thread.
    private volatile Handler uploadHandler;
    // Bytes sent at the previous check.
    private long lastUploadedBytes = 0;
    /**
     * Last reported progress, 0 to 100 when totalFilesSize is positive; a tick at 100 stops the
     * watch instead of checking for a stall.
     */
    private int uploadPercent = 0;
    /**
     * Bytes reported by the latest progress callback; each tick compares this with
     * lastUploadedBytes.
     */
    private long uploadedBytes = 0;

    /**
     * Overwrites the caller id if the request id is already mapped.
     */
    private void addRequest(int requestId, int callerId) {
        mRequestMap.put(requestId, callerId);
    }

    /**
     * Leaves the map unchanged when the id is absent.
     */
    private void removeRequest(int requestId) {
        mRequestMap.delete(requestId);
    }

    /**
     * callerId is stored only for the network cases and the voice upload; navigation cases pass
     * data on and track nothing.
     */
    @Override
    public void handleEvent(EventType event, Object data, int callerId) {
        switch (event) {
            case ET_ToLoginView: {
                LogicController.getInstance().getLoginView().show(data);
                break;
            }
            case ET_ToMySpaceView: {
                LogicController.getInstance().getMySpaceView().showMySpace(data);
                break;
            }
            case ET_ToOtherSpaceView: {
                LogicController.getInstance().getOtherSpaceView().showView(data);
                break;
            }
            // A praise from the topic list is sent with tag 306 like the detail page's own praise,
            // so its reply comes back as ET_TopicDetailView_PraiseTopic, not as the list event.
            case ET_TopicListView_PraiseTopic: {
                PraiseTopicRequest praiseParams = (PraiseTopicRequest) data;
                String body = RequestManager.getRequestBuilder().buildTopicPraiseRequest(
                        praiseParams);
                int requestId = UploadServiceHolder.getService().sendRequest(
                        "https://api.example/thunder/praiseTopic",
                        306, body, this);
                addRequest(requestId, callerId);
                break;
            }
            // The cast throws ClassCastException for other non-null data before anything is sent
            // or stored.
            case ET_TopicDetailView_RequestGetTopicDetail: {
                TopicPageParams param = (TopicPageParams) data;
                String body = RequestManager.getRequestBuilder()
                        .buildTopicPageRequest(param);
                int requestId = UploadServiceHolder.getService().sendRequest(
                        "https://api.example/thunder/getTopicDetail",
                        302, body, this);
                addRequest(requestId, callerId);
                break;
            }
            case ET_TopicDetailView_PraiseTopic: {
                PraiseTopicRequest praiseParams = (PraiseTopicRequest) data;
                String body = RequestManager.getRequestBuilder().buildTopicPraiseRequest(
                        praiseParams);
                int requestId = UploadServiceHolder.getService().sendRequest(
                        "https://api.example/thunder/praiseTopic",
                        306, body, this);
                addRequest(requestId, callerId);
                break;
            }
            case ET_TopicDetailView_PublishComment: {
                CommentPublishParams params = (CommentPublishParams) data;
                TopicContentType contentType = params.getContentType();
                // Voice content detours through the file upload and text goes straight to the
                // publish request; any other content type matches no case and sends nothing, and a
                // null content type throws NullPointerException at the switch.
                switch (contentType) {
                    case TYPE_VOICE:
                        // No entry is stored here; the publish request sent after the upload
                        // completes adds its own.
                        uploadCommentImage(params, callerId);
                        break;
                    case TYPE_TEXT:
                        String body = RequestManager.getRequestBuilder().buildCommentPublishRequest(params);
                        int requestId = UploadServiceHolder.getService().sendRequest(
                                "https://api.example/thunder/publishCommentDetail",
                                304, body, this);
                        addRequest(requestId, callerId);
                        break;
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showTopicDetailView(Object data) {
        // data is forwarded unchanged to VT_TopicDetailView.
        LogicController.getInstance().forwardViewCommand(ViewType.VT_TopicDetailView, data);
    }

    /**
     * Tags 302, 306 and 304 choose the event; a missing id gives caller id 0 from
     * SparseIntArray.get, and any other tag is dropped after removal.
     */
    @Override
    public void onResponse(int requestType, BaseResponse responseObject,
                           int requestId) {
        int callerId = mRequestMap.get(requestId);
        removeRequest(requestId);
        if (requestType == 302) {
            LogicController.getInstance().forwardEventWithArg(
                    EventType.ET_TopicDetailView_RequestGetTopicDetail,
                    responseObject, callerId);
        } else if (requestType == 306) {
            LogicController.getInstance().forwardEventWithArg(
                    EventType.ET_TopicDetailView_PraiseTopic,
                    responseObject, callerId);
        } else if (requestType == 304) {
            LogicController.getInstance().forwardEventWithArg(
                    EventType.ET_TopicDetailView_PublishComment,
                    responseObject, callerId);
        }
    }

    /**
     * The int errorCode goes through forwardEventWithInts; the PublishComment event also carries
     * the codes 901 and 902 from the voice-upload path, so receivers get both kinds of int there.
     */
    @Override
    public void onError(int requestType, int requestId, int errorCode,
                        String message) {
        int callerId = mRequestMap.get(requestId);
        removeRequest(requestId);
        switch (requestType) {
            case 302:
                LogicController.getInstance()
                        .forwardEventWithInts(EventType.ET_TopicDetailView_RequestGetTopicDetail, errorCode, callerId);
                break;
            case 306:
                LogicController.getInstance()
                        .forwardEventWithInts(EventType.ET_TopicDetailView_PraiseTopic, errorCode, callerId);
                break;
            case 304:
                LogicController.getInstance()
                        .forwardEventWithInts(EventType.ET_TopicDetailView_PublishComment, errorCode, callerId);
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the voice file, watches it for stalls, and on completion publishes the comment with
     * the uploaded URL; every outcome reaches the caller as ET_TopicDetailView_PublishComment with
     * callerId.
     */
    public void uploadCommentImage(final CommentPublishParams params,
                                   final int callerId) {
        // getSession() must return a session here, or the getToken() call below throws
        // NullPointerException.
        Session session = SessionManager.getInstance(UnrayoConfig.activity)
                .getSession();
        UploadServiceHolder.getService().upload("https://upload.example/wap/?pageid=Qvp13gsb",
                params.getVoicePath(), session.getToken(),
                "3", new UploadCallback() {

                    // Each progress callback refreshes the counters and, on the first call of an
                    // upload, creates the handler and the timer that polls them.
                    @Override
                    public void onUploadProgress(long uploaded,
                                                 long totalFilesSize, int taskId) {
                        System.out.println("upload progress is"
                                + (int) ((float) uploaded / totalFilesSize * 100.0f));
                        // Float division avoids integer truncation: 512 of 2048 bytes gives 0.25 *
                        // 100 = 25. With totalFilesSize 0 the quotient is NaN or Infinity, which
                        // the int cast turns into 0 or Integer.MAX_VALUE.
                        uploadPercent = (int) ((float) uploaded / totalFilesSize * 100.0f);
                        uploadedBytes = uploaded;
                        // new Handler() binds to the Looper of the thread delivering this
                        // callback, so that thread must have one, and handleMessage later runs
                        // there.
                        if (uploadHandler == null)
                            uploadHandler = new Handler() {
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 1:
                                            // no byte sent since the last check: the upload is treated as stalled
                                            if (uploadPercent != 100) {
                                                if (lastUploadedBytes == uploadedBytes) {

                                                    // Stops the polling, cancels the upload by the
                                                    // taskId from this progress callback, then reports
                                                    // 902 to the caller.
                                                    uploadTimer.cancel();
                                                    UploadServiceHolder
                                                            .getService()
                                                            .cancel(taskId);
                                                    LogicController
                                                            .getInstance()
                                                            .forwardEventWithInts(
                                                                    EventType.ET_TopicDetailView_PublishComment,
                                                                    902, callerId);
                                                    // Nulling the timer and handler makes a later
                                                    // progress callback create new ones.
                                                    lastUploadedBytes = 0;
                                                    uploadTimer = null;
                                                    uploadHandler = null;
                                                }
                                            } else {
                                                // At 100 percent the watch stops with no event; the
                                                // completion state callback does the publishing.
                                                uploadTimer.cancel();
                                                uploadTimer = null;
                                                uploadHandler = null;
                                            }
                                            // Every tick records the current count for the next
                                            // tick five seconds later. Example: 40000 bytes now
                                            // and still 40000 at the next tick, with uploadPercent
                                            // below 100, counts as a stall.
                                            lastUploadedBytes = uploadedBytes;
                                            break;
                                    }
                                }
                            };
                        if (uploadTimer == null) {
                            // Starting from 0 means the first tick, one second after creation,
                            // flags a stall only if uploadedBytes is still 0.
                            lastUploadedBytes = 0;
                            uploadTimer = new Timer();
                            // The first tick comes after 1000 ms, then one every 5000 ms, on the
                            // Timer's own background thread.
                            uploadTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // 需要做的事:发送消息
                                    Message message = new Message();
                                    message.what = 1;
                                    // Reads the volatile field once into a local, so the null
                                    // check and the send use the same handler even if another
                                    // thread clears the field in between.
                                    Handler handler = uploadHandler;
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }
                                    System.out.println("xiaoming  handler init");
                                }
                            }, 1000, 5000);
                        }
                    }

                    @Override
                    public void onDownloadProgress(long downloaded, long totalFilesSize,
                                                   int requestId) {
                    }

                    @Override
                    public void onStateChanged(UploadState state, int requestId) {
                    }

                    // Only this three-argument state callback acts: completion publishes the
                    // comment, an upload error reports 901, and other states do nothing.
                    @Override
                    public void onStateChanged(UploadState state, int requestId,
                                               String uploadPic) {
                        // Stops the watch and removes queued ticks first, so a tick already posted
                        // cannot report a stall after success.
                        if (state == UploadState.EUlsUpLoadComplete) {
                            if (uploadTimer != null) {
                                uploadTimer.cancel();
                                uploadTimer = null;
                            }
                            if (uploadHandler != null) {
                                uploadHandler.removeMessages(1);
                                uploadHandler = null;
                            }
                            System.out.println("upload url is :" + uploadPic);
                            // The uploaded URL is written into the same params object, which
                            // buildCommentPublishRequest then reads.
                            params.setVoiceUrl(uploadPic);
                            String body = RequestManager.getRequestBuilder()
                                    .buildCommentPublishRequest(params);
                            // Sent with the outer instance as callback, so its reply reaches the
                            // outer onResponse under tag 304 with the caller id stored on the next
                            // line.
                            int commentRequestId = UploadServiceHolder
                                    .getService()
                                    .sendRequest("https://api.example/thunder/publishCommentDetail",
                                            304,
                                            body, TopicDetailViewImpl.this);
                            addRequest(commentRequestId, callerId);

                        } else if (state == UploadState.EUlsUpLoadErr) {
                            if (uploadTimer != null) {
                                uploadTimer.cancel();
                                uploadTimer = null;
                            }
                            if (uploadHandler != null) {
                                uploadHandler.removeMessages(1);
                                uploadHandler = null;
                            }
                            // 901 separates this upload-state error from the 902 used for stalls
                            // and for onError.
                            LogicController.getInstance().forwardEventWithInts(
                                    EventType.ET_TopicDetailView_PublishComment,
                                    901, callerId);
                        }
                    }

                    @Override
                    public void onResponse(int requestType, BaseResponse responseObject,
                                           int requestId) {
                    }

                    // A transport error on the upload stops the watch and reports 902, the same
                    // code the stall check sends.
                    @Override
                    public void onError(int requestType, int requestId,
                                        int errorCode, String message) {
                        if (uploadTimer != null) {
                            uploadTimer.cancel();
                            uploadTimer = null;
                        }
                        if (uploadHandler != null) {
                            uploadHandler.removeMessages(1);
                            uploadHandler = null;
                        }
                        LogicController.getInstance().forwardEventWithInts(
                                EventType.ET_TopicDetailView_PublishComment,
                                902, callerId);
                    }
                });
    }

    /**
     * Progress for the publish requests is ignored; only the anonymous upload callback tracks
     * bytes.
     */
    @Override
    public void onUploadProgress(long uploaded, long totalFilesSize, int taskId) {
    }

    /**
     * Both state callbacks remove the entry without forwarding anything, so a later onResponse for
     * the same id finds no entry and forwards caller id 0.
     */
    @Override
    public void onStateChanged(UploadState state, int requestId) {
        removeRequest(requestId);
    }

    @Override
    public void onStateChanged(UploadState state, int requestId, String uploadPic) {
        removeRequest(requestId);

    }

    @Override
    public void onDownloadProgress(long downloaded, long totalFilesSize,
                                   int requestId) {
    }

}
