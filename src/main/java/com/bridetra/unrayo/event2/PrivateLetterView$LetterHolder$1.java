package com.bridetra.unrayo.event2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.audio.VoicePlayer;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * 点击查看空间
 */

class PrivateLetterView$LetterHolder$1 implements View.OnClickListener {
    final PrivateLetterView.LetterHolder holder;
    private final com.bridetra.unrayo.response.model.LetterItem   item;

    PrivateLetterView$LetterHolder$1(com.bridetra.unrayo.event2.PrivateLetterView.LetterHolder letterHolder, com.bridetra.unrayo.response.model.LetterItem letteritem) {
    	super();
        holder = letterHolder;
        item = letteritem;
    }

    @Override
    public void onClick(View view) {
        // Any voice message still playing is stopped before leaving for a profile, so playback
        // does not keep running after navigating away.
        if (holder.view.playing) {
            // Players are keyed by the playing position as a string, and a key may hold a null
            // value, so both checks are needed.
            if (holder.view.players.containsKey(String.valueOf(holder.view.playingPosition)) && holder.view.players.get(String.valueOf(holder.view.playingPosition)) != null)
                ((VoicePlayer) holder.view.players.get(String.valueOf(holder.view.playingPosition))).stop();
            holder.view.playing = false;
            // Selecting frame 0 returns the voice icon to its idle frame instead of freezing
            // mid-animation.
            if (holder.view.animations.containsKey(String.valueOf(holder.view.playingPosition))) {
                ((AnimationDrawable) holder.view.animations.get(String.valueOf(holder.view.playingPosition))).stop();
                ((AnimationDrawable) holder.view.animations.get(String.valueOf(holder.view.playingPosition))).selectDrawable(0);
            }
        }
        String userId = item.getUserId();
        String currentUserId = null;
        Session session = SessionManager.getInstance(holder.view.context).getSession();
        if (session != null)
            currentUserId = session.getUserId();
        // Without a session user id the tap does nothing.
        if (currentUserId != null) {
            // The viewer's own letter opens their own space; any other sender, including a null
            // id, opens that user's space.
            if (!currentUserId.equals(userId)) {
                OtherSpaceArgs otherspaceargs = new OtherSpaceArgs();
                otherspaceargs.setUserId(userId);
                ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToOtherSpaceView, otherspaceargs, holder.view.hashCode());
            } else {
                MySpaceData myspacedata = new MySpaceData();
                myspacedata.setUserId(currentUserId);
                ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToMySpaceView, myspacedata, holder.view.hashCode());
            }
        }
    }
}
