/*
 * Loads a thread's posts page by page, PAGE_SIZE at a time with pages counted from 1, through
 * ViewNavigator events, and shows them with PostAdapter over the shared posts list. A reply takes
 * two steps: the answer button sends ET_Get_LoginState, and the LoginStateResponse that comes back
 * calls submitAnswer, whose VcodeResponse then decides between success, login, the
 * verification-code view or an error toast. A picture arrives as a CropProfileRequest after
 * FetchPicActivity and stays in picturePath until it is sent or deleted. pageNum is shared by
 * requestPosts, handleResult and handleError, so it is set before each request.
 */
package com.bridetra.unrayo.event2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.event2.login.AnswerParams;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.TiebaDetailParams;
import com.bridetra.unrayo.event2.login.TiebaPostData;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.LoginStateResponse;
import com.bridetra.unrayo.response.ThreadPageResponse;
import com.bridetra.unrayo.response.VcodeResponse;
import com.bridetra.unrayo.response.item.PostItem;
import com.bridetra.unrayo.tools.BitmapSaver;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 帖子详情页：一个帖子的各楼（902），下拉刷新、上拉加载更多。底部可回复，带一张图片：先查登录状态（104），
 * 再回复（906）；贴吧要验证码时转到验证码页，验证码页回复成功返回后重新加载。
 */
public class TiebaDetailView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener
{
    // 每页楼数
    private static final int PAGE_SIZE = 10;

    /**
     * Draws one floor per post, keeping the row's views in a ViewHolder stored as the row's tag.
     */
    class PostAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return posts.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return posts.get(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            ViewHolder holder;
            // Views are looked up only when a row is first inflated; recycled rows read them back
            // from the tag.
            if (v == null) {
                v = inflater.inflate(ResourceUtil.getLayoutId(context, "yx_tieba_detail_item"), null);
                holder = new ViewHolder();
                holder.titleText = (TextView) v.findViewById(getViewId(context, "yx_tieba_detail_title"));
                holder.nameText = (TextView) v.findViewById(getViewId(context, "yx_detail_username"));
                holder.louzhuText = (TextView) v.findViewById(getViewId(context, "yx_detail_louzhu"));
                holder.timeText = (TextView) v.findViewById(getViewId(context, "yx_detail_time"));
                holder.floorText = (TextView) v.findViewById(getViewId(context, "yx_detail_floor"));
                holder.contentText = (TextView) v.findViewById(getViewId(context, "yx_teiba_detail_abstract"));
                holder.image = (WebImageView) v.findViewById(getViewId(context, "yx_tieba_detail_image"));
                v.setTag(holder);
            }
            else
                holder = (ViewHolder) v.getTag();

            PostItem post = posts.get(pos);
            // 帖子标题只在一楼显示
            if (post.getFloor() == 1 && threadTitle != null) {
                holder.titleText.setText(threadTitle);
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            holder.nameText.setText(post.getAuthorName());
            // Marks posts whose author id equals authorId, the thread author kept from the last
            // titled response.
            holder.louzhuText.setVisibility(post.getAuthorId().equals(authorId) ? View.VISIBLE : View.GONE);
            // 时间是秒
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The time is multiplied by 1000 because Date takes milliseconds.
            holder.timeText.setText(formatter.format(new Date(1000 * Long.parseLong(post.getTime()))));
            holder.floorText.setText(post.getFloor() + "楼");
            holder.contentText.setText(post.getContent());
            // 这一楼的图片，只显示第一张
            holder.image.setVisibility(post.getImages().isEmpty() ? View.GONE : View.VISIBLE);
            if (!post.getImages().isEmpty())
                holder.image.setImageUrl(post.getImages().get(0), ImageLoadOptions.defaultOptions);
            return v;
        }

        class ViewHolder
        {
            public TextView titleText;
            public TextView nameText;
            public TextView louzhuText;
            public TextView timeText;
            public TextView floorText;
            public TextView contentText;
            public WebImageView image;
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout backButton;
    private XListView listView;
    private UnrayoViewWrapper viewWrapper;
    private PostAdapter adapter;
    private ArrayList<PostItem> posts = new ArrayList<PostItem>();

    private EditText answerEdit;
    private Button answerButton;
    private TextView switchButton;
    /**
     * Toggled by switchButton, and opened by loadPicture whenever a picture is chosen.
     */
    private LinearLayout picWindow;
    private Button albumButton;
    private Button cameraButton;
    // 选中的图片，在图片窗口里显示，可删除
    private View picItem;
    private ImageView picImage;
    private TextView picDelete;
    /**
     * The picture sent with the reply; null means text only. loadPicture sets it, and the delete
     * button and clearAnswer clear it.
     */
    private String picturePath;

    /**
     * One dialog is made in init. It is shown while the login check and reply run, and dismissed
     * on every reply outcome and on their errors.
     */
    private ProgressDialog progressDialog;

    /**
     * Taken from init's params and sent with every page request, reply and verification hand-off.
     */
    private String threadId;
    /**
     * Both this and authorId are overwritten only by responses that carry a title, so pages
     * without one keep them.
     */
    private String threadTitle;
    // 楼主ID
    private String authorId;
    // 当前页，从1开始
    private int pageNum = 1;

    /**
     * data 是打开帖子的 TiebaDetailParams，只取其中的贴ID。
     */
    public void init(Object data)
    {
        // Order: views and listeners, then the dialog, then the thread id, then the first request,
        // with loading shown.
        page = ViewType.VT_TiebaDetailView;

        inflater = UnrayoConfig.activity.getLayoutInflater();
        titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_tieba_detail_title"), null);
        bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_tieba_detail_content"), null);
        context = bodyView.getContext();

        backButton = (RelativeLayout) titleView.findViewById(getViewId(context, "yx_tieba_detail_left"));
        backButton.setOnClickListener(this);

        listView = (XListView) bodyView.findViewById(getViewId(context, "yx_tieba_detail_list"));
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));

        answerEdit = (EditText) bodyView.findViewById(getViewId(context, "yx_tieba_text"));
        answerButton = (Button) bodyView.findViewById(getViewId(context, "yx_tieba_answer"));
        answerButton.setOnClickListener(this);
        switchButton = (TextView) bodyView.findViewById(getViewId(context, "yx_tieba_switch"));
        switchButton.setOnClickListener(this);
        picWindow = (LinearLayout) bodyView.findViewById(getViewId(context, "yx_pic_windows"));
        albumButton = (Button) bodyView.findViewById(getViewId(context, "yx_topicedit_album"));
        albumButton.setOnClickListener(this);
        cameraButton = (Button) bodyView.findViewById(getViewId(context, "yx_topicedit_camera"));
        cameraButton.setOnClickListener(this);

        initProgressDialog();

        // For any other data, threadId stays null and the request still goes out with it.
        if (data instanceof TiebaDetailParams) {
            threadId = ((TiebaDetailParams) data).getThreadId();
        }
        viewWrapper.showLoading();
        viewWrapper.hideError();
        viewWrapper.hideEmpty();
        requestPosts();
    }

