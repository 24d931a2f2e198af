package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;

/**
 * Click handler for a profile item. It opens the viewer's own space or the tapped user's space.
 */
class HomeView$ProfileItemAdapter$1 implements View.OnClickListener
{
  final HomeView.ProfileItemAdapter adapter;
  private final BarUser user;

  HomeView$ProfileItemAdapter$1(HomeView.ProfileItemAdapter adapter, BarUser user)
  {
    this.adapter = adapter;
    this.user = user;
  }

  @Override
  public void onClick(View view)
  {
    String userId = this.user.getUserId();
    Session session = SessionManager.getInstance(this.adapter.homeView.context).getSession();
    String viewerId = null;
    if (session != null)
      viewerId = session.getUserId();
    // Without a session or a session user id, the click does nothing.
    if (viewerId != null)
    {
      // If the tapped user is not the logged-in user, this opens the other user's space. Otherwise
      // it opens the viewer's own space.
      if (!viewerId.equals(userId))
      {
        OtherSpaceArgs otherSpaceArgs = new OtherSpaceArgs();
        otherSpaceArgs.setUserId(userId);
        ViewNavigator.getInstance().handleEvent(this.adapter.homeView.page, EventType.ET_ToOtherSpaceView, otherSpaceArgs, this.adapter.homeView.hashCode());
      }
      else
      {
        MySpaceData mySpaceData = new MySpaceData();
        mySpaceData.setUserId(viewerId);
        ViewNavigator.getInstance().handleEvent(this.adapter.homeView.page, EventType.ET_ToMySpaceView, mySpaceData, this.adapter.homeView.hashCode());
      }
    }
  }
}
