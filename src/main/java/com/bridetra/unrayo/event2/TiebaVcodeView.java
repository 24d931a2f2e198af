/*
 * Shows a captcha for a pending post or reply and submits that post or reply with the captcha
 * answer. A vcode type of "4" uses a captcha web page in a WebView that talks to Java through the
 * VcodeJsBridge object. Any other type shows the image in a small WebView with a text field.
 * Sends, login-state checks and captcha refreshes go out as ViewNavigator events, and their
 * outcomes come back through handleResult and handleError. Callbacks from the bridge are posted to
 * uiHandler as messages 1 to 4 instead of touching views directly, and init must run before any
 * click or result arrives.
 */
package com.bridetra.unrayo.event2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.baidu.tiebasdk.TiebaSDK;
import com.baidu.tiebasdk.view.BaseWebView;
import com.baidu.tiebasdk.write.VcodeJsInterface;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.data.PostData;
import com.bridetra.unrayo.event2.login.AnswerParams;
import com.bridetra.unrayo.event2.login.TiebaPostData;
import com.bridetra.unrayo.event2.login.TiebaVcodeRefreshRequest;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.LoginStateResponse;
import com.bridetra.unrayo.response.VcodeInfo;
import com.bridetra.unrayo.response.VcodeResponse;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;

public class TiebaVcodeView extends BaseCard implements View.OnClickListener
{

    private Context                 context;

    private TiebaPostData vcodeData;

    private ProgressBar             webProgress                 = null;

    private ProgressBar             changeProgress              = null;

    private TextView                failView;

    private LayoutInflater          inflater;

    private LinearLayout            loadingLayout               = null;

    private String                  vcodeImageUrl;

    private RelativeLayout        leftBar;

    private TextView              rightButton;

    private ProgressDialog          progressDialog;
    /**
     * Set only by initWebView, so it stays null in text-input mode, and every use checks for null
     * first.
     */
    private BaseWebView             vcodeWebView                = null;

    /**
     * Name of a JavaScript function given by the page through jsChangeVcode or
     * jsSetVcodeInputResult. It is run as "javascript:name()" after a refresh brings a new image
     * URL.
     */
    private String                  changeCallback              = null;

    /**
     * Set by jsSetLoadVcodeFinished. The send button runs it so the page checks the user's answer
     * and reports back through jsSetVcodeInputResult.
     */
    private String                  loadCallback                = null;

    /**
     * Answer reported by the page. submitPost and submitDetailAnswer use it only when useInput is
     * false.
     */
    private String                  vcodeAnswer                 = null;

    /**
     * Starts as the md5 from the initial data. It is replaced by every refresh result that has an
     * image URL and by error results 6 and 3150002, and it is sent as vcodeMd5.
     */
    private String vcodeToken;

    private String                  threadId;

    private String                  forumId;

    private String                  forumName;

    /**
     * The string "4" selects the web-page captcha. The current value goes into every refresh
     * request.
     */
    private String                  vcodeMode;
    /**
     * Chooses which submit method runs. Any value other than VT_PostTiebaView or
     * VT_TiebaDetailView submits nothing.
     */
    private ViewType returnViewType;

    /**
     * Written only by the page through jsSetLoadVcodeFinished. It gates invokeLoadCallback, the
     * retry on failView and whether onPageFinished shows failView.
     */
    private boolean                 vcodeLoaded                 = false;
    // 验证码处理机
    private Handler                 uiHandler                   = null;
    private Button changeButton;
    // 以输入方式显示
    private LinearLayout            verifyLayout;
    private EditText                verifyInput;
    private WebView                 verifyImage;

    private boolean                 inputShown                  = false;
    /**
     * Decides where the answer comes from: false means the page answer in vcodeAnswer, true means
     * the text in verifyInput.
     */
    private boolean 				useInput	                = false;

