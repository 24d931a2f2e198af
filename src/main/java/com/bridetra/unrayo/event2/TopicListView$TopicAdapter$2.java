/*
 * Opens a user's space when the author picture in a topic row is tapped. It compares the row's
 * user id with the signed-in user's id from SessionManager. It then raises an event on the list
 * view's page: MySpaceData opens the user's own space, and OtherSpaceArgs opens another user's
 * space. TopicAdapter.getView creates a new listener on every bind, so each listener holds the
 * BarUser its row shows at that moment.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.model.BarUser;

/**
 * Opens the space of the user shown in a topic row.
 */
class TopicListView$TopicAdapter$2 implements View.OnClickListener {
     /**
      * Gives the listener the list view's context, its page and its hashCode, which is used as the
      * sender id.
      */
     final TopicListView.TopicAdapter adapter;
     /**
      * The author of the row's topic; only its user id is read, and only when the click happens.
      */
     private final BarUser barUser;
    TopicListView$TopicAdapter$2(TopicListView.TopicAdapter adapter, BarUser barUser) {
        this.adapter = adapter;
        this.barUser = barUser;
    }

    @Override
    public void onClick(View view) {
        MySpaceData mySpaceData;
        OtherSpaceArgs userSpaceParams = null;

        String targetUserId = barUser.getUserId();

        // The session is read on each click, so signing in or out after the row was drawn changes
        // what a tap does.
        Session currentSession = SessionManager.getInstance(adapter.topicListView.context).getSession();
        String currentUserId = null;
        // With no session, or a session without a user id, the click does nothing.
        if (currentSession != null) {
            currentUserId = currentSession.getUserId();
        }

        if (currentUserId != null) {
            // equals is called on the current user's id, so a null target id counts as another
            // user.
            if (!currentUserId.equals(targetUserId)) {   // others' space
                userSpaceParams = new OtherSpaceArgs();
                userSpaceParams.setUserId(targetUserId);
                // Events are raised on the list view's page and tagged with the list view's
                // hashCode as sender.
                ViewNavigator.getInstance().handleEvent(adapter.topicListView.page, EventType.ET_ToOtherSpaceView, userSpaceParams, adapter.topicListView.hashCode());
            } else {   // self space
                mySpaceData = new MySpaceData();
                mySpaceData.setUserId(currentUserId);
                ViewNavigator.getInstance().handleEvent(adapter.topicListView.page, EventType.ET_ToMySpaceView, mySpaceData, adapter.topicListView.hashCode());
            }
        }
    }
}
