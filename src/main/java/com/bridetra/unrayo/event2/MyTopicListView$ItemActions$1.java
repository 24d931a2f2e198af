/*
 * Click listener for a row's delete control on the user's own topic list. Through ItemActions it
 * reads and writes the owning MyTopicListView's deleting and selectedTopic fields, then sends
 * ET_Delete_Topic. MyTopicListView's handleResult or handleError later clears deleting.
 */
package com.bridetra.unrayo.event2;

import android.view.View;

import com.bridetra.unrayo.event2.login.TopicIdParams;

class MyTopicListView$ItemActions$1
    implements android.view.View.OnClickListener
{
    final MyTopicListView.ItemActions actions;
    /**
     * The row's position when getView bound this listener.
     */
    private final int position;

    MyTopicListView$ItemActions$1(MyTopicListView.ItemActions itemActions, int itemPosition)
    {
    	super();
        actions = itemActions;
        position = itemPosition;
        
    }

    @Override
    public void onClick(View view)
    {
        // Once deleting is true, this listener sends no further delete requests.
        if(!actions.view.deleting)
        {
            // selectedTopic records the topic the delete targets; position must still index
            // topics.
            actions.view.selectedTopic = actions.view.topics.get(position);
            String topicId = actions.view.selectedTopic.getTopicId();
            TopicIdParams topicIdParams = new TopicIdParams();
            topicIdParams.setTopicId(topicId);
            ViewNavigator.getInstance().handleEvent(actions.view.viewType, EventType.ET_Delete_Topic, topicIdParams, actions.view.hashCode());
            // The flag is set after sending, so taps on any row are ignored until an answer or
            // error clears it.
            actions.view.deleting = true;
        }
    }
}
