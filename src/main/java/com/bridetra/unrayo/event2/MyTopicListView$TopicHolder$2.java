package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.model.MyTopicItem;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ToastUtil;

class MyTopicListView$TopicHolder$2
    implements android.view.View.OnClickListener
{
    
   final MyTopicListView.TopicHolder holder;
    private final MyTopicItem topic;
    private final MyTopicListView.TopicHolder.CountViewHolder countHolder;
    private final int position;

    MyTopicListView$TopicHolder$2(MyTopicListView.TopicHolder topicHolder, MyTopicItem mytopicitem, 
            MyTopicListView.TopicHolder.CountViewHolder countviewholder, int itemPosition)
    {
    	super();
        holder = topicHolder;
        topic = mytopicitem;
        countHolder = countviewholder;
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
              ToastUtil.show(holder.view.context, "\u60A8\u5DF2\u7ECF\u8D5E\u8FC7\u4E86\uFF01");
          } else
          if(NetworkTypeProvider.isNetworkAvailable(holder.view.context))
          {
              // The count is raised locally before the server answers, e.g. 7 praises show as 8 at
              // once.
              Integer integer = Integer.valueOf(1 + topic.getPraiseCount());
              countHolder.praiseView.setText((new StringBuilder()).append("").append(integer).toString());
              countHolder.praiseView.setSelected(true);
              // The icon switches to its pressed state to match the selected text.
              countHolder.praiseView.setCompoundDrawablesWithIntrinsicBounds(holder.view.loadDrawable(holder.view.context, "yx_like_press"), 0, 0, 0);
              PraiseTopicRequest praisetopicrequest = new PraiseTopicRequest();
              praisetopicrequest.setTopicId(topic.getTopicId());
              ViewNavigator.getInstance().handleEvent(holder.view.viewType, EventType.ET_TopicListView_PraiseTopic, praisetopicrequest, holder.view.hashCode());
              // The new count and flag are written back to the item, so a rebind shows 8 and a
              // second tap takes the toast branch.
              topic.setPraiseCount(integer.intValue());
              topic.setPraised(true);
              // Removing and re-adding at the same position keeps list order.
              holder.view.topics.remove(position);
              holder.view.topics.add(position, topic);
              ToastUtil.showResToast("yx_topiclistview_praise");
          } else
          {
              // Offline, only an event is recorded; count and praised flag stay unchanged.
              ToastUtil.showResToast("yx_net_error");
          }
    }
}
