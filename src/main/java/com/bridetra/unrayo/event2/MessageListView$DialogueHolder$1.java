package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看个人空间
 */
class MessageListView$DialogueHolder$1 implements android.view.View.OnClickListener {
	final com.bridetra.unrayo.event2.MessageListView.DialogueHolder holder;
	private final com.bridetra.unrayo.response.model.DialogueItem   item;

	MessageListView$DialogueHolder$1( com.bridetra.unrayo.event2.MessageListView.DialogueHolder dialogueHolder,
			com.bridetra.unrayo.response.model.DialogueItem dialogueitem) {
		super();

		holder = dialogueHolder;
		item = dialogueitem;

	}

	@Override
	public void onClick(View view) {
		// Opens the dialogue user's profile: the viewer's own space when the ids match, otherwise
		// the other user's space.
		String userId = item.getUserId();
		String currentUserId = null;
		Session session = SessionManager.getInstance(holder.view.context).getSession();
		if (session != null)
			currentUserId = session.getUserId();
		// Without a logged-in session user id the tap is ignored.
		if (currentUserId != null) {
			// equals is called on the session id, so a null item user id takes the other-space
			// branch.
			if (!currentUserId.equals(userId)) {
				OtherSpaceArgs otherspaceargs = new OtherSpaceArgs();
				otherspaceargs.setUserId(userId);
				ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToOtherSpaceView,
						otherspaceargs, holder.view.hashCode());
			} else {
				MySpaceData myspacedata = new MySpaceData();
				myspacedata.setUserId(currentUserId);
				ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToMySpaceView, myspacedata,
						holder.view.hashCode());
			}
		}
	}
}
