package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看个人空间
 */
class MessageListView$DialogueAdapter$1 implements android.view.View.OnClickListener {
	final com.bridetra.unrayo.event2.MessageListView.DialogueAdapter adapter;
	private final com.bridetra.unrayo.response.model.DialogueItem   item;

	MessageListView$DialogueAdapter$1( com.bridetra.unrayo.event2.MessageListView.DialogueAdapter dialogueAdapter,
			com.bridetra.unrayo.response.model.DialogueItem dialogueitem) {
		super();

		adapter = dialogueAdapter;
		item = dialogueitem;

	}

	@Override
	public void onClick(View view) {
		// Opens the dialogue user's profile: the viewer's own space when the ids match, otherwise
		// the other user's space.
		String userId = item.getUserId();
		String currentUserId = null;
		Session session = SessionManager.getInstance(adapter.view.context).getSession();
		if (session != null)
			currentUserId = session.getUserId();
		// Without a logged-in session user id the tap is ignored.
		if (currentUserId != null) {
			// equals is called on the session id, so a null item user id takes the other-space
			// branch.
			if (!currentUserId.equals(userId)) {
				OtherSpaceArgs otherspaceargs = new OtherSpaceArgs();
				otherspaceargs.setUserId(userId);
				ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToOtherSpaceView,
						otherspaceargs, adapter.view.hashCode());
			} else {
				MySpaceData myspacedata = new MySpaceData();
				myspacedata.setUserId(currentUserId);
				ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToMySpaceView, myspacedata,
						adapter.view.hashCode());
			}
		}
	}
}