    /**
     * When data is given it must be a TiebaPostData whose getVcodeType() is not null, since
     * vcodeMode.equals is called on it directly.
     */
    public void init(Object data)
    {
        // Used as the source view for every handleEvent call this card makes.
        page = ViewType.VT_TiebaVcodeView;

        inflater = UnrayoConfig.activity.getLayoutInflater();

        titleView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_tieba_vcode_title"), null);

        bodyView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_tieba_vcode_content"),
                null);

        context = bodyView.getContext();

        verifyLayout = (LinearLayout) bodyView.findViewById(getResId(context, "yx_pic_verifycode"));
        verifyInput = (EditText) bodyView.findViewById(getResId(context,
                "yx_pic_verifycode_edittext"));
        verifyImage = (WebView) bodyView.findViewById(getResId(context, "yx_pic_verifycodeImg"));

        changeButton = (Button) bodyView.findViewById(getResId(context, "yx_pic_change_verifycode"));
        changeButton.setOnClickListener(this);

        leftBar = (RelativeLayout) titleView.findViewById(getResId(context, "yx_tieba_vcode_left"));
        leftBar.setOnClickListener(this);

        rightButton = (TextView) titleView.findViewById(getResId(context, "yx_tieba_vcode_right"));
        rightButton.setOnClickListener(this);

        // Binds to the looper of the thread calling init. Bridge methods are not called on that
        // thread, so they post the message codes handled here.
        uiHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                // 刷新验证码
                case 1:
                    // Message 1 comes from jsChangeVcode after the page asks for a new captcha.
                    refreshVcode();
                    break;
                // 提示完成输入
                case 2:
                    // Message 2 comes from jsSetVcodeInputResult when the page reports an
                    // unfinished or wrong input.
                    ToastUtil.show("yx_tieba_finish_input_vcode");
                    break;


