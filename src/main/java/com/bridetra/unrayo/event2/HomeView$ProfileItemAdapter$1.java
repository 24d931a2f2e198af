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

  HomeView$ProfileItemAdapter$1(HomeView.ProfileItemAdapter paramProfileItemAdapter, BarUser paramBarUser)
  {
    this.adapter = paramProfileItemAdapter;
    this.user = paramBarUser;
  }

  @Override
  public void onClick(View paramView)
  {
    String str1 = this.user.getUserId();
    Session localSession = SessionManager.getInstance(this.adapter.homeView.context).getSession();
    String str2 = null;
    if (localSession != null)
      str2 = localSession.getUserId();
    // Without a session or a session user id, the click does nothing.
    if (str2 != null)
    {
      // If the tapped user is not the logged-in user, this opens the other user's space. Otherwise
      // it opens the viewer's own space.
      if (!str2.equals(str1))
      {
        OtherSpaceArgs localOtherSpaceArgs = new OtherSpaceArgs();
        localOtherSpaceArgs.setUserId(str1);
        ViewNavigator.getInstance().handleEvent(this.adapter.homeView.page, EventType.ET_ToOtherSpaceView, localOtherSpaceArgs, this.adapter.homeView.hashCode());
      }
      else
      {
        MySpaceData localMySpaceData = new MySpaceData();
        localMySpaceData.setUserId(str2);
        ViewNavigator.getInstance().handleEvent(this.adapter.homeView.page, EventType.ET_ToMySpaceView, localMySpaceData, this.adapter.homeView.hashCode());
      }
    }
  }
}
