/*
 * Handles a tap on the praise count of a topic row. After the fast-double-click check, an already
 * praised topic only shows a toast. Otherwise, with a network, the row updates at once, and a
 * PraiseTopicRequest with the topic id is raised through ViewNavigator on the list view's page.
 * The new count and praised flag are then written into the BarUser and stored back in the list
 * view's topics. The BarUser, the row's ActionHolder and the row position are all captured when
 * getView binds the row.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ToastUtil;

/**
 * Handles a praise tap on the topic at this position.
 */
class TopicListView$TopicAdapter$3 implements View.OnClickListener {
     final TopicListView.TopicAdapter adapter;
     private final BarUser barUser;
     /**
      * The holder of the row this listener was bound to; its likeView is the button that is
      * redrawn on a tap.
      */
     private final TopicListView.TopicAdapter.ActionHolder actionHolder;
     /**
      * Index of this topic in topics at bind time, used to put the updated BarUser back in the
      * same slot.
      */
     private final int position;

    TopicListView$TopicAdapter$3(TopicListView.TopicAdapter adapter, BarUser barUser, TopicListView.TopicAdapter.ActionHolder actionHolder, int position) {
        this.adapter = adapter;
        this.barUser = barUser;
        this.actionHolder = actionHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Taps that AppConfig reports as a fast double click are dropped, so one press cannot send
        // two praise requests.
        if (!AppConfig.isFastDoubleClick()) {
            // A topic that is already praised only shows a toast. Nothing is sent and nothing
            // changes.
            if (barUser.isPraised()) {
                ToastUtil.show(this.adapter.topicListView.context, "您已经赞过了！");
            } else {
                if (NetworkTypeProvider.isNetworkAvailable(this.adapter.topicListView.context)) {
                    // The view updates before the request completes. For example, a count of 4
                    // shows as 5 at once, and the button switches to the pressed icon.
                    Integer praiseCount = barUser.getPraiseCount() + 1;
                    actionHolder.likeView.setText("" + praiseCount);
                    actionHolder.likeView.setSelected(true);
                    // The pressed icon is the same drawable name showTopic uses for a praised
                    // topic, so a later rebind draws the row the same way.
                    actionHolder.likeView.setCompoundDrawablesWithIntrinsicBounds(adapter.topicListView.getDrawableRes(adapter.topicListView.context, "yx_like_press"), 0, 0, 0);
                    PraiseTopicRequest praiseTopicRequest = new PraiseTopicRequest();
                    praiseTopicRequest.setTopicId(barUser.getTopicId());
                    // The count and the praised state are changed right after the event is raised,
                    // without waiting for any reply.
                    ViewNavigator.getInstance().handleEvent(adapter.topicListView.page, EventType.ET_TopicListView_PraiseTopic, praiseTopicRequest, adapter.topicListView.hashCode());
                    // The model is updated and the entry is put back at the same index in topics,
                    // so a rebound row keeps the praised state. position must be a valid index
                    // into topics.
                    barUser.setPraiseCount(praiseCount);
                    barUser.setPraised(true);
                    adapter.topicListView.topics.remove(position);
                    adapter.topicListView.topics.add(position, barUser);
                    // The praise toast is shown as soon as the request is raised, not when a reply
                    // arrives.
                    ToastUtil.showRes("yx_topiclistview_praise");
                } else {
                    // Without a network, only the error toast is shown, and the count and state
                    // stay as they were.
                    ToastUtil.showRes("yx_net_error");
                }
            }
        }
    }
}
