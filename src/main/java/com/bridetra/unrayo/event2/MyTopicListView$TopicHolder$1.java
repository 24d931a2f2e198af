package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看个人空间
 */
class MyTopicListView$TopicHolder$1 implements android.view.View.OnClickListener {
	final MyTopicListView.TopicHolder holder;

	MyTopicListView$TopicHolder$1(MyTopicListView.TopicHolder topicHolder) {
		super();
		holder = topicHolder;
	}

	@Override
	public void onClick(View view) {
		// The id comes from the list view itself, not the topic, so every topic row leads to the
		// same space.
		String userId = holder.view.userId;
		String currentUserId = null;
		Session session = SessionManager.getInstance(holder.view.context).getSession();
		if (session != null)
			currentUserId = session.getUserId();
		// No session user id means the tap does nothing. Otherwise the viewer's own id opens my
		// space, and any other id opens that user's space.
		if (currentUserId != null) {
			if (!currentUserId.equals(userId)) {
				OtherSpaceArgs otherspaceargs = new OtherSpaceArgs();
				otherspaceargs.setUserId(userId);
				ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToOtherSpaceView,
						otherspaceargs, hashCode());
			} else {
				MySpaceData myspacedata = new MySpaceData();
				myspacedata.setUserId(currentUserId);
				ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToMySpaceView, myspacedata,
						hashCode());
			}
		}
	}
}
