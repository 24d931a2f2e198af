/*
 * A click on the menu holder sends a luck-view navigation event through the shared navigator.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

class ActivityMenuView$MenuHolder$1
    implements android.view.View.OnClickListener
{
    final ActivityMenuView.MenuHolder  holder;

    ActivityMenuView$MenuHolder$1(ActivityMenuView.MenuHolder menuholder)
    {
   
     	super();
        holder = menuholder;
        
    }

    @Override
    public void onClick(View view)
    {
        // No payload is sent, and the owning view's hash code tags the event's source.
        ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToGetLuckView, null, holder.view.hashCode());
    }
}