                // 返回上一页面
                case 3:
                    ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, this.hashCode());

                    break;

                // 提交
                case 4:
                    // Message 4 comes from jsSetVcodeInputResult after the page accepted an
                    // answer, so the answer in vcodeAnswer is submitted.
                    if (returnViewType == ViewType.VT_PostTiebaView)
                    {
                        submitPost();
                    }
                    else if (returnViewType == ViewType.VT_TiebaDetailView)
                    {
                        submitDetailAnswer();
                    }
                    break;
                default:
                    break;
                }
            }
        };

        // Must come before any result or click, since handleResult, handleError and the send
        // button use progressDialog without a null check.
        createProgressDialog();

        // Runs before the data is read because the web path below shows webProgress and relies on
        // failView's retry listener.
        initViews(bodyView);

        if (data != null)
        {
            vcodeData = (TiebaPostData) data;

            vcodeImageUrl = vcodeData.getVcodePicUrl();
            vcodeToken = vcodeData.getVcodeMd5();
            threadId = vcodeData.getThreadId();
            forumId = vcodeData.getForumId();
            forumName = vcodeData.getForumName();
            vcodeMode = vcodeData.getVcodeType();
            returnViewType = vcodeData.getViewType();


            // For example, type "4" hides the input row and loads the captcha page, while "1"
            // shows the input row and loads the image URL into verifyImage.
            if (vcodeMode.equals("4")){
                verifyLayout.setVisibility(View.GONE);
                useInput = false;
                // Returns false only when finding or setting up the WebView threw.
                if (initWebView(bodyView))
                {
                    webProgress.setVisibility(View.VISIBLE);
                    loadVcodeUrl();
                }
                else{
                    ToastUtil.show("yx_tieba_vcode_failed");
                }
            }else {
                verifyLayout.setVisibility(View.VISIBLE);
                useInput = true;
                inputShown = true;
                if (vcodeWebView != null)
                {
                    vcodeWebView.setVisibility(View.GONE);
                }
                verifyImage.loadUrl(vcodeImageUrl);
            }


        }



    }

    /**
     * Results may come from a send or a captcha refresh. The dialog is dismissed for send results,
     * refresh results and a null result.
     */
    @Override
    public void handleResult(EventType eventType, Object result) {
        // Three result types are handled: VcodeResponse for sends, VcodeInfo for refreshes and
        // LoginStateResponse for the login check. Any other non-null type is ignored without
        // dismissing the dialog.
        if (result != null) {
            if (result instanceof VcodeResponse) {
                progressDialog.dismiss();

                VcodeResponse response = (VcodeResponse)result;

                // Codes 0, 5, 6 and 3150002 have their own handling, and every other code only
                // shows a toast.
                switch (response.getErrorCode()) {
                    case 0://成功发贴
                        ToastUtil.show(context,"发送成功");
                        // Success leads to the main view after a post, or back to the previous
                        // view after an answer with AppConfig.answerSubmitted set. Other event
                        // types only get the toast.
                        if (eventType == EventType.ET_Post_Tieba) {
                            EventRegistry.notifyVoid();
                            ViewNavigator.getInstance().showView(ViewType.VT_TiebaMainView,null);
                        }
                        else if (eventType == EventType.ET_TiebaDetailView_Answer) {
                            AppConfig.answerSubmitted = true;
                            ViewNavigator.getInstance().handleEvent(this.page, EventType.ET_BackToLastView,null,this.hashCode());
                        }
                        break;
                    case 5:
                        ToastUtil.show(context, response.getErrorMessage());
                        // Code 5 refreshes with the current token and type unchanged.
                        refreshVcode();
                        break;
                    case 6:

                        ToastUtil.show(context, response.getErrorMessage());

                        // Code 6 adopts the token and type from the response before refreshing, so
                        // the refresh request asks for the new type.
                        vcodeToken = response.getVcodeMd5();
                        vcodeMode = String.valueOf(response.getVcodeType());

                        refreshVcode();
                        break;
                    case 3150002:
                    {
                        ToastUtil.show(context, response.getErrorMessage());
                        // Handled the same way as code 6.
                        vcodeToken = response.getVcodeMd5();
                        vcodeMode = String.valueOf(response.getVcodeType());

                        refreshVcode();
                    }
                    break;
                    default:
                        // Falls back to a fixed failure text when the server message is null or
                        // empty.
                        if (response.getErrorMessage() != null && !response.getErrorMessage().equals(""))
                        {
                            ToastUtil.show(context, response.getErrorMessage());
                        }
                        else
                        {
                            ToastUtil.show(context, "发送失败");
                        }
                        break;
                }

            }

            if (result instanceof VcodeInfo)
            {
                if( progressDialog != null ){
                    progressDialog.dismiss();
                }

                VcodeInfo vcodeInfo = (VcodeInfo) result;

                // Hides the spinner shown by refreshVcode, even when no image URL came back.
                changeProgress.setVisibility(View.GONE);

                // A null URL keeps the previous image, token and type.
                if (vcodeInfo.getVcodePicUrl() != null)
                {
                    vcodeImageUrl = vcodeInfo.getVcodePicUrl();
                    vcodeToken = vcodeInfo.getVcodeMd5();
                    vcodeMode = vcodeInfo.getVcodeType();
                    // A new type other than "4" switches the card into text-input mode and hides
                    // the web page.
                    if (!vcodeInfo.getVcodeType().equals("4")){
                        verifyLayout.setVisibility(View.VISIBLE);
                        useInput = true;
                        inputShown = true;
                        if (vcodeWebView != null)
                        {
                            vcodeWebView.setVisibility(View.GONE);
                        }
                    }
                    // In web mode, the page's change callback is run so it can fetch the new URL
                    // through jsGetVcodeImageUrl.
                    if( !useInput ){
                        invokeChangeCallback();
                    }else{
                        verifyImage.loadUrl(vcodeImageUrl);
                    }

                }
            }

            // Reached after the send button's ET_Get_LoginState request in input mode. The dialog
            // stays visible until the send result dismisses it.
            if (result instanceof LoginStateResponse){
                if (returnViewType == ViewType.VT_PostTiebaView)
                {
                    submitPost();
                }
                else if (returnViewType == ViewType.VT_TiebaDetailView)
                {
                    submitDetailAnswer();
                }
            }
        }else{
            // A null result of any kind closes the dialog and shows a generic data error.
            progressDialog.dismiss();
            ToastUtil.show("yx_tieba_data_error");
        }


    }

    @Override
    public void bindData(Object data)
    {

    }

    @Override
    public void onRemoved() {

    }

    @Override
    public void onClick(View v)
    {
        // Every click is ignored while AppConfig.isBusy() is true.
        if (!AppConfig.isBusy()) {
            if (leftBar == v) {
                ViewNavigator.getInstance().handleEvent(this.page, EventType.ET_BackToLastView, null, this.hashCode());
            }
            else if (rightButton == v)//发送
            {
                // The send button checks login, then a non-empty stored username, then network,
                // and submits only if all three pass.
                if( !BDAccountManager.getInstance().isLogin()){
                    ViewNavigator.getInstance().handleEvent(this.page, EventType.ET_ToLoginView, null, this.hashCode());
                }else{
                    String username = AppConfig.getPrefs(UnrayoConfig.activity).getString("username", "");
                    if (username.equals("")){
                        ViewNavigator.getInstance().showView(ViewType.VT_FillUname, null);
                    }else{
                        if( !NetworkTypeProvider.isNetworkAvailable(context) ){
                            ToastUtil.show("yx_net_error");
                        }else{
                            // In web mode, the page is asked to check the answer and submission
                            // waits for message 4. In input mode, the login state is queried first
                            // and submission happens in handleResult.
                            if( !useInput ){
                                invokeLoadCallback();
                            }else{
                                ViewNavigator.getInstance().handleEvent(this.page, EventType.ET_Get_LoginState, null, this.hashCode());
                                progressDialog.show();
                            }
                        }
                    }
                }

            }
            else if (changeButton == v)
            {
                refreshVcode();
            }
        }
    }

    private void initViews(View bodyView)
    {
        // Looks up these ids through TiebaSDK.getResIdByName, not getResId.
        webProgress = (ProgressBar) bodyView.findViewById(TiebaSDK.getResIdByName(context, "load_webview_progress"));
        changeProgress = (ProgressBar) bodyView.findViewById(TiebaSDK.getResIdByName(context,
                "change_vcode_progress"));
        failView = (TextView) bodyView.findViewById(TiebaSDK.getResIdByName(context, "webview_fail_view"));

        // 加载失败重新加载
        failView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only while the page has not reported a loaded captcha.
                if (!vcodeLoaded) {
                    webProgress.setVisibility(View.VISIBLE);
                    // Stops any load still running before the page is requested again.
                    stopWebLoading();
                    loadVcodeUrl();
                }

            }
        });
    }

    private void submitDetailAnswer()
    {
        AnswerParams answerParams = new AnswerParams();
        // Content is always set, but the request is built and sent only when both
        // UnrayoConfig.extraInfo and UnrayoConfig.sdkPackage are non-null.
        answerParams.setContent(vcodeData.getContent());
        if ((UnrayoConfig.extraInfo != null) && (UnrayoConfig.sdkPackage != null)) {
            answerParams.setForumId(vcodeData.getForumId());//forumId
            answerParams.setThreadId(vcodeData.getThreadId());//threadId
            // Uses the current token, which refreshes may have replaced, while the type below
            // comes from the original data.
            answerParams.setVcodeMd5(vcodeToken);//vcodeMd5
            answerParams.setVcodeType(vcodeData.getVcodeType());//type
            answerParams.setImagePath(vcodeData.getPicturePath());
            answerParams.setForumName(vcodeData.getForumName());//forumName
            if (!useInput){
                answerParams.setVcode(vcodeAnswer);
            }else{
                answerParams.setVcode(verifyInput.getText().toString().trim());
            }
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_TiebaDetailView_Answer, answerParams, this.hashCode());
        }
    }

    private void submitPost()
    {
        PostData postParams = new PostData();

        postParams.setTitle(vcodeData.getTitle());
        // Same pattern as submitDetailAnswer, adding a title and sending ET_Post_Tieba.
        postParams.setContent(vcodeData.getContent());

        if ((UnrayoConfig.extraInfo != null) && (UnrayoConfig.sdkPackage != null))
        {
            postParams.setForumId(vcodeData.getForumId());//forumId
            postParams.setThreadId(vcodeData.getThreadId());//threadId
            postParams.setVcodeMd5(vcodeToken);//vcodeMd5
            postParams.setVcodeType(vcodeData.getVcodeType());//type
            postParams.setPicturePath(vcodeData.getPicturePath());

            if (!useInput){
                postParams.setVcode(vcodeAnswer);
            }else{
                postParams.setVcode(verifyInput.getText().toString().trim());
            }
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_Post_Tieba, postParams, this.hashCode());
        }
    }

    private void invokeLoadCallback()
    {

        // Does nothing until the page has reported it is loaded and given a callback name. With
        // callback "check", for example, this loads "javascript:check()".
        if (vcodeWebView != null && vcodeLoaded && loadCallback != null && loadCallback.length() > 0)
        {
            vcodeWebView.loadUrl("javascript:" + loadCallback + "()");
        }
    }

    private void stopWebLoading()
    {
        if (vcodeWebView != null) {
            vcodeWebView.stopLoading();
        }
    }

    /**
     * 加载验证码网页
     */
    private void loadVcodeUrl()
    {
        if (vcodeWebView != null) {
            // A no-op when the WebView was never set up.
            vcodeWebView.loadUrl(TiebaSDK.getNineVcodeUrl());
        }
    }

    public void createProgressDialog()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在发送中。。。。");
        progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        // Not cancelable, so the dialog closes only through the dismiss calls in handleResult and
        // handleError.
        progressDialog.setCancelable(false);

    }

    /*
     *
     * 刷新验证码
     */
    private void refreshVcode()
    {

        // Shown until a VcodeInfo result hides it.
        changeProgress.setVisibility(View.VISIBLE);
        TiebaVcodeRefreshRequest refreshRequest = new TiebaVcodeRefreshRequest();
        refreshRequest.setThreadId(threadId);
        refreshRequest.setForumId(forumId);
        refreshRequest.setForumName(forumName);
        refreshRequest.setVcodeType(vcodeMode);
        // The answer comes back to handleResult as a VcodeInfo.
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_TiebaVcodeRefreshView, refreshRequest, this.hashCode());
    }

    private void invokeChangeCallback()
    {
        // Unlike invokeLoadCallback, this does not wait for vcodeLoaded.
        if (vcodeWebView != null && changeCallback != null && changeCallback.length() > 0)
        {
            vcodeWebView.loadUrl("javascript:" + changeCallback + "()");
        }

    }

    @Override
    public void handleError(EventType eventType, int errorNum)
    {
        // The dialog is dismissed for every error, but only ET_Get_LoginState gets further
        // handling.
        progressDialog.dismiss();
        switch (eventType) {
            case ET_Get_LoginState:
                // Codes 1000, 504 and 901 show a network error, 2009 opens the login view, and any
                // other code is silent.
                if( errorNum == 1000 || errorNum == 504 || errorNum == 901 ){
                    ToastUtil.show("yx_net_error");
                }
                if (errorNum == 2009){
                    ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, this.hashCode());
                }
                break;
        }
    }

    /*
     * 初始化验证码网页
     */
    @SuppressLint("SetJavaScriptEnabled")
    private boolean initWebView(View bodyView)
    {
        boolean ready = false;
        // Only the first call sets up the WebView; later calls return true without changing it.
        if (vcodeWebView == null)
        {

            try
            {

                vcodeWebView = (BaseWebView) bodyView.findViewById(TiebaSDK.getResIdByName(context,
                        "new_vcode_webview"));

                vcodeWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
                vcodeWebView.setHorizontalScrollbarOverlay(false);

                vcodeWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // JavaScript must be on for the page to reach the bridge.
                vcodeWebView.getSettings().setJavaScriptEnabled(true);

                vcodeWebView.setVisibility(View.VISIBLE);
                // The page reaches the bridge through the global name VcodeJsInterface.
                vcodeWebView.addJavascriptInterface(new VcodeJsBridge(), "VcodeJsInterface");
                vcodeWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        webProgress.setVisibility(View.GONE);

                        // Relies on the page calling jsSetLoadVcodeFinished before loading ends.
                        // Otherwise failView is shown and can be tapped to retry.
                        if (!vcodeLoaded)
                        {
                            failView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            failView.setVisibility(View.GONE);
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                        // Only defers to the default handling, so load errors show up through
                        // onPageFinished and vcodeLoaded.
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        return;
                    }

                });

                ready = true;
            }
            catch (Exception e)
            {
                ready = false;
            }


        }else{
            ready = true;
        }

        return ready;

    }

    /**
     * Called by the captcha page, not on the UI thread. Setters only store fields, and anything
     * that touches views goes through uiHandler.
     */
    final class VcodeJsBridge implements VcodeJsInterface
    {
        /**
         * js获取验证码图片地址
         */
        @Override
        @JavascriptInterface
        public String jsGetVcodeImageUrl()
        {
            return vcodeImageUrl;
        }

        /**
         * js告知java验证码网页加载结束
         */
        @Override
        @JavascriptInterface
        public void jsSetLoadVcodeFinished(boolean vcodeLoad, String callback)
        {
            // Stored for invokeLoadCallback and for the check in onPageFinished.
            vcodeLoaded = vcodeLoad;
            loadCallback = callback;
        }

        /**
         * js告知java验证码的输入结果，并提示java去作相应动作
         */
        @Override
        @JavascriptInterface
        public void jsSetVcodeInputResult(boolean success, String answer, String callback)
        {
            // Failure posts message 2. Success posts message 4 only when both answer and callback
            // are non-empty; otherwise the call is ignored.
            if (!success)
            {
                if (uiHandler != null)
                {
                    // Removing the pending message first means repeated calls leave at most one
                    // message 2 queued.
                    uiHandler.removeMessages(2);
                    uiHandler.sendMessage(uiHandler.obtainMessage(2));
                }
            }

            else if (answer != null && answer.length() > 0 && callback != null && callback.length() > 0)
            {
                vcodeAnswer = answer;
                changeCallback = callback;
                if (uiHandler != null)
                {
                    uiHandler.removeMessages(4);
                    uiHandler.sendMessage(uiHandler.obtainMessage(4));
                }
            }
        }

        /**
         * 取消验证码回复操作
         */
        @Override
        @JavascriptInterface
        public void jsCancelVcode()
        {
            if (uiHandler != null)
            {
                uiHandler.removeMessages(3);
                uiHandler.sendMessage(uiHandler.obtainMessage(3));
            }
        }

        /**
         * 点击js更换验证码
         */
        @Override
        @JavascriptInterface
        public void jsChangeVcode(String callback)
        {
            // An empty or null callback is ignored, so no refresh starts.
            if (callback != null && callback.length() > 0)
            {
                changeCallback = callback;
                // 需要更换验证码
                if (uiHandler != null) {
                    uiHandler.removeMessages(1);
                    uiHandler.sendMessage(uiHandler.obtainMessage(1));
                }

            }
        }


        @Override
        @JavascriptInterface
        public String jsGetSkinType()
        {
            // The skin type returned to the page is always "0".
            return String.valueOf(0);
        }
    }

}
