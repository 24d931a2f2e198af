package com.bridetra.unrayo.event2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.bridetra.unrayo.audio.VoicePlayer;

class PrivateLetterView$LetterHolder$3
    implements android.view.View.OnClickListener
{
    final PrivateLetterView.LetterHolder holder;

    PrivateLetterView$LetterHolder$3(PrivateLetterView.LetterHolder letterHolder)
    {
    	super();
        holder = letterHolder;
        
    }

    @Override
    public void onClick(View view)
    {
        // The tapped row must be a LinearLayout whose tag is its Integer position.
        int position = ((Integer)((LinearLayout)view).getTag()).intValue();
        // When something is playing it is stopped first; tapping the same item then only stops it
        // without reselecting, and a later tap plays it again.
        if (holder.view.playing)
        {
            if (holder.view.players.containsKey(String.valueOf(holder.view.playingPosition)) && holder.view.players.get(String.valueOf(holder.view.playingPosition)) != null)
                ((VoicePlayer)holder.view.players.get(String.valueOf(holder.view.playingPosition))).stop();
            holder.view.playing = false;
            if (holder.view.animations.containsKey(String.valueOf(holder.view.playingPosition))) {
                ((AnimationDrawable)holder.view.animations.get(String.valueOf(holder.view.playingPosition))).stop();
                ((AnimationDrawable)holder.view.animations.get(String.valueOf(holder.view.playingPosition))).selectDrawable(0);
            }
            // only switch when another item than the playing one was tapped
            if (position != holder.view.playingPosition)
            {
                holder.view.selectedPosition = position;
                holder.view.refresh();
            }
        } else
        {
            // Nothing is playing, so the tapped position is selected and the list redrawn.
            holder.view.selectedPosition = position;
            holder.view.refresh();
        }
    }
}
