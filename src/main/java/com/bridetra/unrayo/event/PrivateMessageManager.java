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

/**
 * Routes private-message view events to screens or network requests, and drives picture and voice
 * uploads. It keeps a single timer and handler pair as a stall watchdog, shared by both upload
 * kinds, so only one watchdog runs at a time.
 */
public class PrivateMessageManager implements UploadCallback, PrivateDetailViewHandler {
    // Set and cleared on the main thread, read by the timer thread.
    private volatile Handler handler;
    private Timer timer;
    // request id -> caller tag passed along with the result
    private SparseIntArray pendingRequests = new SparseIntArray();
    // Bytes sent at the previous tick.
    private long lastSentBytes = 0;
    private int percent = 0;
    private long sentBytes = 0;

    private void rememberRequest(int i, int i2) {
        this.pendingRequests.put(i, i2);
    }

    private void forgetRequest(int i) {
        this.pendingRequests.delete(i);
    }

    @Override // PrivateDetailViewHandler
    public void showPrivateDetail(Object obj) {
        LogicController.getInstance().forwardViewCommand(ViewType.VT_PrivateDetail, obj);
    }

    /**
     * Uploads the cropped picture. On success the returned URL goes out as
     * ET_PrivateDetailView_SendPicture with the caller's tag i.
     */
    public void uploadPicture(CropProfileRequest cropProfileRequest, final int i) {
        // With no activity there is no session to take a token from, so the upload fails at once
        // with code 902 and the caller's tag.
        if (UnrayoConfig.activity == null) {
            LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, 902, i);
            return;
        }
        final Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
        UploadServiceHolder.getService().upload("https://upload.m.gamehub.example/wap/?pageid=Qvp13gsb", cropProfileRequest.getFilePath(), session.getToken(), "4", new UploadCallback() {
            // Progress for this upload arrives through onDownloadProgress, so these overloads are
            // left empty.
            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int i2) {
            }

            @Override // UploadCallback
            public void onUploadProgress(long j, long j2, int i2) {
            }

            @Override // UploadCallback
            public void onResponse(int i2, BaseResponse baseResponse, int i3) {
            }

            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int i2, String str) {
                System.out.println("jdoe uploadImage " + uploadState.toString());
                if (uploadState == UploadState.EUlsUpLoadErr) {
                    // Stop the timer before clearing queued ticks, so no stale stall check fires
                    // after the result is reported. Nulling both lets the next upload's first
                    // progress callback build a fresh watchdog.
                    if (PrivateMessageManager.this.timer != null) {
                        PrivateMessageManager.this.timer.cancel();
                        PrivateMessageManager.this.timer = null;
                    }
                    if (PrivateMessageManager.this.handler != null) {
                        PrivateMessageManager.this.handler.removeMessages(1);
                        PrivateMessageManager.this.handler = null;
                    }
                    LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), i);
                }
                if (uploadState == UploadState.EUlsUpLoadComplete) {
                    if (PrivateMessageManager.this.timer != null) {
                        PrivateMessageManager.this.timer.cancel();
                        PrivateMessageManager.this.timer = null;
                    }
                    if (PrivateMessageManager.this.handler != null) {
                        PrivateMessageManager.this.handler.removeMessages(1);
                        PrivateMessageManager.this.handler = null;
                    }
                    System.out.println("upload url is :" + str);
                    LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateDetailView_SendPicture, str, i);
                }
            }

            @Override // UploadCallback
            public void onDownloadProgress(long j, long j2, int i2) {
                System.out.println("upload progress is" + ((int) ((((float) j) / ((float) j2)) * 100.0f)));
                // The ratio is truncated, not rounded. For example, 1023 of 1024 bytes gives 99,
                // so the watchdog treats the upload as done only when every byte is reported.
                PrivateMessageManager.this.percent = (int) ((((float) j) / ((float) j2)) * 100.0f);
                PrivateMessageManager.this.sentBytes = j;
                if (PrivateMessageManager.this.handler == null) {
                    // Stall watchdog: if progress has not moved since the last tick, cancel and report an error
                    PrivateMessageManager.this.handler = new Handler() {
                        @Override // android.os.Handler
                        public void handleMessage(Message message) {
                            if (message.what == 1) {
                                if (PrivateMessageManager.this.percent != 100) {
                                    // If there is no change since the previous tick, the upload
                                    // counts as stalled. The request is cancelled and an upload
                                    // error is reported with the error state's ordinal as its
                                    // code.
                                    if (PrivateMessageManager.this.lastSentBytes == PrivateMessageManager.this.sentBytes) {
                                        PrivateMessageManager.this.timer.cancel();
                                        UploadServiceHolder.getService().cancel(i2);
                                        LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), i);
                                        PrivateMessageManager.this.lastSentBytes = 0;
                                        PrivateMessageManager.this.timer = null;
                                        PrivateMessageManager.this.handler = null;
                                    }
                                } else {
                                    PrivateMessageManager.this.timer.cancel();
                                    PrivateMessageManager.this.timer = null;
                                    PrivateMessageManager.this.handler = null;
                                }
                                // Record the current value for comparison at the next tick.
                                PrivateMessageManager.this.lastSentBytes = PrivateMessageManager.this.sentBytes;
                            }
                        }
                    };
                }
                if (PrivateMessageManager.this.timer == null) {
                    PrivateMessageManager.this.lastSentBytes = 0;
                    PrivateMessageManager.this.timer = new Timer();
                    // The first tick comes after 1 s and then every 5 s. Some bytes therefore have
                    // to be sent within each 5 s window, or the upload is cancelled as stalled.
                    PrivateMessageManager.this.timer.schedule(new TimerTask() {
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

            @Override // UploadCallback
            public void onError(int i2, int i3, int i4, String str) {
                // Transport failure is handled the same way: tear down the watchdog, then report
                // the status code from the service as the error code.
                if (PrivateMessageManager.this.timer != null) {
                    PrivateMessageManager.this.timer.cancel();
                    PrivateMessageManager.this.timer = null;
                }
                if (PrivateMessageManager.this.handler != null) {
                    PrivateMessageManager.this.handler.removeMessages(1);
                    PrivateMessageManager.this.handler = null;
                }
                LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, i4, i);
            }
        });
    }

    /**
     * Same flow as uploadPicture with upload type "3". On success the URL is sent as
     * ET_PrivateDetailView_SendVoice.
     */
    public void uploadVoice(LetterSendParams letterSendParams, final int i) {
        if (UnrayoConfig.activity == null) {
            LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, 902, i);
            return;
        }
        final Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
        UploadServiceHolder.getService().upload("https://upload.m.gamehub.example/wap/?pageid=Qvp13gsb", letterSendParams.getFilePath(), session.getToken(), "3", new UploadCallback() {
            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int i2) {
            }

            @Override // UploadCallback
            public void onUploadProgress(long j, long j2, int i2) {
            }

            @Override // UploadCallback
            public void onResponse(int i2, BaseResponse baseResponse, int i3) {
            }

            @Override // UploadCallback
            public void onStateChanged(UploadState uploadState, int i2, String str) {
                System.out.println("jdoe uploadVoice " + uploadState.toString());
                if (uploadState == UploadState.EUlsUpLoadErr) {
                    // Tear down the watchdog before reporting, as in uploadPicture.
                    if (PrivateMessageManager.this.timer != null) {
                        PrivateMessageManager.this.timer.cancel();
                        PrivateMessageManager.this.timer = null;
                    }
                    if (PrivateMessageManager.this.handler != null) {
                        PrivateMessageManager.this.handler.removeMessages(1);
                        PrivateMessageManager.this.handler = null;
                    }
                    LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), i);
                }
                if (uploadState == UploadState.EUlsUpLoadComplete) {
                    if (PrivateMessageManager.this.timer != null) {
                        PrivateMessageManager.this.timer.cancel();
                        PrivateMessageManager.this.timer = null;
                    }
                    if (PrivateMessageManager.this.handler != null) {
                        PrivateMessageManager.this.handler.removeMessages(1);
                        PrivateMessageManager.this.handler = null;
                    }
                    System.out.println("upload url is :" + str);
                    LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateDetailView_SendVoice, str, i);
                }
            }

            @Override // UploadCallback
            public void onDownloadProgress(long j, long j2, int i2) {
                System.out.println("upload progress is" + ((int) ((((float) j) / ((float) j2)) * 100.0f)));
                PrivateMessageManager.this.percent = (int) ((((float) j) / ((float) j2)) * 100.0f);
                PrivateMessageManager.this.sentBytes = j;
                // The same stall watchdog as the picture upload, using the same shared fields.
                if (PrivateMessageManager.this.handler == null) {
                    // Stall watchdog: if progress has not moved since the last tick, cancel and report an error
                    PrivateMessageManager.this.handler = new Handler() {
                        @Override // android.os.Handler
                        public void handleMessage(Message message) {
                            if (message.what == 1) {
                                if (PrivateMessageManager.this.percent != 100) {
                                    if (PrivateMessageManager.this.lastSentBytes == PrivateMessageManager.this.sentBytes) {
                                        PrivateMessageManager.this.timer.cancel();
                                        UploadServiceHolder.getService().cancel(i2);
                                        LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, UploadState.EUlsUpLoadErr.ordinal(), i);
                                        PrivateMessageManager.this.lastSentBytes = 0;
                                        PrivateMessageManager.this.timer = null;
                                        PrivateMessageManager.this.handler = null;
                                    }
                                } else {
                                    PrivateMessageManager.this.timer.cancel();
                                    PrivateMessageManager.this.timer = null;
                                    PrivateMessageManager.this.handler = null;
                                }
                                PrivateMessageManager.this.lastSentBytes = PrivateMessageManager.this.sentBytes;
                            }
                        }
                    };
                }
                if (PrivateMessageManager.this.timer == null) {
                    PrivateMessageManager.this.lastSentBytes = 0;
                    PrivateMessageManager.this.timer = new Timer();
                    PrivateMessageManager.this.timer.schedule(new TimerTask() {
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

            @Override // UploadCallback
            public void onError(int i2, int i3, int i4, String str) {
                if (PrivateMessageManager.this.timer != null) {
                    PrivateMessageManager.this.timer.cancel();
                    PrivateMessageManager.this.timer = null;
                }
                if (PrivateMessageManager.this.handler != null) {
                    PrivateMessageManager.this.handler.removeMessages(1);
                    PrivateMessageManager.this.handler = null;
                }
                LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateDetailView_UploadError, i4, i);
            }
        });
    }

    @Override // PrivateDetailViewHandler
    public void handleEvent(EventType eventType, Object obj, int i) {
        switch (eventType) {
            case ET_ToMySpaceView:
                LogicController.getInstance().getMySpaceView().showMySpace(obj);
                return;
            case ET_ToOtherSpaceView:
                LogicController.getInstance().getOtherSpaceView().showView(obj);
                return;
            case ET_ToLoginView:
                LogicController.getInstance().getLoginView().show(obj);
                return;
            case ET_SendPrivateLetter:
                String encodeParams = RequestManager.getRequestBuilder().buildLetterRequest((LetterSendParams) obj);
                // sendRequest returns the sequence number that later callbacks carry, so it is stored as
                // the key for the caller's tag i.
                rememberRequest(UploadServiceHolder.getService().sendRequest("https://ld.m.gamehub.example/thunder/sendPrivateMessage", 805, encodeParams, this), i);
                return;
            case ET_PrivateMsgDetailView_GetDetail:
                String encodeParams2 = RequestManager.getRequestBuilder().buildDialogueRequest((DialoguePageParams) obj);
                // Request code 804 tells onResponse and onError to route the result back as
                // ET_PrivateMsgDetailView_GetDetail.
                rememberRequest(UploadServiceHolder.getService().sendRequest("https://ld.m.gamehub.example/thunder/getPrivateMessageDetail", 804, encodeParams2, this), i);
                return;
            case ET_CROP_PROFILE_SUCCESS:
                CropProfileRequest cropProfileRequest = (CropProfileRequest) obj;
                File file = new File(cropProfileRequest.getFilePath());
                // An empty file is rejected before the size check, and in either case nothing is
                // uploaded.
                if (0 == file.length()) {
                    ToastUtil.show("yx_picture_error");
                    return;
                } else if (file.length() > 5242880L) { // 5 MB
                    ToastUtil.show("yx_upload_file_too_large");
                    return;
                } else {
                    // The view is told the upload has started before the upload call, so its
                    // progress state exists before any result arrives.
                    LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateDetailView_Uploading, obj, i);
                    uploadPicture(cropProfileRequest, i);
                    return;
                }
            // A voice letter is uploaded first. The resulting URL comes back through
            // ET_PrivateDetailView_SendVoice.
            case ET_PrivateDetailView_SendVoice:
                uploadVoice((LetterSendParams) obj, i);
                return;
            default:
                return;
        }
    }

    @Override // UploadCallback
    public void onResponse(int requestCode, BaseResponse responseData, int sequenceNumber) {
        // SparseIntArray.get returns 0 for an unknown key, so a response whose entry was already
        // dropped is forwarded with tag 0.
        int remembered = this.pendingRequests.get(sequenceNumber);
        forgetRequest(sequenceNumber);
        switch (requestCode) {
            case 804:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_PrivateMsgDetailView_GetDetail, responseData, remembered);
                return;
            case 805:
                LogicController.getInstance().forwardEventWithArg(EventType.ET_SendPrivateLetter, responseData, remembered);
                return;
            default:
                return;
        }
    }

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

    @Override // UploadCallback
    public void onError(int requestCode, int sequenceNumber, int statusCode, String msg) {
        int remembered = this.pendingRequests.get(sequenceNumber);
        forgetRequest(sequenceNumber);
        switch (requestCode) {
            case 804:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_PrivateMsgDetailView_GetDetail, statusCode, remembered);
                return;
            case 805:
                LogicController.getInstance().forwardEventWithInts(EventType.ET_SendPrivateLetter, statusCode, remembered);
                return;
            default:
                return;
        }
    }
}
