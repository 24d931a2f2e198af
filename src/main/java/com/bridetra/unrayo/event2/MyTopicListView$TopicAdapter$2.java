/*
 * Click listener for a row's praise count, which praises the row's topic at most once. It updates
 * the count view at once, sends ET_TopicListView_PraiseTopic through ViewNavigator and writes the
 * new state into the MyTopicItem. That item is the same object held in the list's topics. The
 * item, holder and position are captured when getView binds the row.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.model.MyTopicItem;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ToastUtil;

class MyTopicListView$TopicAdapter$2
    implements android.view.View.OnClickListener
{
    
   final MyTopicListView.TopicAdapter adapter;
    private final MyTopicItem topic;
    /**
     * Holds the praise TextView of the row this listener was bound to, so the update lands on that
     * row without a rebind.
     */
    private final MyTopicListView.TopicAdapter.CountViewHolder countHolder;
    /**
     * The row's position at bind time, later used to put the item back at the same place in
     * topics.
     */
    private final int position;

    MyTopicListView$TopicAdapter$2(MyTopicListView.TopicAdapter topicAdapter, MyTopicItem myTopicItem, 
            MyTopicListView.TopicAdapter.CountViewHolder countViewHolder, int itemPosition)
    {
    	super();
        adapter = topicAdapter;
        topic = myTopicItem;
        countHolder = countViewHolder;
        position = itemPosition;
        
    }

    @Override
    public void onClick(View view)
    {
    	  // ignore rapid repeated clicks
    	  if(AppConfig.isFastClick())
          {
              return;
          }
          // An already praised topic only shows a toast; no request is sent.
          if(topic.isPraised())
          {
              ToastUtil.show(adapter.view.context, "\u60A8\u5DF2\u7ECF\u8D5E\u8FC7\u4E86\uFF01");
          } else
          if(NetworkTypeProvider.isNetworkAvailable(adapter.view.context))
          {
              // The count is raised locally before the server answers, e.g. 7 praises show as 8 at
              // once.
              int praiseCount = 1 + topic.getPraiseCount();
              countHolder.praiseView.setText("" + praiseCount);
              // Selected state and the pressed icon below mark the row as praised before any
              // answer arrives.
              countHolder.praiseView.setSelected(true);
              // The icon switches to its pressed state to match the selected text.
              countHolder.praiseView.setCompoundDrawablesWithIntrinsicBounds(adapter.view.getDrawableRes(adapter.view.context, "yx_like_press"), 0, 0, 0);
              PraiseTopicRequest praiseTopicRequest = new PraiseTopicRequest();
              praiseTopicRequest.setTopicId(topic.getTopicId());
              // The request is tagged with the list view's hashCode, the same tag that view's own
              // requests use.
              ViewNavigator.getInstance().handleEvent(adapter.view.viewType, EventType.ET_TopicListView_PraiseTopic, praiseTopicRequest, adapter.view.hashCode());
              // The new count and flag are written back to the item, so a rebind shows 8 and a
              // second tap takes the toast branch.
              topic.setPraiseCount(praiseCount);
              topic.setPraised(true);
              // Removing and re-adding at the same position keeps list order.
              adapter.view.topics.remove(position);
              adapter.view.topics.add(position, topic);
              ToastUtil.showResToast("yx_topiclistview_praise");
          } else
          {
              // Offline, the network error is shown; count and praised flag stay unchanged.
              ToastUtil.showResToast("yx_net_error");
          }
    }
}
