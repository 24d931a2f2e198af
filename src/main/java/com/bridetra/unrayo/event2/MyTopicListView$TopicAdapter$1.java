/*
 * Opens a space page when a row's profile picture is tapped. The user's own space opens when the
 * list owner is the logged-in user, and the other user's space opens otherwise. The listener
 * reaches the list view through the TopicAdapter it was built with.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看个人空间
 */
class MyTopicListView$TopicAdapter$1 implements android.view.View.OnClickListener {
	final MyTopicListView.TopicAdapter adapter;

	MyTopicListView$TopicAdapter$1(MyTopicListView.TopicAdapter topicAdapter) {
		super();
		adapter = topicAdapter;
	}

	@Override
	public void onClick(View view) {
		// The id comes from the list view itself, not the topic, so every topic row leads to the
		// same space.
		String userId = adapter.view.userId;
		String currentUserId = null;
		// A null session leaves currentUserId null, which skips both branches below.
		Session session = SessionManager.getInstance(adapter.view.context).getSession();
		if (session != null)
			currentUserId = session.getUserId();
		// No session user id means the tap does nothing. Otherwise the viewer's own id opens my
		// space, and any other id opens that user's space.
		if (currentUserId != null) {
			// equals is called on the session id, so a null list owner counts as another user.
			if (!currentUserId.equals(userId)) {
				OtherSpaceArgs otherSpaceArgs = new OtherSpaceArgs();
				otherSpaceArgs.setUserId(userId);
				ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToOtherSpaceView,
						otherSpaceArgs, hashCode());
			} else {
				MySpaceData mySpaceData = new MySpaceData();
				mySpaceData.setUserId(currentUserId);
				ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToMySpaceView, mySpaceData,
						hashCode());
			}
		}
	}
}
