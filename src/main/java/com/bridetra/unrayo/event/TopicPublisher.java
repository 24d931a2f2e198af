/*
 * Publishes topic drafts in stages. A publish event uploads the draft's attachment; when that
 * upload completes, a voice draft has its voice file uploaded next, and a text draft is published
 * at once. Tag lookups, text-tag lookups and the publish request go through sendRequest with this
 * object as callback, and pendingRequests ties each returned request code to its caller id so
 * onResponse and onError can forward results to the right caller. While a file uploads, a timer
 * thread posts a check every five seconds to a handler that cancels the upload once its sent byte
 * count stops moving. The timer, handler and progress fields are shared by both upload stages and
 * by every publish running on this instance.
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
import com.bridetra.unrayo.event2.login.TopicDraft;
import com.bridetra.unrayo.logicinterface.TopicEditViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the view-event handler that starts requests and as the network callback that
 * receives their results.
 */
public final class TopicPublisher
implements UploadCallback, TopicEditViewHandler {
    // Set and cleared on the main thread, read by the timer thread.
    volatile Handler uploadHandler;
    // Bytes sent at the previous check.
    long lastSentBytes = 0;
    /**
     * Stall-check timer, kept null while no upload is being watched so that the next progress
     * callback knows to start a fresh one.
     */
    Timer timer;
    // Maps a network request code to the caller id that started it.
    private SparseIntArray pendingRequests = new SparseIntArray();
    /**
     * Last percentage computed from a progress callback; at 100 the next check stops the timer
     * instead of testing for a stall.
     */
    int progress = 0;
    /**
     * Bytes from the most recent progress callback, which each check compares with lastSentBytes.
     */
    long sentBytes = 0;

    /**
     * SparseIntArray.put overwrites any caller id already stored under the same request code.
     */
    private void storeRequest(int requestCode, int callerId) {
        this.pendingRequests.put(requestCode, callerId);
    }

    private void removeRequest(int requestCode) {
        this.pendingRequests.delete(requestCode);
    }

    @Override
    public void onStateChanged(UploadState uploadState, int requestCode) {
    }

    @Override
    public void onUploadProgress(long current, long total, int requestCode) {
    }

    @Override
    public void onError(int requestType, int requestCode, int errorCode, String message) {
        // SparseIntArray.get yields 0 for a code that was never stored or was already removed, so
        // such errors are forwarded with caller id 0.
        int callerId = this.pendingRequests.get(requestCode);
        this.removeRequest(requestCode);
        // These request types match the ones passed to sendRequest: 102 for tags, 103 for text
        // tags and 303 for publishing; any other type is dropped after its mapping is removed.
        switch (requestType) {
            case 102: {
                LogicController.getInstance().forwardEventWithInts(EventType.ET_Topic_Get_Tag, errorCode, callerId);
                break;
            }
            case 103: {
                LogicController.getInstance().forwardEventWithInts(EventType.ET_Topic_Get_Text_Tag, errorCode, callerId);
                break;
            }
            case 303: {
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, errorCode, callerId);
                break;
            }
        }
    }

    @Override
    public void onDownloadProgress(long current, long total, int requestCode) {
    }

    @Override
    public void onStateChanged(UploadState uploadState, int requestCode, String fileId) {
        // Only drops the mapping; no event is forwarded from here.
        this.removeRequest(requestCode);
    }

    @Override
    public void showTopicEditView(Object data) {
        LogicController.getInstance().forwardViewCommand(ViewType.VT_TopicEditView, data);
    }

    /**
     * Fails at once with code 902 when no activity is set, because the upload token comes from the
     * session read through it. The anonymous callback keeps draft and callerId so the later stages
     * can use them.
     */
    public void uploadAndPublish(final TopicDraft draft, final int callerId) {
        if (UnrayoConfig.activity == null) {
            LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, 902, callerId);
            return;
        }
        Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
        UploadServiceHolder.getService().upload("https://upload.m.sample-portal.example/wap/?pageid=Qvp13gsb", draft.getAttachmentPath(), session.getToken(), "4", new UploadCallback(){

            @Override
            public void onResponse(int requestType, BaseResponse response, int requestCode) {
            }

            @Override
            public void onStateChanged(UploadState uploadState, int requestCode) {
            }

            @Override
            public void onUploadProgress(long current, long total, int requestCode) {
            }

            @Override
            public void onStateChanged(UploadState uploadState, int uploadId, String fileId) {
                // On completion the stall watcher is torn down first, so a pending or queued check
                // cannot cancel an upload that has already finished.
                if (uploadState == UploadState.EUlsUpLoadComplete) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.removeMessages(1);
                        uploadHandler = null;
                    }
                    // The returned fileId is stored on the draft before the draft moves on, so the
                    // next stage works with a draft that includes it.
                    draft.setAttachmentUrl(fileId);
                    TopicContentType type = draft.getContentType();
                    // Voice drafts need a second upload before publishing, and text drafts publish
                    // now; any other content type matches no case, so nothing is sent and no event
                    // is forwarded.
                    switch (type) {
                        case TYPE_VOICE: {
                            uploadVoiceAndPublish(draft, callerId);
                            break;
                        }
                        case TYPE_TEXT: {
                            String contentStr = RequestManager.getRequestBuilder().buildTopicPublishRequest(draft);
                            // The outer object is the callback, so the outcome reaches the
                            // class-level onResponse or onError under type 303, where the stored
                            // mapping returns callerId.
                            int requestCode = UploadServiceHolder.getService().sendRequest("https://ld.m.sample-portal.example/thunder/publishTopicDetail", 303, contentStr, TopicPublisher.this);
                            storeRequest(requestCode, callerId);
                        }
                    }
                } else if (uploadState == UploadState.EUlsUpLoadErr) {
                    // Upload failure clears the watcher in the same way and reports code 902
                    // instead of any code from the service.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.removeMessages(1);
                        uploadHandler = null;
                    }
                    LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, 902, callerId);
                }
            }

            @Override
            public void onDownloadProgress(long current, long total, final int uploadId) {
                // Float division, then truncation: current 512 of total 2048 gives 0.25 * 100 =
                // 25. Upload progress arrives through this download-progress method.
                progress = (int)((float)current / total * 100.0f);
                sentBytes = current;
                // One handler is created per watched upload; later progress callbacks only update
                // progress and sentBytes for it to read.
                if (uploadHandler == null) {
                    uploadHandler = new Handler(){

                        // Cancels the upload when no byte has been sent since the previous check.
                        @Override
                        public void handleMessage(Message message) {
                            // Trace: the first check, one second after the timer starts, compares
                            // against lastSentBytes 0, so with sentBytes 4096 it only records
                            // 4096. If the next check five seconds later still sees 4096 below 100
                            // percent, the upload is cancelled and 902 forwarded. A first check
                            // that still sees 0 bytes also counts as a stall.
                            if (message.what == 1) {
                                if (progress != 100) {
                                    if (lastSentBytes == sentBytes) {
                                        timer.cancel();
                                        UploadServiceHolder.getService().cancel(uploadId);
                                        LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, 902, callerId);
                                        lastSentBytes = 0;
                                        timer = null;
                                        uploadHandler = null;
                                    }
                                } else {
                                    // At 100 percent the watcher stops itself without reporting
                                    // anything, leaving completion to onStateChanged.
                                    timer.cancel();
                                    timer = null;
                                    uploadHandler = null;
                                }
                                // Runs after every check, a stall included, so the next comparison
                                // uses this check's byte count.
                                lastSentBytes = sentBytes;
                            }
                        }
                    };
                }
                // Resetting lastSentBytes keeps a count left over from an earlier upload out of
                // the first comparison.
                if (timer == null) {
                    lastSentBytes = 0;
                    timer = new Timer();
                    // The first check comes after 1000 ms and then one every 5000 ms, all on the
                    // timer's own thread.
                    timer.schedule(new TimerTask(){

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            // Copying the field to a local means a clear to null between the test
                            // and the send cannot cause a null dereference.
                            Handler handler = uploadHandler;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                            System.out.println("jdoe  handler init");
                        }
                    }, 1000, 5000);
                }
            }

            // The service's own error code is forwarded here, unlike the 902 used for failed or
            // stalled uploads.
            @Override
            public void onError(int requestType, int requestCode, int errorCode, String message) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (uploadHandler != null) {
                    uploadHandler.removeMessages(1);
                    uploadHandler = null;
                }
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, errorCode, callerId);
            }
        });
    }

    /**
     * Second stage for voice drafts, reached from uploadAndPublish after the attachment id is
     * stored on the draft. It uses the same activity check and stall watcher as the first stage,
     * uploads the voice path instead, and always publishes once that upload completes.
     */
    public void uploadVoiceAndPublish(final TopicDraft draft, final int callerId) {
        if (UnrayoConfig.activity == null) {
            LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, 902, callerId);
            return;
        }
        Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
        UploadServiceHolder.getService().upload("https://upload.m.sample-portal.example/wap/?pageid=Qvp13gsb", draft.getVoicePath(), session.getToken(), "3", new UploadCallback(){

            @Override
            public void onResponse(int requestType, BaseResponse response, int requestCode) {
            }

            @Override
            public void onStateChanged(UploadState uploadState, int requestCode) {
            }

            @Override
            public void onUploadProgress(long current, long total, int requestCode) {
            }

            @Override
            public void onStateChanged(UploadState uploadState, int uploadId, String fileId) {
                if (uploadState == UploadState.EUlsUpLoadComplete) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.removeMessages(1);
                        uploadHandler = null;
                    }
                    System.out.println("upload url is :" + fileId);
                    // When reached from uploadAndPublish, the draft already carries the attachment
                    // URL, so the publish request is built after both uploads.
                    draft.setVoiceUrl(fileId);
                    String contentStr = RequestManager.getRequestBuilder().buildTopicPublishRequest(draft);
                    // Same publish path as for text drafts: outer callback, type 303, caller id
                    // kept in pendingRequests.
                    int requestCode = UploadServiceHolder.getService().sendRequest("https://ld.m.sample-portal.example/thunder/publishTopicDetail", 303, contentStr, TopicPublisher.this);
                    storeRequest(requestCode, callerId);
                } else if (uploadState == UploadState.EUlsUpLoadErr) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (uploadHandler != null) {
                        uploadHandler.removeMessages(1);
                        uploadHandler = null;
                    }
                    LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, 902, callerId);
                }
            }

            @Override
            public void onDownloadProgress(long current, long total, final int uploadId) {
                System.out.println("upload progress is" + (int)((float)current / total * 100.0f));
                progress = (int)((float)current / total * 100.0f);
                sentBytes = current;
                // The first-stage watcher was cleared on completion, so a new handler and timer
                // start here on the shared fields, with lastSentBytes reset.
                if (uploadHandler == null) {
                    uploadHandler = new Handler(){

                        // Cancels the upload when no byte has been sent since the previous check.
                        @Override
                        public void handleMessage(Message message) {
                            if (message.what == 1) {
                                if (progress != 100) {
                                    if (lastSentBytes == sentBytes) {
                                        timer.cancel();
                                        UploadServiceHolder.getService().cancel(uploadId);
                                        LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, 902, callerId);
                                        lastSentBytes = 0;
                                        timer = null;
                                        uploadHandler = null;
                                    }
                                } else {
                                    timer.cancel();
                                    timer = null;
                                    uploadHandler = null;
                                }
                                lastSentBytes = sentBytes;
                            }
                        }
                    };
                }
                if (timer == null) {
                    lastSentBytes = 0;
                    timer = new Timer();
                    timer.schedule(new TimerTask(){

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            Handler handler = uploadHandler;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                            System.out.println("jdoe  handler init");
                        }
                    }, 1000, 5000);
                }
            }

            // Forwards the service's error code to the caller, as the first stage does.
            @Override
            public void onError(int requestType, int requestCode, int errorCode, String message) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (uploadHandler != null) {
                    uploadHandler.removeMessages(1);
                    uploadHandler = null;
                }
                LogicController.getInstance().forwardEventWithInts(EventType.ET_TopicEditView_PublishTopic, errorCode, callerId);
            }
        });
    }

    /**
     * Tag lookups send a request and remember the caller, publishing starts the upload chain, and
     * the remaining cases only forward to another event or view; unlisted events are ignored.
     */
    @Override
    public void handleEvent(EventType eventType, Object data, int callerId) {
        String body;
        int requestCode;
        switch (eventType) {
            case ET_CROP_PROFILE_SUCCESS: {
                LogicController.getInstance().forwardEventWithArg(EventType.ET_GetTiebaDetailPic, data, callerId);
                break;
            }
            case ET_Topic_Get_Tag: {
                body = RequestManager.getRequestBuilder().buildVoiceLabelsRequest();
                requestCode = UploadServiceHolder.getService().sendRequest("https://ld.m.sample-portal.example/thunder/getTags", 102, body, this);
                this.storeRequest(requestCode, callerId);
                break;
            }
            case ET_Topic_Get_Text_Tag: {
                body = RequestManager.getRequestBuilder().buildTextLabelsRequest();
                requestCode = UploadServiceHolder.getService().sendRequest("https://ld.m.sample-portal.example/thunder/getTextTags", 103, body, this);
                this.storeRequest(requestCode, callerId);
                break;
            }
            // data must be a TopicDraft, or the cast throws ClassCastException here.
            case ET_TopicEditView_PublishTopic: {
                this.uploadAndPublish((TopicDraft)data, callerId);
                break;
            }
            case ET_ToLoginView: {
                LogicController.getInstance().getLoginView().show(data);
                break;
            }
        }
    }

    /**
     * Reads the caller before removing the mapping; an unknown request code yields caller id 0,
     * and a type other than 303, 102 or 103 is dropped.
     */
    @Override
    public void onResponse(int type, BaseResponse response, int requestCode) {
        int callerId = this.pendingRequests.get(requestCode);
        this.removeRequest(requestCode);
        if (type == 303) {
            LogicController.getInstance().forwardEventWithArg(EventType.ET_TopicEditView_PublishTopic, response, callerId);
        } else if (type == 102) {
            LogicController.getInstance().forwardEventWithArg(EventType.ET_Topic_Get_Tag, response, callerId);
        } else if (type == 103) {
            LogicController.getInstance().forwardEventWithArg(EventType.ET_Topic_Get_Text_Tag, response, callerId);
        }
    }

}
