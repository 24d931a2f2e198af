/*
 * Handles a tap on any voice bubble, reading the row position from the bubble's tag. It toggles
 * playback through PrivateLetterView's playing, playingPosition and selectedPosition fields, its
 * players and animations maps, and playSelectedClip. Stopping resets the old row's icon to frame
 * 0. Example: row 3 plays and row 5 is tapped, so row 3 stops, selectedPosition becomes 5 and row
 * 5 plays; tapping row 5 again only stops it.
 */
package com.bridetra.unrayo.event2;

import android.view.View;


class PrivateLetterView$LetterAdapter$3
    implements android.view.View.OnClickListener
{
    /**
     * One instance per bind holds only the adapter; the row comes from the tag, so this handler
     * needs no item.
     */
    final PrivateLetterView.LetterAdapter adapter;

    PrivateLetterView$LetterAdapter$3(PrivateLetterView.LetterAdapter letterAdapter)
    {
    	super();
        adapter = letterAdapter;
        
    }

    @Override
    public void onClick(View view)
    {
        // The tapped bubble's tag is its row's Integer position.
        int position = ((Integer)view.getTag()).intValue();
        // When something is playing it is stopped first; tapping the same item then only stops it
        // without reselecting, and a later tap plays it again.
        if (adapter.view.playing)
        {
            if (adapter.view.players.containsKey(String.valueOf(adapter.view.playingPosition)) && adapter.view.players.get(String.valueOf(adapter.view.playingPosition)) != null)
                adapter.view.players.get(String.valueOf(adapter.view.playingPosition)).stop();
            adapter.view.playing = false;
            if (adapter.view.animations.containsKey(String.valueOf(adapter.view.playingPosition))) {
                adapter.view.animations.get(String.valueOf(adapter.view.playingPosition)).stop();
                adapter.view.animations.get(String.valueOf(adapter.view.playingPosition)).selectDrawable(0);
            }
            // only switch when another item than the playing one was tapped
            if (position != adapter.view.playingPosition)
            {
                adapter.view.selectedPosition = position;
                adapter.view.playSelectedClip();
            }
        } else
        {
            // Nothing is playing, so the tapped position is selected and the list redrawn.
            adapter.view.selectedPosition = position;
            adapter.view.playSelectedClip();
        }
    }
}
