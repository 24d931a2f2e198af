/*
 * Bridges the private-message detail screen to the network layer. handleEvent routes view events
 * in one of three ways: to other views through LogicController, to request sends whose results
 * come back through this object's UploadCallback methods, or to picture and voice uploads. Each
 * request send stores the caller's tag under its sequence number, so onResponse and onError can
 * hand it back with the result event. Each upload gets its own anonymous callback, but all uploads
 * share the timer, handler and progress fields. Those fields drive a stall watchdog that cancels
 * an upload when its sent byte count stops changing between ticks.
 */
package com.bridetra.unrayo.event;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.DialoguePageParams;
import com.bridetra.unrayo.event2.login.LetterSendParams;
import com.bridetra.unrayo.logicinterface.PrivateDetailViewHandler;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PrivateMessageManager implements UploadCallback, PrivateDetailViewHandler {
    // Set and cleared on the main thread, read by the timer thread.
    private volatile Handler handler;
    /**
     * Tick source for the stall watchdog. It is created on an upload's first progress report, and
     * it is cancelled and set to null on completion, error or stall, so null means no watchdog is
     * running.
     */
    private Timer timer;
    // request id -> caller tag passed along with the result
    private SparseIntArray pendingRequests = new SparseIntArray();
    // Bytes sent at the previous tick.
    private long lastSentBytes = 0;
    /**
     * Last computed upload percentage; the watchdog stops without an error once it reads exactly
     * 100.
     */
    private int percent = 0;
    /**
     * Byte count from the latest progress report, compared against lastSentBytes at each tick.
     */
    private long sentBytes = 0;

    /**
     * Keyed by request sequence number; a second put with the same number replaces the earlier
     * tag.
     */
    private void rememberRequest(int requestId, int callerTag) {
        this.pendingRequests.put(requestId, callerTag);
    }

    private void forgetRequest(int requestId) {
        this.pendingRequests.delete(requestId);
    }

    /**
     * Passes the data unchanged to the private-detail view via LogicController.
     */
    @Override // PrivateDetailViewHandler
    public void showPrivateDetail(Object data) {
        LogicController.getInstance().forwardViewCommand(ViewType.VT_PrivateDetail, data);
    }

    /**
     * Uploads the cropped picture. On success the returned URL goes out as
     * ET_PrivateDetailView_SendPicture with the caller's tag callerTag.
     */
    public void uploadPicture(CropProfileRequest cropProfileRequest, final int callerTag) {
        // Without an activity no session can be read, so the caller gets an upload error with code
        // 902 and its tag, and no upload starts.
        if (UnrayoConfig.activity == null) {
            LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, 902, callerTag);
            return;
        }
        // The session token is read once here and sent along with the upload.
        final Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
        // In this callback only the four-argument onStateChanged, onDownloadProgress and onError
        // act; the other overloads are empty, so results reach the caller through those three
        // alone.
        UploadServiceHolder.getService().upload("https://upload.m.gamehub.example/wap/?pageid=Qvp13gsb", cropProfileRequest.getFilePath(), session.getToken(), "4", new UploadCallback() {
            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int uploadId) {
            }

            @Override // UploadCallback
            public void onUploadProgress(long current, long total, int uploadId) {
            }

            @Override // UploadCallback
            public void onResponse(int tag, BaseResponse response, int uploadId) {
            }

            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int uploadId, String url) {
                System.out.println("jdoe uploadImage " + uploadState.toString());
                // On failure the watchdog is torn down before the error is reported, so no later
                // tick can send a second error for the same upload.
                if (uploadState == UploadState.EUlsUpLoadErr) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // removeMessages(1) discards a tick that is queued but not yet handled;
                    // clearing the field makes the next upload build a fresh handler.
                    if (handler != null) {
                        handler.removeMessages(1);
                        handler = null;
                    }
                    LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), callerTag);
                }
                // On completion the returned url goes out as the send-picture event, after the
                // same watchdog teardown as on failure.
                if (uploadState == UploadState.EUlsUpLoadComplete) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (handler != null) {
                        handler.removeMessages(1);
                        handler = null;
                    }
                    System.out.println("upload url is :" + url);
                    LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateDetailView_SendPicture, url, callerTag);
                }
            }

            @Override // UploadCallback
            public void onDownloadProgress(long current, long total, int uploadId) {
                System.out.println("upload progress is" + (int) ((float) current / total * 100.0f));
                // Example: 2048 of 8192 bytes gives 0.25 * 100 = 25; only a report where current
                // equals total yields 100.
                percent = (int) ((float) current / total * 100.0f);
                sentBytes = current;
                // Handler and timer are created lazily on the first progress report and reused by
                // later reports, so repeated reports do not start extra watchdogs.
                if (handler == null) {
                    // Stall watchdog: if progress has not moved since the last tick, cancel and report an error
                    handler = new Handler() {
                        @Override // android.os.Handler
                        public void handleMessage(Message message) {
                            // Only what value 1, which the timer task sends, is handled; other
                            // messages are ignored.
                            if (message.what == 1) {
                                if (percent != 100) {
                                    // Example: at the 1 s tick sentBytes is 40000 and
                                    // lastSentBytes is 0, so nothing happens. If sentBytes is
                                    // still 40000 at the 6 s tick, the upload is cancelled by its
                                    // id and an error carrying the EUlsUpLoadErr ordinal goes out.
                                    if (lastSentBytes == sentBytes) {
                                        timer.cancel();
                                        UploadServiceHolder.getService().cancel(uploadId);
                                        LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), callerTag);
                                        lastSentBytes = 0;
                                        timer = null;
                                        handler = null;
                                    }
                                } else {
                                    // At 100 percent there is nothing left to guard, so the
                                    // watchdog stops without reporting; the completion event comes
                                    // from onStateChanged.
                                    timer.cancel();
                                    timer = null;
                                    handler = null;
                                }
                                // Runs after either branch and records this tick's count as the
                                // baseline for the next tick.
                                lastSentBytes = sentBytes;
                            }
                        }
                    };
                }
                if (timer == null) {
                    // Resetting the baseline to 0 means the first tick passes whenever any byte
                    // has been reported.
                    lastSentBytes = 0;
                    timer = new Timer();
                    // The first tick comes after 1 s and then every 5 s. Some bytes therefore have
                    // to be sent within each 5 s window, or the upload is cancelled as stalled.
                    timer.schedule(new TimerTask() {
                        @Override // java.util.TimerTask, java.lang.Runnable
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            // Reads the field into a local once, since another thread may clear it
                            // between the null check and the send.
                            Handler handler = PrivateMessageManager.this.handler;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                            System.out.println("jdoe  handler init");
                        }
                    }, 1000L, 5000L);
                }
            }

            @Override // UploadCallback
            public void onError(int tag, int uploadId, int errorCode, String errorMessage) {
                // Same teardown as the failure state, but the service's errorCode is forwarded,
                // not an upload state ordinal.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (handler != null) {
                    handler.removeMessages(1);
                    handler = null;
                }
                LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, errorCode, callerTag);
            }
        });
    }

    /**
     * Same flow as uploadPicture, but with upload kind "3" and the send-voice event on completion.
     * Its watchdog uses the same instance fields, so a picture upload and a voice upload in flight
     * together share one timer and handler.
     */
    public void uploadVoice(LetterSendParams letterSendParams, final int callerTag) {
        if (UnrayoConfig.activity == null) {
            LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, 902, callerTag);
            return;
        }
        final Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
        UploadServiceHolder.getService().upload("https://upload.m.gamehub.example/wap/?pageid=Qvp13gsb", letterSendParams.getFilePath(), session.getToken(), "3", new UploadCallback() {
            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int uploadId) {
            }

            @Override // UploadCallback
            public void onUploadProgress(long current, long total, int uploadId) {
            }

            @Override // UploadCallback
            public void onResponse(int tag, BaseResponse response, int uploadId) {
            }

            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int uploadId, String url) {
                System.out.println("jdoe uploadVoice " + uploadState.toString());
                if (uploadState == UploadState.EUlsUpLoadErr) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (handler != null) {
                        handler.removeMessages(1);
                        handler = null;
                    }
                    LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), callerTag);
                }
                // Completion forwards the url as the send-voice event with the caller's tag, after
                // tearing down the watchdog.
                if (uploadState == UploadState.EUlsUpLoadComplete) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (handler != null) {
                        handler.removeMessages(1);
                        handler = null;
                    }
                    System.out.println("upload url is :" + url);
                    LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateDetailView_SendVoice, url, callerTag);
                }
            }

            @Override // UploadCallback
            public void onDownloadProgress(long current, long total, int uploadId) {
                System.out.println("upload progress is" + (int) ((float) current / total * 100.0f));
                percent = (int) ((float) current / total * 100.0f);
                sentBytes = current;
                // This watchdog matches the picture one, including the first tick after 1 s and
                // the 5 s period below.
                if (handler == null) {
                    // Stall watchdog: if progress has not moved since the last tick, cancel and report an error
                    handler = new Handler() {
                        @Override // android.os.Handler
                        public void handleMessage(Message message) {
                            if (message.what == 1) {
                                if (percent != 100) {
                                    if (lastSentBytes == sentBytes) {
                                        timer.cancel();
                                        UploadServiceHolder.getService().cancel(uploadId);
                                        LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), callerTag);
                                        lastSentBytes = 0;
                                        timer = null;
                                        handler = null;
                                    }
                                } else {
                                    timer.cancel();
                                    timer = null;
                                    handler = null;
                                }
                                lastSentBytes = sentBytes;
                            }
                        }
                    };
                }
                if (timer == null) {
                    lastSentBytes = 0;
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override // java.util.TimerTask, java.lang.Runnable
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            Handler handler = PrivateMessageManager.this.handler;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                            System.out.println("jdoe  handler init");
                        }
                    }, 1000L, 5000L);
                }
            }

            // Tears down the watchdog and forwards the service's errorCode with the caller's tag.
            @Override // UploadCallback
            public void onError(int tag, int uploadId, int errorCode, String errorMessage) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (handler != null) {
                    handler.removeMessages(1);
                    handler = null;
                }
                LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, errorCode, callerTag);
            }
        });
    }

    /**
     * Dispatches on the event type and ignores types that are not listed. Each case casts data to
     * the type it expects, so a payload of another type throws ClassCastException.
     */
    @Override // PrivateDetailViewHandler
    public void handleEvent(EventType eventType, Object data, int callerTag) {
        switch (eventType) {
            case ET_ToMySpaceView:
                LogicController.getInstance().getMySpaceView().showMySpace(data);
                return;
            case ET_ToOtherSpaceView:
                LogicController.getInstance().getOtherSpaceView().showView(data);
                return;
            case ET_ToLoginView:
                LogicController.getInstance().getLoginView().show(data);
                return;
            // Builds the request body from the letter parameters; the reply arrives in onResponse
            // or onError under request code 805.
            case ET_SendPrivateLetter:
                String letterBody = RequestManager.getRequestBuilder().buildLetterRequest((LetterSendParams) data);
                // sendRequest returns the sequence number that later callbacks carry, so it is stored as
                // the key for the caller's tag callerTag.
                rememberRequest(UploadServiceHolder.getService().sendRequest("https://ld.m.gamehub.example/thunder/sendPrivateMessage", 805, letterBody, this), callerTag);
                return;
            // Requests a page of the conversation; the result comes back under request code 804.
            case ET_PrivateMsgDetailView_GetDetail:
                String dialogueBody = RequestManager.getRequestBuilder().buildDialogueRequest((DialoguePageParams) data);
                rememberRequest(UploadServiceHolder.getService().sendRequest("https://ld.m.gamehub.example/thunder/getPrivateMessageDetail", 804, dialogueBody, this), callerTag);
                return;
            case ET_CROP_PROFILE_SUCCESS:
                CropProfileRequest cropProfileRequest = (CropProfileRequest) data;
                File file = new File(cropProfileRequest.getFilePath());
                // File.length() returns 0 for a missing file as well as an empty one, so both
                // cases show the picture error toast and no upload starts.
                if (0 == file.length()) {
                    ToastUtil.show("yx_picture_error");
                    return;
                } else if (file.length() > 5242880L) { // 5 MB
                    ToastUtil.show("yx_upload_file_too_large");
                    return;
                } else {
                    // The uploading event is forwarded before the upload is started. A file of
                    // exactly 5242880 bytes passes the size check above.
                    LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateDetailView_Uploading, data, callerTag);
                    uploadPicture(cropProfileRequest, callerTag);
                    return;
                }
            // Voice files get no empty or size check here, unlike pictures.
            case ET_PrivateDetailView_SendVoice:
                uploadVoice((LetterSendParams) data, callerTag);
                return;
            default:
                return;
        }
    }

    /**
     * Looks up and removes the caller tag, then forwards the response as the detail event for code
     * 804 or the send-letter event for code 805; any other code is dropped after the mapping is
     * removed.
     */
    @Override // UploadCallback
    public void onResponse(int requestCode, BaseResponse responseData, int sequenceNumber) {
        // SparseIntArray.get returns 0 for an unknown key, so a sequence number with no stored tag
        // is forwarded with tag 0.
        int callerTag = this.pendingRequests.get(sequenceNumber);
        forgetRequest(sequenceNumber);
        switch (requestCode) {
            case 804:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateMsgDetailView_GetDetail, responseData, callerTag);
                return;
            case 805:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_SendPrivateLetter, responseData, callerTag);
                return;
            default:
                return;
        }
    }

    /**
     * For requests sent through this object, any state or progress callback removes the stored
     * tag, so a response that arrives after such a callback is forwarded with tag 0.
     */
    @Override // UploadCallback
    public void onStateChanged(UploadState state, int sequenceNumber) {
        forgetRequest(sequenceNumber);
    }

    @Override // UploadCallback
    public void onStateChanged(UploadState state, int sequenceNumber, String url) {
        forgetRequest(sequenceNumber);
    }

    @Override // UploadCallback
    public void onUploadProgress(long progress, long total, int sequenceNumber) {
        forgetRequest(sequenceNumber);
    }

    @Override // UploadCallback
    public void onDownloadProgress(long progress, long total, int sequenceNumber) {
        forgetRequest(sequenceNumber);
    }

    /**
     * Mirrors onResponse, but it passes statusCode through forwardEventWithInts on the same two
     * event types that carry successful responses.
     */
    @Override // UploadCallback
    public void onError(int requestCode, int sequenceNumber, int statusCode, String msg) {
        int callerTag = this.pendingRequests.get(sequenceNumber);
        forgetRequest(sequenceNumber);
        switch (requestCode) {
            case 804:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateMsgDetailView_GetDetail, statusCode, callerTag);
                return;
            case 805:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_SendPrivateLetter, statusCode, callerTag);
                return;
            default:
                return;
        }
    }
}
