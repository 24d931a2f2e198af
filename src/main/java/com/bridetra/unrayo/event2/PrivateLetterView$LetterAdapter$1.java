/*
 * Handles a tap on a letter row's head image. It first stops any voice clip that is playing, using
 * the playing flag and the players and animations maps on the adapter's PrivateLetterView. It then
 * reads the current session and asks ViewNavigator to open either the viewer's own space or the
 * sender's space. Each instance holds the adapter and the LetterItem captured when the row was
 * bound.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.model.LetterItem;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看空间
 */

class PrivateLetterView$LetterAdapter$1 implements View.OnClickListener {
    /**
     * Kept for its view field, the enclosing PrivateLetterView, whose playback state, context and
     * viewType this handler reads and changes.
     */
    final PrivateLetterView.LetterAdapter adapter;
    private final LetterItem item;

    /**
     * Built anew by LetterAdapter.getView on every bind, so a recycled row always gets the item it
     * now shows.
     */
    PrivateLetterView$LetterAdapter$1(PrivateLetterView.LetterAdapter letterAdapter, LetterItem letterItem) {
    	super();
        adapter = letterAdapter;
        item = letterItem;
    }

    @Override
    public void onClick(View view) {
        // Any voice message still playing is stopped before leaving for a profile, so playback
        // does not keep running after navigating away.
        if (adapter.view.playing) {
            // Players are keyed by the playing position as a string, and a key may hold a null
            // value, so both checks are needed.
            if (adapter.view.players.containsKey(String.valueOf(adapter.view.playingPosition)) && adapter.view.players.get(String.valueOf(adapter.view.playingPosition)) != null)
                adapter.view.players.get(String.valueOf(adapter.view.playingPosition)).stop();
            adapter.view.playing = false;
            // Selecting frame 0 returns the voice icon to its idle frame instead of freezing
            // mid-animation.
            if (adapter.view.animations.containsKey(String.valueOf(adapter.view.playingPosition))) {
                adapter.view.animations.get(String.valueOf(adapter.view.playingPosition)).stop();
                adapter.view.animations.get(String.valueOf(adapter.view.playingPosition)).selectDrawable(0);
            }
        }
        String userId = item.getUserId();
        String currentUserId = null;
        // The session is read at tap time rather than at bind time, so a login change between
        // drawing the row and tapping it is seen here.
        Session session = SessionManager.getInstance(adapter.view.context).getSession();
        if (session != null)
            currentUserId = session.getUserId();
        // Without a session user id the tap does nothing.
        if (currentUserId != null) {
            // The viewer's own letter opens their own space; any other sender, including a null
            // id, opens that user's space.
            if (!currentUserId.equals(userId)) {
                OtherSpaceArgs otherSpaceArgs = new OtherSpaceArgs();
                otherSpaceArgs.setUserId(userId);
                // The view's hashCode goes along as the id of the card raising the event, as with
                // every event this page sends.
                ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToOtherSpaceView, otherSpaceArgs, adapter.view.hashCode());
            } else {
                MySpaceData mySpaceData = new MySpaceData();
                mySpaceData.setUserId(currentUserId);
                ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_ToMySpaceView, mySpaceData, adapter.view.hashCode());
            }
        }
    }
}
