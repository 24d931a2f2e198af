/*
 * A click listener created for each dialogue row with that row's item. On a tap it compares the
 * item's user id with the session's and sends the matching space event. The event goes out under
 * the message page's view type, with the page's hashCode as the caller.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.model.DialogueItem;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看个人空间
 */
class MessageListView$DialogueAdapter$1 implements android.view.View.OnClickListener {
	/**
	 * The page's context, view type and hashCode are all read through adapter.view.
	 */
	final MessageListView.DialogueAdapter adapter;
	private final DialogueItem item;

	MessageListView$DialogueAdapter$1(MessageListView.DialogueAdapter dialogueAdapter,
			DialogueItem dialogueItem) {
		super();

		adapter = dialogueAdapter;
		// The item is fixed when the listener is created. Because getView makes a new listener on
		// every bind, a recycled row gets the item of its current position.
		item = dialogueItem;

	}

	@Override
	public void onClick(View view) {
		// Opens the dialogue user's profile: the viewer's own space when the ids match, otherwise
		// the other user's space.
		String userId = item.getUserId();
		String currentUserId = null;
		// The session is read at tap time, so a login or logout after the row was drawn is taken
		// into account.
		Session session = SessionManager.getInstance(adapter.view.context).getSession();
		if (session != null)
			currentUserId = session.getUserId();
		// Without a logged-in session user id the tap is ignored.
		if (currentUserId != null) {
			// equals is called on the session id, so a null item user id takes the other-space
			// branch.
			if (!currentUserId.equals(userId)) {
				OtherSpaceArgs otherSpaceArgs = new OtherSpaceArgs();
				otherSpaceArgs.setUserId(userId);
				ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToOtherSpaceView,
						otherSpaceArgs, adapter.view.hashCode());
			} else {
				MySpaceData mySpaceData = new MySpaceData();
				mySpaceData.setUserId(currentUserId);
				ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToMySpaceView, mySpaceData,
						adapter.view.hashCode());
			}
		}
	}
}
