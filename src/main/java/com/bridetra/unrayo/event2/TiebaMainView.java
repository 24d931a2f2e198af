/*
 * Shows a bar's thread list with pull-to-refresh and load-more, plus one optional ad row.
 * requestThreads and requestAdvert post events through ViewNavigator, and the replies come back to
 * handleResult, which fills threads or adGame and tells ThreadAdapter to redraw. ThreadAdapter
 * merges those two sources into one row sequence with the ad near AD_INDEX. pageNum is shared
 * state: onRefresh resets it to 1, onLoadMore raises it before the request, handleResult reads it
 * to choose replace or append, and handleError lowers it after a failed page. Title-bar taps are
 * gated on login, and a void event from EventRegistry triggers a full reload.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.login.AdGame;
import com.bridetra.unrayo.event2.login.BarDataParams;
import com.bridetra.unrayo.event2.login.SortedTopicListParams;
import com.bridetra.unrayo.event2.login.TiebaDetailParams;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.f.callbacks.VoidEvents;
import com.bridetra.unrayo.response.BarDetailResponse;
import com.bridetra.unrayo.response.ForumPageResponse;
import com.bridetra.unrayo.response.TopicListResponse;
import com.bridetra.unrayo.response.model.ThreadInfo;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ConstantsHolder.TopicSortType;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 贴吧标签页：本吧的帖子列表（907），下拉刷新、上拉加载更多，第三行放一条游戏广告（301）。
 * 点帖子进详情；标题栏可发帖、看回复我的消息，未登录时先去登录。发帖成功后重新加载。
 */
public class TiebaMainView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener
{
    // 每页帖子数
    private static final int PAGE_SIZE = 10;
    // 广告所在的行
    private static final int AD_INDEX = 2;

