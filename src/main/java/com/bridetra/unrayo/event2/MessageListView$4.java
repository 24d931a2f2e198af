/*
 * Runnable that reloads the current message list from its first page. For the view's current type
 * it zeroes the matching page counter, empties the cached list, refills the view's shared page
 * parameters and sends the matching list request through the navigator.
 */
package com.bridetra.unrayo.event2;

import com.bridetra.unrayo.util.MessageConstants.MsgTypeKey;

class MessageListView$4
    implements Runnable
{
    final MessageListView view;

    MessageListView$4(MessageListView messageListView)
    {
    	   
    	super();
        view = messageListView;
    }

    @Override
    public void run()
    {
    	// A message type outside these three cases leaves counters, lists and parameters untouched
    	// and sends no request.
    	switch( view.msgType) {
    	case  TYPE_SHORT_MSG:
    		// The counter is reset before it is copied into the parameters, so page 0 is the page
    		// sent.
    		view.shortMsgPage = 0;
				view.shortMsgList.clear();
				view.pageParams.setMsgType(MsgTypeKey.TYPE_SHORT_MSG);
				view.pageParams.setPageSize(MessageListView.PAGE_SIZE);
				view.pageParams.setPage(view.shortMsgPage);
				ViewNavigator.getInstance().handleEvent(view.viewType, EventType.ET_MsgListView_GetShortMsgList, view.pageParams, view.hashCode());
				break;
    	
    	case TYPE_PRIVATE_LETTER:
    		view.privateMsgPage = 0;
    		view.privateMsgList.clear();
    		view.pageParams.setMsgType(MsgTypeKey.TYPE_PRIVATE_LETTER);
    		view.pageParams.setPageSize(MessageListView.PAGE_SIZE);
    		view.pageParams.setPage(view.privateMsgPage);
    		ViewNavigator.getInstance().handleEvent(view.viewType, EventType.ET_MsgListView_GetPrivateMsgList, view.pageParams, view.hashCode());
    		break;
    		
    	case TYPE_NOTIFY:
    		view.notifyPage = 0;
    		view.notifyList.clear();
    		view.pageParams.setMsgType(MsgTypeKey.TYPE_NOTIFY);
    		view.pageParams.setPageSize(MessageListView.PAGE_SIZE);
    		view.pageParams.setPage(view.notifyPage);
    		ViewNavigator.getInstance().handleEvent(view.viewType, EventType.ET_MsgListView_GetNotifyList, view.pageParams, view.hashCode());
    		break;
    	
    	}
    	
    }
}
