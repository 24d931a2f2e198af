/*
 * Runnable that requests the next page of the current message list. It advances the matching page
 * counter and reuses the same shared page parameter object as the refresh runnable.
 */
package com.bridetra.unrayo.event2;

import com.bridetra.unrayo.util.MessageConstants.MsgTypeKey;

class MessageListView$5
    implements Runnable
{
    final MessageListView view;

    MessageListView$5(MessageListView messageListView)
    {
     super();
        
        view = messageListView;
       
    }

    @Override
    public void run()
    {
    	
    	// Unlike the refresh runnable, no list is cleared here. Only the three listed types send a
    	// request.
    	switch(view.msgType){
    	
    	case TYPE_SHORT_MSG:
    		view.pageParams.setMsgType(MsgTypeKey.TYPE_SHORT_MSG);
    		view.pageParams.setPageSize(MessageListView.PAGE_SIZE);
    		// Pre-increment stores and sends the new page: a counter at 0 becomes 1, and page 1 is
    		// requested.
    		view.pageParams.setPage(++view.shortMsgPage);
    		ViewNavigator.getInstance().handleEvent(view.viewType, EventType.ET_MsgListView_GetShortMsgList, view.pageParams, view.hashCode());
    		break;
    		
    	case TYPE_PRIVATE_LETTER:
    		view.pageParams.setMsgType(MsgTypeKey.TYPE_PRIVATE_LETTER);
			view.pageParams.setPageSize(MessageListView.PAGE_SIZE);
			view.pageParams.setPage(++view.privateMsgPage);
			ViewNavigator.getInstance().handleEvent(view.viewType, EventType.ET_MsgListView_GetPrivateMsgList, view.pageParams, view.hashCode());
			break;
			
    	case TYPE_NOTIFY:
    		view.pageParams.setMsgType(MsgTypeKey.TYPE_NOTIFY);
			view.pageParams.setPageSize(MessageListView.PAGE_SIZE);
			view.pageParams.setPage(++view.notifyPage);
			ViewNavigator.getInstance().handleEvent(view.viewType, EventType.ET_MsgListView_GetNotifyList, view.pageParams, view.hashCode());
			break;
    	}
    }
}
