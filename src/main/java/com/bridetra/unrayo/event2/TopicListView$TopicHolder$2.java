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
class TopicListView$TopicHolder$2 implements View.OnClickListener {
     final TopicListView.TopicHolder holder;
     private final BarUser barUser;
    TopicListView$TopicHolder$2(TopicListView.TopicHolder holder, BarUser barUser) {
        this.holder = holder;
        this.barUser = barUser;
    }

    @Override
    public void onClick(View view) {
        MySpaceData mySpaceData;
        OtherSpaceArgs userSpaceParams = null;

        String targetUserId = barUser.getUserId();

        Session currentSession = SessionManager.getInstance(holder.topicListView.context).getSession();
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
                ViewNavigator.getInstance().handleEvent(holder.topicListView.page, EventType.ET_ToOtherSpaceView, userSpaceParams, holder.topicListView.hashCode());
            } else {   // self space
                mySpaceData = new MySpaceData();
                mySpaceData.setUserId(currentUserId);
                ViewNavigator.getInstance().handleEvent(holder.topicListView.page, EventType.ET_ToMySpaceView, mySpaceData, holder.topicListView.hashCode());
            }
        }
    }
}