    /**
     * 从验证码页回复成功返回时重新加载；从别的页面返回时不动。
     */
    @Override
    public void bindData(Object data)
    {
        // The flag is reset before reloading so that later returns do not reload again.
        // clearAnswer drops the text and picture that the verification view has already sent.
        if (AppConfig.answerSubmitted) {
            AppConfig.answerSubmitted = false;
            clearAnswer();
            onRefresh();
        }
    }

    @Override
    public void onRemoved()
    {
    }

    /**
     * 结果有：帖子的一页，登录状态（出错时是错误码 Integer），回复的结果（取不到时为null），选好的图片。
     */
    @Override
    public void handleResult(EventType eventType, Object result)
    {
        // A reply was in progress, so the dialog is closed here too.
        if (result == null) {
            // 回复没有结果
            progressDialog.dismiss();
            ToastUtil.showRes("yx_tieba_reply_failed");
        } else if (result instanceof Integer) {
            handleError(eventType, ((Integer) result).intValue());
        } else if (result instanceof ThreadPageResponse) {
            ThreadPageResponse response = (ThreadPageResponse) result;
            if (response.getTitle() != null) {
                threadTitle = response.getTitle();
                authorId = response.getAuthorId();
            }
            // 第一页替换原来的列表，后面的页接在后面
            if (pageNum == 1)
                posts.clear();
            if (response.getPosts() != null)
                posts.addAll(response.getPosts());
            // The server's has-more flag, not the page size, decides whether load-more stays on.
            listView.setPullLoadEnable(response.isHasMore());

            viewWrapper.hideLoading();
            viewWrapper.hideError();
            // The empty view shows only when no posts exist at all after this page.
            if (posts.isEmpty())
                viewWrapper.showEmpty();
            else
                viewWrapper.hideEmpty();
            adapter.notifyDataSetChanged();
            showUpdateTime(response.getAcceptTime());
        } else if (result instanceof LoginStateResponse) {
            // 在线，可以回复
            submitAnswer();
        } else if (result instanceof VcodeResponse) {
            progressDialog.dismiss();
            VcodeResponse response = (VcodeResponse) result;
            // 0 clears the form and reloads from page 1, 1 opens login, 5 opens the verification
            // view, and anything else shows the server message or a default toast.
            switch (response.getErrorCode()) {
                case 0:
                    ToastUtil.show(context, "发送成功");
                    clearAnswer();
                    onRefresh();
                    break;
                case 1:
                    ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
                    break;
                case 5:
                    // 去验证码页，验证后由它再回复一次
                    TiebaPostData vcodeData = new TiebaPostData();
                    vcodeData.setVcodePicUrl(response.getVcodePicUrl());
                    vcodeData.setVcodeMd5(response.getVcodeMd5());
                    vcodeData.setVcodeType(String.valueOf(response.getVcodeType()));
                    vcodeData.setViewType(page);
                    vcodeData.setThreadId(threadId);
                    // The same text and picture are handed over so that the verification view can
                    // send the same reply again.
                    vcodeData.setContent(answerEdit.getText().toString().trim());
                    vcodeData.setPicturePath(picturePath);
                    ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTiebaVcodeView, vcodeData, hashCode());
                    break;
                default:
                    if (response.getErrorMessage() != null && !response.getErrorMessage().equals(""))
                        ToastUtil.show(context, response.getErrorMessage());
                    else
                        ToastUtil.showRes("yx_tieba_reply_failed");
                    break;
            }
        } else if (result instanceof CropProfileRequest) {
            String path = ((CropProfileRequest) result).getPicturePath();
            // A null path, or a file of zero length (which File.length also reports for a missing
            // file), shows a picture error instead.
            if (path == null || new File(path).length() == 0)
                ToastUtil.showRes("yx_picture_error");
            else
                loadPicture(path);
        }
    }

    @Override
    public void handleError(EventType eventType, int errCode)
    {
        // Only page loads, replies and login checks are handled; other events are ignored.
        switch (eventType) {
            case ET_GetTiebaDetailView:
                super.handleError(eventType, errCode);
                listView.stopRefresh();
                listView.stopLoadMore();
                viewWrapper.hideLoading();
                // The error screen replaces the list only when no posts are shown. pageNum then
                // steps back: if loading page 3 fails it returns to 2, so the next load-more asks
                // for 3 again. A failed page 1 stays at 1.
                if (posts.isEmpty())
                    viewWrapper.showError();
                // 取失败的那一页下次加载更多时再取
                if (pageNum > 1)
                    pageNum--;
                break;
            // Both events run while the dialog is showing, so it is dismissed before the shared
            // error handling.
            case ET_TiebaDetailView_Answer:
            case ET_Get_LoginState:
                // 网络错误提示，2009 去重新登录
                progressDialog.dismiss();
                super.handleError(eventType, errCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // Page 1 makes handleResult replace the list instead of appending to it.
        pageNum = 1;
        requestPosts();
    }

    @Override
    public void onLoadMore()
    {
        // Advanced before the request; handleError steps it back if that page fails.
        pageNum++;
        requestPosts();
    }

    @Override
    public void onClick(View v)
    {
        // During a fast double tap, every button, including back, ignores the second tap.
        if (AppConfig.isFastDoubleClick())
            return;

        if (v == backButton) {
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
        } else if (v == answerButton) {
            // 依次检查：登录、用户名、网络、内容
            if (!BDAccountManager.getInstance().isLogin()) {
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
            } else if (AppConfig.getPrefs(UnrayoConfig.activity).getString("username", "").equals("")) {
                ViewNavigator.getInstance().showView(ViewType.VT_FillUname, null);
            } else if (!NetworkTypeProvider.isNetworkAvailable(context)) {
                ToastUtil.showRes("yx_net_error");
            } else if (answerEdit.getText().toString().trim().equals("")) {
                ToastUtil.showRes("yx_tieba_input_content");
            } else {
                // 回复之前先查在线状态
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_Get_LoginState, null, hashCode());
                progressDialog.show();
            }
        } else if (v == switchButton) {
            picWindow.setVisibility(picWindow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == albumButton) {
            fetchPicture(1);
        } else if (v == cameraButton) {
            fetchPicture(0);
        } else if (v == picDelete) {
            // The picture item is hidden but kept, so the next picture reuses it.
            picturePath = null;
            picItem.setVisibility(View.GONE);
        }
    }

    private void requestPosts()
    {
        // Always asks for the page in pageNum, PAGE_SIZE posts, in forward order.
        TiebaDetailParams params = new TiebaDetailParams();
        params.setThreadId(threadId);
        params.setReplyId("0");
        params.setLoadDetail(Boolean.valueOf(true));
        params.setLoadReplies(Boolean.valueOf(true));
        params.setReverseOrder(Boolean.valueOf(false));
        params.setPage(pageNum);
        params.setPageSize(PAGE_SIZE);
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_GetTiebaDetailView, params, hashCode());
    }

    private void submitAnswer()
    {
        AnswerParams params = new AnswerParams();
        params.setContent(answerEdit.getText().toString().trim());
        // picturePath may be null, in which case the reply is text only.
        params.setImagePath(picturePath);
        params.setThreadId(threadId);
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_TiebaDetailView_Answer, params, hashCode());
    }

    /**
     * mode 1 从相册选，0 拍照；结果以 ET_GetTiebaDetailPic 回到本页。
     */
    private void fetchPicture(int mode)
    {
        Intent pictureIntent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
        pictureIntent.putExtra("intent_key_fetch_pic_mode", mode);
        pictureIntent.putExtra("intent_key_view_type", ViewType.VT_TiebaDetailView);
        // The card's hashCode goes along so that the chosen picture can be returned to this card.
        pictureIntent.putExtra("intent_key_viewid", hashCode());
        UnrayoConfig.activity.startActivity(pictureIntent);
    }

    /**
     * 按图片窗口的大小缩小后显示在图片项里。
     */
    private void loadPicture(String path)
    {
        // A missing file is ignored without a toast.
        if (!new File(path).exists())
            return;
        // The picture item is inflated and added to the window once; later pictures replace its
        // image.
        if (picItem == null) {
            picItem = inflater.inflate(ResourceUtil.getLayoutId(context, "yx_tieba_detail_pic_item"), null);
            picImage = (ImageView) picItem.findViewById(getViewId(context, "yx_pic_bg"));
            picDelete = (TextView) picItem.findViewById(getViewId(context, "yx_pic_del"));
            picDelete.setOnClickListener(this);
            picWindow.addView(picItem);
        }
        picturePath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size. The second pass, below, decodes at the sample
        // size worked out against picImage's measured size; for example, a sample size of 4 turns
        // a 4000×3000 file into a 1000×750 bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // measure(0, 0) measures with no limits, so the size is what the view asks for by itself.
        picImage.measure(0, 0);
        options.inSampleSize = BitmapSaver.calculateInSampleSize(options, picImage.getMeasuredWidth(), picImage.getMeasuredHeight());
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        picImage.setImageBitmap(bm);
        picItem.setVisibility(View.VISIBLE);
        picWindow.setVisibility(View.VISIBLE);
    }

    private void clearAnswer()
    {
        // Called after a reply succeeds and when returning from the verification view.
        answerEdit.setText("");
        picturePath = null;
        if (picItem != null)
            picItem.setVisibility(View.GONE);
        picWindow.setVisibility(View.GONE);
    }

    private void initProgressDialog()
    {
        // Not cancelable, so only the code paths in handleResult and handleError close it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在发送中。。。。");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 收起刷新和加载更多；time 是秒，没有时显示“刚刚”。
     */
    private void showUpdateTime(String time)
    {
        // Both are stopped because this one method ends both a refresh and a load-more.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (time != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The seconds are multiplied by 1000 because Date takes milliseconds.
            listView.setRefreshTime(formatter.format(new Date(1000 * Long.parseLong(time))));
        } else {
            listView.setRefreshTime("刚刚");
        }
    }
}
