/*
 * A click on the menu holder sends an invite-contact navigation event through the shared
 * navigator.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

class ActivityMenuView$MenuHolder$2
    implements android.view.View.OnClickListener
{
	  final ActivityMenuView.MenuHolder holder;
      

    ActivityMenuView$MenuHolder$2(ActivityMenuView.MenuHolder menuholder)
    {
     super();
        holder = menuholder;
        
    }

    @Override
    public void onClick(View view)
    {
        // The event carries no payload, and the view's hash code tags its source.
        ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_ToInviteContactView, null, holder.view.hashCode());
    }
}
