/*
 * Shows the full text of one notification. init inflates the title and body layouts, wires the
 * back button, keeps the message time and asks the navigator for the notice text by its url while
 * the wrapper shows loading. handleResult then fills in content and time and clears loading, and
 * handleError swaps loading for the error view. init must run before either callback, since it
 * sets every view field both use.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.login.NotifyMessage;
import com.bridetra.unrayo.response.NotifyTextResponse;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;

public class NotifyDetailView extends BaseCard {

    Logger logger = Logger.getLogger(NotifyDetailView.class.getName());
    private LayoutInflater inflater;
    private RelativeLayout backButton;
    private UnrayoViewWrapper viewWrapper;
    private TextView contentView;
    private Context context;
    private TextView timeView;
    /**
     * Kept from init so handleResult can show it beside the fetched text, which comes from the
     * response alone.
     */
    private String time;

    @Override
    public void bindData(Object data) {

    }

    @Override
    public void onRemoved() {

    }

    public void init(Object data) {
        page = ViewType.VT_NotifyDetail;
        inflater = UnrayoConfig.activity.getLayoutInflater();
        titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_msglist_notify_detail_title"), null);
        bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_msglist_notify_detail_content"), null);
        context = bodyView.getContext();
        viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
        contentView = (TextView) bodyView.findViewById(getViewId(context, "yx_notify_detail_content"));
        timeView = (TextView) bodyView.findViewById(getViewId(context, "yx_notify_detail_time"));
        //获取返回键
        backButton = (RelativeLayout) titleView.findViewById(getViewId(context, "yx_topicdetail_title_left"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the back event with this card's hashCode, the same value sent with the text
                // request in init.
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, NotifyDetailView.this.hashCode());
            }
        });
        //获取msg
        NotifyMessage msg = (NotifyMessage) data;
        time = msg.getTime();
        String url = msg.getUrl();
        //发消息请求内容
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_MsgListView_GetNotifyText, url, hashCode());
        //开始loading
        viewWrapper.showLoading();
        viewWrapper.hideError();
        viewWrapper.hideEmpty();
    }

    @Override
    public void handleResult(EventType event, Object result) {
        // A null result changes nothing, so the card keeps showing loading.
        if (result != null) {
            String text = ((NotifyTextResponse) result).getNotifyText();
            //内容
            contentView.setText("");
            contentView.setText(text);
            //时间
            timeView.setText("");
            timeView.setText(time);

            //隐藏中间状态
            viewWrapper.hideLoading();
            viewWrapper.hideError();
            viewWrapper.hideEmpty();
        }
    }

    @Override
    public void handleError(EventType event, int errorCode) {
        super.handleError(event, errorCode);
        // Only the notify-text event changes the wrapper; other events get just the base class
        // handling.
        switch (event) {
            case ET_MsgListView_GetNotifyText:
                //            errorCode为错误码
                viewWrapper.hideLoading();
                viewWrapper.showError();
                viewWrapper.hideEmpty();
                break;
        }
    }

}