    /**
     * Adapter over two sources, the outer view's threads list and its optional adGame; both are
     * replaced only by handleResult, so the adapter only reads them.
     */
    class ThreadAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // One extra row appears only while an ad is held; for example, 10 threads plus an ad
            // give 11 rows.
            return threads.size() + (adGame != null ? 1 : 0);
        }

        /**
         * 广告插在第三行，帖子少于两条时放在最后。
         */
        @Override
        public Object getItem(int pos)
        {
            if (adGame != null) {
                // The clamp keeps the ad reachable on short lists. With 5 threads adPos is 2: rows
                // 0 and 1 are threads 0 and 1, row 2 is the ad, and row 3 maps back to thread 2.
                // With 1 thread adPos is 1 and the ad is last. With no threads the ad is row 0.
                int adPos = Math.min(AD_INDEX, threads.size());
                if (pos == adPos)
                    return adGame;
                if (pos > adPos)
                    return threads.get(pos - 1);
            }
            return threads.get(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            // Ids are just positions, so they shift when the ad row appears or a page replaces the
            // list.
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so the lookups below run only when a
            // row is first inflated.
            if (v == null) {
                v = inflater.inflate(ResourceUtil.getLayoutId(context, "yx_tieba_item"), null);
                holder = new ViewHolder();
                holder.titleText = (TextView) v.findViewById(getViewId(context, "yx_tieba_title"));
                holder.abstractText = (TextView) v.findViewById(getViewId(context, "yx_tieba_abstract_text"));
                holder.topText = (TextView) v.findViewById(getViewId(context, "yx_tieba_top"));
                holder.goodText = (TextView) v.findViewById(getViewId(context, "yx_tieba_good"));
                holder.adImage = (WebImageView) v.findViewById(getViewId(context, "yx_tieba_mainview_Image"));
                holder.images = new WebImageView[] {
                        (WebImageView) v.findViewById(getViewId(context, "yx_tieba_image_first")),
                        (WebImageView) v.findViewById(getViewId(context, "yx_tieba_image_second")),
                        (WebImageView) v.findViewById(getViewId(context, "yx_tieba_image_third")) };
                holder.userText = (TextView) v.findViewById(getViewId(context, "yx_tieba_username"));
                holder.timeText = (TextView) v.findViewById(getViewId(context, "yx_tieba_time"));
                holder.replyText = (TextView) v.findViewById(getViewId(context, "yx_tieba_reply_num"));
                v.setTag(holder);
            }
            else
                holder = (ViewHolder) v.getTag();

            Object item = getItem(pos);
            // A recycled row may have shown an ad or a thread before, so each branch resets
            // everything the other branch sets. The ad branch hides the badges and the picture
            // strip and blanks the author, time and reply texts; the thread branch hides adImage
            // and restores the normal background.
            if (item instanceof AdGame) {
                AdGame game = (AdGame) item;
                v.setBackgroundResource(getDrawableRes(context, "yx_tieba_item_advert_bg"));
                holder.titleText.setText(game.getName());
                holder.abstractText.setText(game.getGameDesc());
                holder.abstractText.setVisibility(View.VISIBLE);
                holder.adImage.setVisibility(View.VISIBLE);
                holder.adImage.setImageUrl(game.getGameIconUrl(), ImageLoadOptions.gameIconOptions);
                holder.topText.setVisibility(View.GONE);
                holder.goodText.setVisibility(View.GONE);
                for (WebImageView image : holder.images)
                    image.setVisibility(View.GONE);
                holder.userText.setText("");
                holder.timeText.setText("");
                holder.replyText.setText("");
            } else {
                ThreadInfo thread = (ThreadInfo) item;
                v.setBackgroundResource(getDrawableRes(context, "yx_tieba_item_bg"));
                holder.titleText.setText(thread.getTitle());
                // A null or empty abstract collapses the line instead of leaving a blank gap.
                if (thread.getAbstractText() != null && thread.getAbstractText().length() > 0) {
                    holder.abstractText.setText(thread.getAbstractText());
                    holder.abstractText.setVisibility(View.VISIBLE);
                } else {
                    holder.abstractText.setVisibility(View.GONE);
                }
                holder.adImage.setVisibility(View.GONE);
                holder.topText.setVisibility(thread.isTop() ? View.VISIBLE : View.GONE);
                holder.goodText.setVisibility(thread.isGood() ? View.VISIBLE : View.GONE);
                // 最多显示三张图片
                for (int i = 0; i < holder.images.length; ++i) {
                    // A thread with 5 images fills all three slots; a thread with 1 image shows
                    // the first slot and hides the other two.
                    if (i < thread.getImages().size()) {
                        holder.images[i].setVisibility(View.VISIBLE);
                        holder.images[i].setImageUrl(thread.getImages().get(i), ImageLoadOptions.defaultOptions);
                    } else {
                        holder.images[i].setVisibility(View.GONE);
                    }
                }
                holder.userText.setText(thread.getAuthorName());
                // 时间是秒
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // getLastTime is parsed as seconds and scaled to milliseconds in long arithmetic,
                // so "1500" becomes 1500000 ms.
                holder.timeText.setText(formatter.format(new Date(1000 * Long.parseLong(thread.getLastTime()))));
                holder.replyText.setText(String.valueOf(thread.getReplyNum()));
            }
            return v;
        }

        /**
         * Caches a row's child views; images holds the three thumbnail slots in display order.
         */
        class ViewHolder
        {
            public TextView titleText;
            public TextView abstractText;
            public TextView topText;
            public TextView goodText;
            public WebImageView adImage;
            public WebImageView[] images;
            public TextView userText;
            public TextView timeText;
            public TextView replyText;
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private TextView titleText;
    private TextView postButton;
    private TextView messageButton;
    private XListView listView;
    private UnrayoViewWrapper viewWrapper;
    private ThreadAdapter adapter;
    /**
     * Backing list shared by the adapter, handleResult and handleError; a page-1 reply replaces it
     * and later pages append to it.
     */
    private ArrayList<ThreadInfo> threads = new ArrayList<ThreadInfo>();
    /**
     * The current ad, or null for no ad row; it is only ever set from a TopicListResponse.
     */
    private AdGame adGame;
    // 吧名，第一次取回帖子列表后才知道；之前为null，由贴吧取本游戏的吧
    private String barName;
    // 当前页，从1开始
    private int pageNum = 1;

    /**
     * Builds the title and body views, wires the list and buttons, and registers the reload
     * listener. The list stays empty until bindData or that listener calls onRefresh. A
     * BarDetailResponse passed in seeds barName, so the first request already names a bar.
     */
    public void init(Object data)
    {
        page = ViewType.VT_TiebaMainView;
        if (data instanceof BarDetailResponse) {
            barName = ((BarDetailResponse) data).getBarName();
        }

        inflater = UnrayoConfig.activity.getLayoutInflater();
        titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_tieba_main_view_title"), null);
        bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_tieba_main_view_content"), null);
        context = bodyView.getContext();

        titleText = (TextView) titleView.findViewById(getViewId(context, "yx_tieba_main_title"));
        postButton = (TextView) titleView.findViewById(getViewId(context, "yx_tieba_main_post"));
        postButton.setOnClickListener(this);
        messageButton = (TextView) titleView.findViewById(getViewId(context, "yx_tieba_main_msg"));
        messageButton.setOnClickListener(this);

        listView = (XListView) bodyView.findViewById(getViewId(context, "yx_tieba_list"));
        listView.setXListViewListener(this);
        // 有下一页时才打开加载更多
        listView.setPullLoadEnable(false);
        adapter = new ThreadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the list header
                if (position > 0 && position <= adapter.getCount()) {
                    // List positions include the header, so position 1 is adapter row 0; positions
                    // past the adapter's last row, such as the footer, fail the check and are
                    // ignored.
                    openItem(adapter.getItem(position - 1));
                }
            }
        });

        viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));

        // 发帖成功后（发帖页或验证码页通知）重新加载第一页
        EventRegistry.addVoidListener(new VoidEvents.VoidListener()
        {
            @Override
            public void onEvent()
            {
                // The reload goes through onRefresh, so both page 1 of threads and the ad are
                // fetched again.
                onRefresh();
            }
        });
    }

    /**
     * 切到贴吧标签或从别的页面返回时调用；列表还空着才加载。
     */
    @Override
    public void bindData(Object data)
    {
        // An already loaded list is left as it is when the tab is shown again; only an empty list
        // shows the loading state and fetches.
        if (threads.isEmpty()) {
            viewWrapper.showLoading();
            viewWrapper.hideError();
            viewWrapper.hideEmpty();
            onRefresh();
        }
    }

    @Override
    public void onRemoved()
    {
    }

    @Override
    public void handleResult(EventType eventType, Object result)
    {
        // Replies are told apart by type rather than by eventType: a ForumPageResponse is a thread
        // page, and a TopicListResponse only carries the ad.
        if (result instanceof ForumPageResponse) {
            ForumPageResponse response = (ForumPageResponse) result;
            // barName is taken from the reply, so later pages and reloads ask for the same bar by
            // name.
            barName = response.getForum().getName();
            titleText.setText(barName);
            // 第一页替换原来的列表，后面的页接在后面
            if (pageNum == 1)
                threads.clear();
            threads.addAll(response.getThreadList());
            // Load-more stays on only while the reply reports more pages, which also switches it
            // off after the last page.
            listView.setPullLoadEnable(response.getPage().isHasMore());

            viewWrapper.hideLoading();
            viewWrapper.hideError();
            if (threads.isEmpty())
                viewWrapper.showEmpty();
            else
                viewWrapper.hideEmpty();
            adapter.notifyDataSetChanged();
            showUpdateTime(response.getAcceptTime());
        } else if (result instanceof TopicListResponse) {
            // 没有广告时为null，广告行随之去掉
            adGame = ((TopicListResponse) result).getAdInfo();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleError(EventType eventType, int errCode)
    {
        switch (eventType) {
            case ET_TiebaMainView_GetTiebaList:
                // Base handling runs first. Then both the refresh and load-more indicators are
                // closed, because either one may have started the failed request.
                super.handleError(eventType, errCode);
                listView.stopRefresh();
                listView.stopLoadMore();
                viewWrapper.hideLoading();
                // With rows already shown, the error view is not raised and the old rows stay. For
                // the rollback: a failed page 3 leaves pageNum at 2, so the next onLoadMore asks
                // for 3 again; a failed page 1 stays at 1.
                if (threads.isEmpty())
                    viewWrapper.showError();
                // 取失败的那一页下次加载更多时再取
                if (pageNum > 1)
                    pageNum--;
                break;
            default:
                // 广告取不到就不显示
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // pageNum must be 1 before requestThreads reads it, and handleResult later uses that same
        // value to clear the list. The ad is fetched only here, never on load-more.
        pageNum = 1;
        requestThreads();
        requestAdvert();
    }

    @Override
    public void onLoadMore()
    {
        // pageNum is raised before the request because requestThreads reads it; handleError lowers
        // it again if this page fails.
        pageNum++;
        requestThreads();
    }

    @Override
    public void onClick(View v)
    {
        // Rapid repeat taps are dropped before any navigation.
        if (AppConfig.isFastDoubleClick())
            return;
        // 发帖和看消息都要先登录
        if (v == postButton || v == messageButton) {
            // Both buttons share one login check. Once logged in, posting goes through a navigator
            // event, while messages open their view directly.
            if (!BDAccountManager.getInstance().isLogin()) {
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
            } else if (v == postButton) {
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTiebaPostView, null, hashCode());
            } else {
                ViewNavigator.getInstance().showView(ViewType.VT_TiebaMessageView, null);
            }
        }
    }

    private void requestThreads()
    {
        // The request is built from barName and pageNum as they are at call time, so callers must
        // set pageNum first.
        BarDataParams params = new BarDataParams();
        params.setBarName(barName);
        params.setOnlyGood("0");
        params.setPageNum(pageNum);
        params.setPageSize(PAGE_SIZE);
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_TiebaMainView_GetTiebaList, params, hashCode());
    }

    /**
     * 广告随话题列表的第一页一起下发，只要一条话题。
     */
    private void requestAdvert()
    {
        SortedTopicListParams params = new SortedTopicListParams();
        // Asks for a single topic, sorted by newest reply, on page 0; handleResult uses only the
        // ad that comes with it.
        params.setSortType(TopicSortType.TYPE_NEW_REPLY);
        params.setPageNumber(0);
        params.setPageCount(1);
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_TiebaDetailView_Advert, params, hashCode());
    }

    /**
     * 帖子打开详情页，从第一页看起；广告交给 AppConfig 处理。
     */
    private void openItem(Object item)
    {
        if (item instanceof ThreadInfo) {
            // The detail view opens at page 1 with PAGE_SIZE replies per page, the same size as
            // this list's pages, loading both the detail and its replies in forward order.
            TiebaDetailParams params = new TiebaDetailParams();
            params.setThreadId(((ThreadInfo) item).getId());
            params.setReplyId("0");
            params.setLoadDetail(Boolean.valueOf(true));
            params.setLoadReplies(Boolean.valueOf(true));
            params.setReverseOrder(Boolean.valueOf(false));
            params.setPage(1);
            params.setPageSize(PAGE_SIZE);
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTiebaDetailView, params, hashCode());
        } else if (item instanceof AdGame) {
            AdGame game = (AdGame) item;
            AppConfig.handleAdClick(context, game.getId(), game.getName());
        }
    }

    /**
     * 收起刷新和加载更多；time 是秒，没有时显示“刚刚”。
     */
    private void showUpdateTime(String time)
    {
        // Both indicators are stopped because this runs after either a refresh reply or a
        // load-more reply.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (time != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The seconds are scaled to milliseconds and formatted to the second, finer than the
            // minute precision used in the rows.
            listView.setRefreshTime(formatter.format(new Date(1000 * Long.parseLong(time))));
        } else {
            listView.setRefreshTime("刚刚");
        }
    }
}
