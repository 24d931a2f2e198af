/*
 * Shows a paged, pull-to-refresh list of forum reply messages inside a card with a title bar and a
 * back button. createView inflates the views, wires the list and asks ViewNavigator for page 1.
 * Results come back to handleResult, which merges the replies into the shared messages list and
 * switches the wrapper between its loading, empty and error states. onRefresh resets pageNum to 1
 * and onLoadMore increments it before each request. Tapping a row opens that thread's detail view,
 * and handleError sends an error code of 1 to the login view.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.login.TiebaDetailParams;
import com.bridetra.unrayo.event2.login.TiebaMessageParams;
import com.bridetra.unrayo.response.ReplyListResponse;
import com.bridetra.unrayo.response.item.ReplyItem;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TiebaMessageView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener
{
    /**
     * Reads straight from the outer messages list, so any change to that list must be followed by
     * notifyDataSetChanged. getItem and getItemId return no data, so the click listener reads
     * messages directly instead.
     */
    class MessageAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
           return TiebaMessageView.this.messages.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return null;
        }

        @Override
        public long getItemId(int pos)
        {
            return 0L;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            ViewHolder holder;
            if (v == null) {
                // A row is inflated only when no recycled view is passed in. The ViewHolder stored
                // as the row's tag saves the four findViewById lookups when a row is reused.
                v = TiebaMessageView.this.inflater.inflate(ResourceUtil.getLayoutId(TiebaMessageView.this.context, "yx_tieba_message_item"),  null);
                holder = new ViewHolder();
                holder.nameText = ((TextView)v.findViewById(TiebaMessageView.this.getViewId(TiebaMessageView.this.context, "yx_tieba_message_name")));
                holder.timeText = ((TextView)v.findViewById(TiebaMessageView.this.getViewId(TiebaMessageView.this.context, "yx_tieba_message_time")));
                holder.contentText = ((TextView)v.findViewById(TiebaMessageView.this.getViewId(TiebaMessageView.this.context, "yx_tieba_message_text")));
                holder.bodyText = ((TextView)v.findViewById(TiebaMessageView.this.getViewId(TiebaMessageView.this.context, "yx_tieba_message_content")));
                v.setTag(holder);
            }
            else
                holder = (ViewHolder)v.getTag();
            // pos is the adapter position here, with no header offset, unlike the position the
            // click listener receives.
            ReplyItem item = TiebaMessageView.this.messages.get(pos);
            holder.nameText.setText(item.getName());
            // A new formatter is built for each row and uses the device's default time zone.
            // Seconds are scaled to milliseconds, e.g. "90" becomes 90000 ms. A non-numeric time
            // makes Long.parseLong throw NumberFormatException.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // the item time is in seconds
            String lastReplyTime = formatter.format(new Date(1000 * Long.parseLong(item.getTime())));
            holder.timeText.setText(lastReplyTime);
            // yx_reply_text is "回复%1$s：", here with no one named
            holder.contentText.setText(TiebaMessageView.this.context.getString(TiebaMessageView.this.getStringRes(TiebaMessageView.this.context, "yx_reply_text"), "") + item.getReplyContent());
            // Only the body text is trimmed; the name and the reply content are shown as returned.
            holder.bodyText.setText(item.getContent().trim());
            return v;
        }

        /**
         * Holds a row's four TextViews; one instance is created per inflated row and travels with
         * it when the row is reused.
         */
        class ViewHolder
        {
            public TextView nameText;
            public TextView timeText;
            public TextView contentText;
            public TextView bodyText;

            ViewHolder() {}
        }


        public MessageAdapter() {
            super();
        }
    }


    private RelativeLayout leftButton;
    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private XListView listView;
    private MessageAdapter adapter;
    /**
     * Backing list for the adapter, shared by getView, the click listener and handleResult. It is
     * cleared only when a response reports no previous page.
     */
    private ArrayList<ReplyItem> messages;
    private UnrayoViewWrapper viewWrapper;
    /**
     * Page number sent with the most recent request. It starts at 1, onRefresh sets it back to 1,
     * and onLoadMore increments it before requesting.
     */
    private int pageNum = 1;

    public void createView(Object obj) {
        // Set first because every handleEvent call, here and in the callbacks, passes it as the
        // source view.
        this.page = ViewType.VT_TiebaMessageView;

        this.inflater = UnrayoConfig.activity.getLayoutInflater();
        this.titleView = this.inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_tieba_message_title"), null);
        this.bodyView = this.inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_tieba_message_content"), null);

        // Taken from the inflated body, so the resource lookups below and in the adapter use the
        // same context as the views.
        this.context = this.bodyView.getContext();
        this.leftButton = (RelativeLayout)this.titleView.findViewById(getViewId(this.context, "yx_tieba_message_left"));
        this.leftButton.setOnClickListener(this);

        this.handler = new Handler();

        this.messages = new ArrayList<ReplyItem>();
        this.listView = ((XListView)this.bodyView.findViewById(getViewId(this.context, "yx_tieba_message_list")));
        this.listView.setXListViewListener(this);
        // Load-more stays off until a response reports more pages, so no later page can be
        // requested before the first one arrives.
        this.listView.setPullLoadEnable(false);
        this.adapter = new MessageAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the list header
                if ((position > 0) && (position <= messages.size())) {
                    // Example: tapping the first message gives position 1, which reads messages
                    // index 0. Positions past the end of the list fail the bounds check above.
                    Object obj = messages.get(position - 1);
                    if ((obj instanceof ReplyItem)) {
                        ReplyItem item = (ReplyItem)obj;

                        TiebaDetailParams params = new TiebaDetailParams();
                        params.setThreadId(item.getThreadId());
                        // Opens the thread at its first page of ten, with reply id "0", both
                        // detail and replies loaded, and reverse order off.
                        params.setReplyId("0");
                        params.setLoadDetail(Boolean.valueOf(true));
                        params.setLoadReplies(Boolean.valueOf(true));
                        params.setReverseOrder(Boolean.valueOf(false));
                        params.setPage(1);
                        params.setPageSize(10);

                        // hashCode tags this card as the requester, the same tag every request in
                        // this class uses.
                        ViewNavigator.getInstance().handleEvent(TiebaMessageView.this.page, EventType.ET_ToTiebaDetailView, params,
                                TiebaMessageView.this.hashCode());
                    }
                }
            }
        });

        this.viewWrapper = ((UnrayoViewWrapper)this.bodyView.findViewById(getViewId(this.context, "yx_view_wrapper")));
        // Loading is shown while the first page is fetched, and error and empty are hidden, so
        // only one state is visible.
        this.viewWrapper.showLoading();
        this.viewWrapper.hideError();
        this.viewWrapper.hideEmpty();

        TiebaMessageParams params = new TiebaMessageParams();
        params.setPage(this.pageNum);
        // The reply arrives later, in handleResult or in handleError.
        ViewNavigator.getInstance().handleEvent(this.page, EventType.ET_GetTiebaMessage, params, hashCode());
    }

    @Override
    public void bindData(Object obj)
    {
    }

    @Override
    public void handleResult(EventType eventType, Object result)
    {
        if (result != null) {
            // A result of any other type skips the merge but still reaches the state reset below,
            // which hides the loading indicator.
            if ((result instanceof ReplyListResponse)) {
                ReplyListResponse response = (ReplyListResponse)result;
                // Load-more follows the server's hasMore flag on every response.
                if (response.isHasMore())
                    this.listView.setPullLoadEnable(true);
                else
                    this.listView.setPullLoadEnable(false);
                // A response with no previous page is treated as a first page and replaces the
                // list; any other page is appended. Example: a refresh returns page 1 with hasPrev
                // false, so the old rows are dropped before the new ones are added.
                if (!response.isHasPrev())
                    this.messages.clear();
                this.messages.addAll(this.messages.size(), response.getReplies());

                // If the list is still empty after merging, the empty state is shown and the method
                // returns here, once the adapter is told and the list indicators are stopped.
                if (this.messages.size() == 0) {
                    this.viewWrapper.hideLoading();
                    this.viewWrapper.hideError();
                    this.viewWrapper.showEmpty();
                    this.adapter.notifyDataSetChanged();
                    this.listView.stopRefresh();
                    this.listView.stopLoadMore();

                    return;
                }

                // Notifying after the merge keeps the adapter's count in step with messages.
                this.adapter.notifyDataSetChanged();

                // showUpdateTime also stops the refresh and load-more indicators, which the lines
                // below stop again.
                showUpdateTime(response.getAcceptTime());
            }
            // Reached after a non-empty merge or a result of another type. A null result skips all
            // of this and leaves the loading state as it was.
            this.viewWrapper.hideLoading();
            this.viewWrapper.hideError();
            this.viewWrapper.hideEmpty();

            this.listView.stopRefresh();
            this.listView.stopLoadMore();
        }
    }

    @Override
    public void onRemoved()
    {
    }

    @Override
    public void onRefresh()
    {
          // A zero delay still queues the request on the handler's thread, so it runs after the
          // current callback returns rather than inline.
          this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more is disabled until the new first page reports hasMore.
                TiebaMessageView.this.pageNum = 1;
                TiebaMessageView.this.listView.setPullLoadEnable(false);

                TiebaMessageParams params = new TiebaMessageParams();
                params.setPage(TiebaMessageView.this.pageNum);
                ViewNavigator.getInstance().handleEvent(TiebaMessageView.this.page,
                        EventType.ET_GetTiebaMessage, params,
                        TiebaMessageView.this.hashCode());
            }
        }
        , 0L);
    }

    @Override
    public void onLoadMore()
    {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TiebaMessageParams params = new TiebaMessageParams();
                // advances to the next page, then requests it
                params.setPage(++TiebaMessageView.this.pageNum);
                ViewNavigator.getInstance().handleEvent(TiebaMessageView.this
                        .page, EventType.ET_GetTiebaMessage, params, TiebaMessageView.this.hashCode());
            }
        }

        , 0L);
    }

    @Override
    public void onClick(View v)
    {
        // isFastDoubleClick filters rapid repeat taps. Only the title's left button is handled,
        // and it goes back to the previous view.
        if (!AppConfig.isFastDoubleClick())
            if (v == this.leftButton)
                ViewNavigator.getInstance().handleEvent(this.page,
                        EventType.ET_BackToLastView, null, hashCode());
    }

    @Override
    public void handleError(EventType eventType, int errCode)
    {
        // The base card handles every error first; the switch adds handling only for message
        // loading.
        super.handleError(eventType, errCode);
        switch (eventType)
        {
            case ET_GetTiebaMessage:
                // Code 1 opens the login view. Code -1 shows the error state only when no messages
                // are loaded, otherwise existing rows stay visible. Any other code gets no further
                // handling here.
                if (errCode == 1) {
                    ViewNavigator.getInstance().handleEvent(this.page,
                            EventType.ET_ToLoginView, null, hashCode());
                } else if (errCode == -1) {
                    if (this.messages.isEmpty())
                        this.viewWrapper.showError();
                    else {
                        super.handleError(eventType, errCode);
                    }
                    this.viewWrapper.hideLoading();
                    this.viewWrapper.hideEmpty();
                    // After a failed fetch, load-more stays off until a later response reports
                    // more pages.
                    this.listView.setPullLoadEnable(false);
                }
                break;
        }
    }

    /**
     * Stops both list indicators and sets the header's refresh time from createTime, given in
     * epoch seconds and formatted like the row times. A null time sets a fixed literal instead.
     */
    private void showUpdateTime(String createTime) {
        this.listView.stopRefresh();
        this.listView.stopLoadMore();
        if (createTime != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String lastReplyTime = formatter.format(new Date(1000 * Long.parseLong(createTime)));
            this.listView.setRefreshTime(lastReplyTime);
        } else {
            this.listView.setRefreshTime("\u521a\u521a");
        }
    }

      /**
       * Logger named with this class's fully qualified name.
       */
      Logger logger = Logger.getLogger(
              (TiebaMessageView.class).getName());
}
