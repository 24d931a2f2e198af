/*
 * Sends contact-invite view events to the upload service as network requests and sends each reply
 * back to the view that asked for it. handleEvent turns invite, download and upload events into
 * sendRequest calls tagged 512, 511 and 510. It records the view's callbackID in pendingCallbacks
 * under the returned request ID. onResponse and onError look that callbackID up, delete the entry,
 * and forward the response or error code through LogicController. The state-change callbacks also
 * delete the entry.
 */
package com.bridetra.unrayo.event;

import android.util.SparseIntArray;

import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.net.UploadCallback;
import com.bridetra.unrayo.logicinterface.InviteContactViewHandler;
import com.bridetra.unrayo.request.RequestManager;
import com.bridetra.unrayo.net.UploadServiceHolder;
import com.bridetra.unrayo.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class InviteContactManager implements UploadCallback, InviteContactViewHandler {

    /**
     * Maps the ID returned by sendRequest() to the view's callbackID. SparseIntArray.get returns 0
     * for a key that is not present.
     */
    SparseIntArray pendingCallbacks = new SparseIntArray();

    /*
     ************************* InviteContactViewHandler接口实现 ************
     */
    @Override
    public void show(Object args) {
        // Passes args unchanged to whatever view LogicController has registered for
        // VT_InviteContact.
        LogicController.getInstance().forwardViewCommand(
                ViewType.VT_InviteContact, args);
    }

    /*
     ************************** handler接口实现 **************
     */
    @Override
    public void handleEvent(EventType eventType, Object userData, int callbackID) {
        ArrayList contacts = null;

        switch (eventType) {

            case ET_InviteContactView_Invite_Contact:

                // Non-List or empty data sends no request and records no pending callback, so the
                // view gets no later event for that call.
                if (userData instanceof List) {
                    contacts = (ArrayList) userData;
                    if (contacts != null && contacts.size() > 0) {
                        System.out.println("邀请联系人" + contacts.size());
                        String jsonStr = RequestManager.getRequestBuilder().buildContactSyncRequest(contacts);
                        // The 510/511/512 passed to sendRequest() are the values onResponse switches
                        // on to route the reply.
                        int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/inviteFriend", 512, jsonStr,
                                this);
                        // Saved after sendRequest() returns, because the request ID is only known
                        // then.
                        savePendingCallback(reqId, callbackID);
                    }
                }
                break;
            // Download needs no user data, so every download event sends a request and records its
            // callbackID.
            case ET_InviteContactView_Download_Contact:

                System.out.println("下载联系人");
                String jsonStr = RequestManager.getRequestBuilder().buildSyncRequest();
                int reqId = UploadServiceHolder.getService().sendRequest("https://api.example/thunder/getFriendAddressList", 511, jsonStr, this);
                savePendingCallback(reqId, callbackID);
                break;
            case ET_InviteContactView_Upload_Contact:

                if (userData instanceof List) {
                    contacts = (ArrayList) userData;
                    if (contacts != null && contacts.size() > 0) {
                        System.out.println("上传联系人" + contacts.size());
                        String uploadReqStr = RequestManager
                                .getRequestBuilder().buildContactUploadRequest(contacts);
                        int uploadRequestID = UploadServiceHolder.getService()
                                .sendRequest("https://api.example/thunder/uploadFriendAddress",
                                        510, uploadReqStr, this);
                        savePendingCallback(uploadRequestID, callbackID);
                    }
                }


                break;
            // This is not a network event; it opens the login view directly with the same
            // userData.
            case ET_ToLoginView:
                LogicController.getInstance().getLoginView().show(userData);
                break;

        }
    }

    /*
     ************************* UploadCallback 接口实现(UploadCallback) *************
     */

    @Override
    public void onResponse(int tag, BaseResponse response, int requestID) {

        // The ID is read before the entry is removed on the next line; the removal happens for
        // every tag, including ones the switch below does not handle.
        int callbackID = pendingCallbacks.get(requestID);//对应View实例的登记ID

        removePendingCallback(requestID);
        switch (tag) {

            // The whole BaseResponse is forwarded as the event argument, addressed to the view
            // instance that started the download.
            case 511:
                System.out.println("下载通讯录好友");
                LogicController.getInstance().forwardEventWithArg(
                        EventType.ET_InviteContactView_Download_Contact, response, callbackID
                );
                break;
            case 512:
                System.out.println("发短信邀请通讯录好友");
                break;
            // Upload replies go back the same way as downloads, under the upload event type, so
            // the view can tell the two apart.
            case 510:
                System.out.println("上传通讯录");
                
                LogicController.getInstance().forwardEventWithArg(
                        EventType.ET_InviteContactView_Upload_Contact, response, callbackID
                );
                break;

        }
    }
    private void savePendingCallback(int requestID, int callbackID) {

        pendingCallbacks.put(requestID, callbackID);
    }

    private void removePendingCallback(int requestID) {
        pendingCallbacks.delete(requestID);
    }


    @Override
    public void onStateChanged(UploadState state, int requestID) {
        // Any state change ends tracking for the request, so a later onResponse or onError with
        // the same ID would read callbackID 0.
        removePendingCallback(requestID);
    }


    @Override
    public void onUploadProgress(long received, long total, int requestID) {
    }

    @Override
    public void onStateChanged(UploadState state, int requestID, String content) {
        // This three-argument variant clears the entry the same way, and its content string is not
        // used.
        removePendingCallback(requestID);
    }

    @Override
    public void onDownloadProgress(long received, long total, int requestID) {
    }

    @Override
    public void onError(int tag, int requestID, int errorCode,
                        String message) {


        // For example, if sendRequest returned 7 for a download from callbackID 3, the map holds
        // 7→3. onError(511, 7, code, msg) then forwards code to callback 3 and removes key 7.
        int callbackID = pendingCallbacks.get(requestID);
        removePendingCallback(requestID);

        // Only upload (510) and download (511) errors reach the view, with the error code as an
        // int argument. Other tags, including the invite tag 512, only clear the entry.
        if (tag == 510) {
            LogicController.getInstance().forwardEventWithInts(
                    EventType.ET_InviteContactView_Upload_Contact, errorCode, callbackID);
        } else if (tag == 511) {
            LogicController.getInstance().forwardEventWithInts(
                    EventType.ET_InviteContactView_Download_Contact, errorCode, callbackID);
        }

    }


}
