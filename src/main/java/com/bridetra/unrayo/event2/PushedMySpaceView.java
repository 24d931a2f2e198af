/*
 * Works in two stages: showView builds the title bar, account texts and message hint, then
 * requests user info. handleResult stores the answer and, while avatar is null, initSubViews wires
 * the avatar, nickname editor, entries and game grid. Later events drive the rename (editor
 * action, answer, setNicknameEditing), the avatar popup (preview a bundled image or fetch a photo,
 * upload, success or failure answer) and bindData's rebuild when AppConfig.needRefresh is set. The
 * uploading flag and profileUrl are shared by the popup, its dismiss handler and the upload
 * answers.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.f.callbacks.IntEvents;
import com.bridetra.unrayo.response.AcceptTimeResponse;
import com.bridetra.unrayo.response.UserInfoResponse;
import com.bridetra.unrayo.response.model.GameInfo;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.ModifyNicknameRequest;
import com.bridetra.unrayo.event2.login.UserTopicListArgs;
import com.bridetra.unrayo.event2.login.ProfileUploadResult;
import com.bridetra.unrayo.tools.BitmapSaver;
import com.bridetra.unrayo.tools.DeviceInfo;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ConstantsHolder;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.NicknameFilter;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Card for the user's own space: a title bar with back and message entries, the avatar, an
 * editable nickname, the account-binding prompt and a grid of games in play. Only the title and
 * the loading wrapper exist at first; the rest is wired in initSubViews once user info arrives.
 */
public class PushedMySpaceView extends BaseCard implements View.OnClickListener{
    Logger log = Logger.getLogger(PushedMySpaceView.class.getName());
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private UnrayoViewWrapper viewWrapper;
    private WebImageView avatar;
    /**
     * The default avatar drawable, set in initSubViews; the failure and dismiss handlers fall back
     * to it when no uploaded URL is stored.
     */
    private int defaultProfileRes;
    private Context context;
    private PopupWindow popupWindow;
    private View popupView;
    private EditText nicknameEdit;
    private ImageButton editNicknameButton;
    private RelativeLayout friendLayout;
    private View.OnClickListener profileOptionListener;
    private String nickname;
    /**
     * False shows the photo and album buttons, true the cancel and confirm buttons after a
     * thumbnail is picked. showProfilePopup resets it to false on each opening.
     */
    private boolean defaultSelectMode = true;
    private ImageView defaultProfile1;
    private ImageView defaultProfile2;
    private ImageView defaultProfile3;
    private ImageView defaultProfile4;

    private LayoutInflater inflater;
    private String newNickname;
    /**
     * Nickname edit state: -1 before the first change, 1 read-only showing the stored nickname, 2
     * editing. Only mode 2 lets the keyboard's done action send a rename.
     */
    private int editMode = -1;
    private RelativeLayout topicLayout;
    private ImageView msgHintIcon;
    /**
     * The unread message count last seen, read from IntEvents.first and updated by
     * msgCountListener; any value above 0 shows the hint icon.
     */
    private int msgCount;
    private IntEvents.IntListener msgCountListener;
    private GridView recGrid;
    private RecGameAdapter gameAdapter;
    private List<GameInfo> recGames;
    private String profileUrl;
    private RelativeLayout toastLayout;
    private ImageView toastIcon;
    private ImageView toastClose;
    /**
     * Four bundled avatar drawables, indexed 0 to 3 by selectDefaultProfile and read by the
     * confirm button through selectedIndex.
     */
    private int[] defaultProfileIds;
    private TextView changeText;
    /**
     * The thumbnail last previewed; confirm decodes defaultProfileIds at this index.
     */
    private int selectedIndex;
    private TextView bindText;
    /**
     * Created in initSubViews, before the avatar gets its click listener, so it exists whenever
     * the popup that posts to it can be shown.
     */
    private Handler handler;
    private UserInfoResponse userInfo;
    /**
     * True from confirming a default avatar until the upload succeeds or fails. It blocks a second
     * upload, and stops the popup's dismiss handler from reverting the avatar preview.
     */
    private boolean uploading = false;
    private int cancelBtnBg;
    private int confirmBtnBg;
    private Button leftButton;
    private Button rightButton;
    private Button topicButton;
    /** The user-info request data this card was opened with; bindData sends it again. */
    private Object spaceData;

    /**
     * Builds the views and asks for user info, keyed by this card's hashCode. Loading stays
     * visible until handleResult or handleError answers.
     */
    public void showView(Object data) {
        // page is the view type every event from this card is sent under.
        page = ViewType.VT_MySpace;
        spaceData = data;
        inflater = UnrayoConfig.activity.getLayoutInflater();
        titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_myspace_title"), null);
        bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_myspace_content"), null);
        context = bodyView.getContext();
        viewWrapper = ((UnrayoViewWrapper)bodyView.findViewById(getViewId(context, "yx_view_wrapper")));
        
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_RequestGetUserInfo, data, hashCode());
        viewWrapper.showLoading();
        viewWrapper.hideError();
        
        titleLeft = (RelativeLayout) titleView.findViewById(getViewId(context, "yx_home_title_left"));
        titleLeft.setOnClickListener(this);
        
        titleRight = (RelativeLayout) titleView.findViewById(getViewId(context, "yx_home_title_right"));
        titleRight.setOnClickListener(this);

        changeText = (TextView) bodyView.findViewById(getViewId(context, "yx_my_space_change"));
        changeText.setOnClickListener(this);

        bindText = (TextView) bodyView.findViewById(getViewId(context, "yx_my_space_bind_text"));
        bindText.setOnClickListener(this);
        
        toastIcon = (ImageView) bodyView.findViewById(getViewId(context, "yx_my_space_toast"));
        toastIcon.setOnClickListener(this);

        toastLayout = (RelativeLayout) bodyView.findViewById(getViewId(context, "yx_my_spcace_toast_layout"));
        // 178 of 255 leaves the tip background about 70% opaque.
        toastLayout.getBackground().setAlpha(178);

        toastClose = (ImageView) bodyView.findViewById(getViewId(context, "yx_my_sapce_toast_close"));
        toastClose.setOnClickListener(this);

        // With binding disabled, every account control and the tip are hidden. When logged in but
        // prefs hold no "username" key, the bind and change texts keep their layout defaults.
        if (AppConfig.bindAccountEnabled) {
            if (!BDAccountManager.getInstance().isLogin()) {
                bindText.setEnabled(true);
                bindText.setClickable(true);
                bindText.setText("绑定百度账号");
                changeText.setVisibility(View.GONE);
                toastIcon.setVisibility(View.VISIBLE);
            }else {
                toastIcon.setVisibility(View.GONE);
                
                // The username key is read twice: contains decides whether the texts change at
                // all, and the empty string decides between the fill-in prompt and showing the
                // name.
                if (AppConfig.getUserPrefs(UnrayoConfig.activity).contains("username")) {
                    if (AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", "").equals("")) {
                        bindText.setEnabled(true);
                        bindText.setClickable(true);
                        changeText.setVisibility(View.VISIBLE);
                        bindText.setText("请完善用户名");
                    }else {
                        changeText.setVisibility(View.VISIBLE);
                        bindText.setEnabled(false);
                        bindText.setClickable(false);
                        bindText.setText(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", ""));
                    }                                 
                }
            }
        }else {
            changeText.setVisibility(View.GONE);
            bindText.setVisibility(View.GONE);
            toastIcon.setVisibility(View.GONE);

            toastLayout.setVisibility(View.GONE);
        }

        // Taps on empty body or title space reach onClick, which uses them to end nickname
        // editing.
        bodyView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        
        // Reverse order: thumbnail 1 maps to index 0, which is "yx_profile_refer_4_90x90", and
        // thumbnail 4 maps to "yx_profile_refer_1_90x90".
        defaultProfileIds = new int[]{
                getDrawableRes(context, "yx_profile_refer_4_90x90"),
                getDrawableRes(context, "yx_profile_refer_3_90x90"),
                getDrawableRes(context, "yx_profile_refer_2_90x90"),
                getDrawableRes(context, "yx_profile_refer_1_90x90")};
        
        msgHintIcon = (ImageView) titleView.findViewById(getViewId(context, "yx_home_title_icon_msg_hint"));
        // Seeds the hint from the current count. The listener below keeps it in step, and only
        // onFirst carries the message count.
        msgCount = IntEvents.first;
        if (msgCount <= 0) {
            msgHintIcon.setVisibility(View.GONE);
        } else {
            msgHintIcon.setVisibility(View.VISIBLE);
        }

        msgCountListener = new IntEvents.IntListener() {
            @Override
            public void onFirst(int first) {
                msgCount = first;
                if (msgCount <= 0) {
                    msgHintIcon.setVisibility(View.GONE);
                } else {
                    msgHintIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSecond(int second) {
            }

            @Override
            public void onThird(int third) {
            }

            @Override
            public void onFourth(int fourth) {
            }

        };
        
        // Stays registered until onRemoved removes it, so the hint follows count changes while the
        // card exists.
        EventRegistry.addIntListener(msgCountListener);

    }

    /**
     * Runs once per user-info result while avatar is null. It needs userInfo set, and
     * getProfileUrl and getNickname must not return null here.
     */
    private void initSubViews() {
        // Button backgrounds are looked up once here and reused each time the popup's buttons
        // switch mode.
        defaultProfileRes = getDrawableRes(context, "yx_profile_90x90");
        cancelBtnBg = getDrawableRes(context, "yx_set_profile_btn_cancel_selector");
        confirmBtnBg = getDrawableRes(context, "yx_set_profile_btn_confirm_selector");

        // Created on the thread that calls initSubViews, which is the thread handling the
        // user-info result; the posted popup dismissals and activity starts run there.
        handler = new Handler();
        
        avatar = (WebImageView) bodyView.findViewById(getViewId(context, "yx_my_space_profile"));
        avatar.setOnClickListener(this);
        profileUrl = userInfo.getProfileUrl();
        // An empty URL leaves the layout's default avatar.
        if (!profileUrl.equals("")) {
            avatar.setImageUrl(profileUrl, ImageLoadOptions.profileOptions);
        }
        
        // The field starts with the stored nickname; setNicknameEditing(1) writes that value back
        // each time editing ends.
        nicknameEdit = (EditText) bodyView.findViewById(getViewId(context, "yx_my_space_nickname"));
        nickname = userInfo.getNickname();
        nicknameEdit.setText(nickname);
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // Losing focus leaves edit mode, and mode 1 resets the text to the stored
                // nickname, so unsent edits are dropped.
                if(!hasFocus) {
                    log.debug("edittext失去焦点");
                    setNicknameEditing(1);
                }
            }
        });
        
        // LengthFilter already caps typing at 12 characters, so the upper length check below only
        // catches text set some other way.
        nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12), new NicknameFilter(UnrayoConfig.activity)});
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // Returning false in every branch leaves the editor's default handling of the
                // action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && editMode == 2) {
                    log.debug("修改昵称操作");
                    ModifyNicknameRequest request = new ModifyNicknameRequest();

                    // The text is checked before any request is built into the outgoing data, so a
                    // rejected name sends nothing.
                    String text = nicknameEdit.getText().toString();
                    // Checks run in order: unchanged, then empty, then 2 to 12 characters. Each
                    // failure returns to read-only without a request.
                    if (text.equals(nickname)) {
                        ToastUtil.show("yx_no_modify_nickname");
                        setNicknameEditing(1);
                        editNicknameButton.setClickable(true);
                        return false;
                    }
                    
                    if (text == null || "".equals(text)) {
                        ToastUtil.show("yx_nickname_null");
                        setNicknameEditing(1);
                        return false;
                    }
                    
                    // Example: "a" has 1 character and is rejected; "ab" passes and is sent.
                    if (text.length() < 2 || text.length() > 12) {
                        ToastUtil.show("yx_nickname_break_rule");
                        setNicknameEditing(1);
                        return false;
                    }
                    
                    request.setNickname(text);
                    // Held apart from nickname until the answer, because the rename can still
                    // fail.
                    newNickname = text;
                    ViewNavigator.getInstance().handleEvent(page, EventType.ET_MySpaceView_ModifyNickname, request, PushedMySpaceView.this.hashCode());
                    
                    // Both controls stay disabled until handleResult or handleError for the rename
                    // re-enables them.
                    editNicknameButton.setClickable(false);
                    nicknameEdit.setEnabled(false);
                }
                return false;
            }
        });
        
        // The editor listener above reads this field only when it runs, by which time it has been
        // set here.
        editNicknameButton = (ImageButton) bodyView.findViewById(getViewId(context, "yx_my_space_edit_nickname"));
        editNicknameButton.setOnClickListener(this);
        
        friendLayout = (RelativeLayout) bodyView.findViewById(getViewId(context, "yx_my_space_my_friend"));
        friendLayout.setOnClickListener(this);
        
        topicButton = (Button) bodyView.findViewById(getViewId(context, "yx_my_space_my_replid_topic"));
        topicButton.setOnClickListener(this);

        topicLayout = (RelativeLayout) bodyView.findViewById(getViewId(context, "yx_my_space_my_topic"));
        topicLayout.setOnClickListener(this);
       

        // recGames stays shared with RecGameAdapter, which reads it for counts, icons and taps.
        recGames = userInfo.getPlayingList();
        recGrid = (GridView) bodyView.findViewById(getViewId(context, "yx_rec_game_grid"));

        // The adapter is set only for a non-empty list, so getCount never runs against a null
        // list.
        if (recGames != null && recGames.size() > 0) {
            gameAdapter = new RecGameAdapter();
            recGrid.setAdapter(gameAdapter);
        }
    }

    @Override
    public void handleResult(EventType event, Object object) {
        switch (event) {
        case ET_RequestGetUserInfo: {
            if (object instanceof UserInfoResponse) {
                // Stored for initSubViews, which reads the avatar URL, nickname and games from it.
                userInfo = (UserInfoResponse) object;
                viewWrapper.hideLoading();
                viewWrapper.hideError();
                // The tip is shown once per install. The flag is written with commit before the
                // tip appears, so it is stored even if the view goes away.
                if (AppConfig.bindAccountEnabled && !AppConfig.getAppPrefs(context).contains("isfirstinstall")) {
                    AppConfig.getAppPrefs(context).edit().putBoolean("isfirstinstall", true).commit();
                    toastLayout.setVisibility(View.VISIBLE);
                }
                // avatar doubles as the "sub views built" marker. bindData nulls it so the next
                // user-info result rebuilds them.
                if (avatar == null) {
                    initSubViews();
                }
            }
            break;
        }
        case ET_UploadProfileSuccess: {
            if (object instanceof ProfileUploadResult) {
                ProfileUploadResult result = (ProfileUploadResult) object;
                String url = result.getUrl();
                // The result's URL must not be null, since equals is called on it; an empty URL
                // keeps the image currently shown.
                if (!url.equals("")) {
                    avatar.setImageUrl(url, null);
                }
                // Stored even when empty, so later dismissals and failures fall back to the
                // default image.
                this.profileUrl = url;
                uploading = false;
                // Tells bindData to mark the card for a rebuild next time.
                AppConfig.needRefresh = true;
            }
            break;
        }
        case ET_MySpaceView_ModifyNickname: {
            // Re-enabled whatever the answer. The nickname is stored only on code 0, and it must
            // be stored before setNicknameEditing(1), which writes the stored nickname back into
            // the field.
            editNicknameButton.setClickable(true);
            // An answer of another type, or a non-zero code, keeps the old nickname, and
            // setNicknameEditing(1) then puts it back in the field.
            if (object instanceof AcceptTimeResponse) {
                if (((AcceptTimeResponse) object).getErrorCode() == 0) {
                    this.nickname = newNickname;
                    nicknameEdit.setText(newNickname);
                    AppConfig.needRefresh = true;
                }
            }
            setNicknameEditing(1);
            break;
        }
        default: {
            break;
        }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Drops taps that come too close together, for every control on the card.
        if (AppConfig.isFastClick()) {
            return;
        }
        if (v == titleLeft) {
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
        } else if (v == avatar) {
            // Tapping the avatar while the popup is open dismisses it first. The dismiss handler
            // then reverts any preview, and the popup reopens in photo/album mode.
            if (popupWindow != null) {
                if (!popupWindow.isShowing()) {
                    showProfilePopup();
                } else {
                    popupWindow.dismiss();
                    showProfilePopup();
                }
            } else {
                showProfilePopup();
            }
        } else if (v == friendLayout) {
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMyFriendsView, null, hashCode());
        } else if (v == editNicknameButton) {
            log.debug("修改昵称");
            // Mode 2 makes the field editable and shows the keyboard; the done action then sends
            // the rename.
            setNicknameEditing(2);
        } else if (v == topicButton) {
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMyJoinedTopicListView, null, hashCode());
        } else if (v == bodyView || v == titleView) {
            // Tapping empty card space ends editing without sending.
            if (editMode == 2) {
                setNicknameEditing(1);
            }
        } else if (v == titleRight) {
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMsgListView, null, hashCode());
        } else if (v == topicLayout) {
            // The topic list is opened in MODE_MINE with this card's nickname and the last stored
            // avatar URL.
            UserTopicListArgs store = new UserTopicListArgs();
            Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
            // Without a session the store goes out with no user id.
            if (session != null) {
                store.setUserId(session.getUserId()); 
            }
            store.setMode(ConstantsHolder.ListMode.MODE_MINE);
            store.setNickname(nickname);
            store.setProfileUrl(profileUrl);
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_MyTopicListView, store, hashCode());
        } else if (v == changeText) {
            // The change text always goes to login, whatever the account state.
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
        } else if (v == bindText) {
            // When logged in with a filled username, this text does nothing. A tap only opens
            // login, or the fill-username view when the stored username is empty.
            if (!BDAccountManager.getInstance().isLogin()) {
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
            }else {
                if (AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", "").equals("")) {
                    ViewNavigator.getInstance().showView(ViewType.VT_FillUname, null);
                }
            }
        } else if (v == toastIcon) {
            toastLayout.setVisibility(View.VISIBLE);
        } else if (v == toastClose) {
            toastLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1: read-only, with the text reset to the stored nickname. Mode 2: editable, caret at
     * the end and the soft keyboard shown. Other values are ignored.
     */
    private void setNicknameEditing(int mode) {
        switch (mode) {
        case 1: {
            // The field is disabled here, so it cannot be typed in until mode 2 enables it again.
            nicknameEdit.setEnabled(false);
            nicknameEdit.setBackgroundResource(getDrawableRes(context, "yx_space_bg_nickname"));
            nicknameEdit.setText(nickname);
            editMode = 1;
            break;
        }
        case 2:
            nicknameEdit.setEnabled(true);
            nicknameEdit.requestFocus();
            // The caret goes after the last character: a 5-character nickname puts the selection
            // at 5.
            nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
            nicknameEdit.setBackgroundResource(getDrawableRes(context, "yx_edit_nickname_edit"));
            // The keyboard is asked for on the field's own context, right after the field has
            // taken focus.
            InputMethodManager inputManager = (InputMethodManager) nicknameEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(nicknameEdit, 0);
            editMode = 2;
            break;
        default:
            break;
        }
    }

    @Override
    public void handleError(EventType event, int errorCode) {
        // The base card's handling runs first for every event; the cases below only add this
        // card's messages and state.
        super.handleError(event, errorCode);
        switch (event) {
        case ET_UploadProfileFailed: {
            // Cleared before the messages, so a new default avatar can be confirmed right away.
            uploading = false;
            // Code 901 gets the network-error message and any other code the generic upload
            // failure. Either way the avatar goes back to the last uploaded URL or the default
            // image.
            if (errorCode == 901) {
                ToastUtil.show("yx_net_error");
            }else {
                ToastUtil.show("yx_profile_uploading_failed");                        
            }
            if (profileUrl != null && !profileUrl.equals("")) {
                avatar.reloadImageUrl(profileUrl, ImageLoadOptions.profileOptions);
            } else {
                avatar.setImageResource(defaultProfileRes);   
            }
            break;
        }
        case ET_MySpaceView_ModifyNickname: {
            // Back to read-only with the stored nickname, so the rejected text disappears from the
            // field.
            setNicknameEditing(1);
            editNicknameButton.setClickable(true);
            // 2007 maps to the duplicate message, 2008 to the sensitive-word message, and anything
            // else to the network error.
            if (errorCode == 2007) {
                ToastUtil.show("yx_nickname_duplicate");
            } else if (errorCode == 2008) {
                ToastUtil.show("yx_nickname_sensitive");
            } else {    
                ToastUtil.show("yx_net_error");         
            }
            break;
        }
        case ET_RequestGetUserInfo: {
            // Only these codes switch to the error view. Other failures leave the loading state
            // showing.
            if (errorCode == 1000 || errorCode == 504 
                    || errorCode == 901) {
                viewWrapper.showError();
                viewWrapper.hideLoading();
            }
        }
        default: {
            break;
        }
        }
    }
    
    /**
     * Dismisses 100 ms later on the card's handler, and only while the popup is showing.
     */
    private void dismissPopupDelayed() {
        // Without a showing popup nothing is posted, so calling this twice in one tap does not
        // close a later opening.
        if (popupWindow != null && popupWindow.isShowing()) {
            handler.postDelayed(new Runnable() {        
            @Override
            public void run() {
            popupWindow.dismiss();
            }
           }, 100);
        }
    }

    // Below API 14, wraps the popup's scroll listener so it only runs while the anchor view is still referenced.
    private void fixPopupAnchorCompat(final PopupWindow popup) {
        // Applies only below API level 14; newer systems keep the popup's own listener unchanged.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                
                final Field anchorField;
                
                // mAnchor and mOnScrollChangedListener are private PopupWindow fields reached by
                // reflection; if either is absent, the catch below prints the error and leaves the
                // popup as built.
                anchorField = PopupWindow.class.getDeclaredField("mAnchor");

                anchorField.setAccessible(true);

                Field listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                listenerField.setAccessible(true);
                
                final ViewTreeObserver.OnScrollChangedListener originalListener;
                
                // The original listener is captured before it is replaced, so the wrapper can
                // still delegate to it.
                originalListener = (ViewTreeObserver.OnScrollChangedListener) listenerField.get(popup);

                listenerField.set(popup, new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        try {
                            @SuppressWarnings("unchecked")
                            WeakReference<View> mAnchor = (WeakReference<View>) anchorField.get(popup);
                            // The listener runs only while the anchor reference exists and its
                            // view is still alive.
                            if (mAnchor != null && mAnchor.get() != null) {
                                originalListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    @SuppressWarnings("deprecation")
    private void showProfilePopup() {
        // Every opening starts in photo/album mode. Picking a thumbnail switches to
        // cancel/confirm.
        defaultSelectMode = false;
        // The popup, its listeners and its dismiss handler are built once and reused on later
        // openings.
        if (popupWindow == null) {
            popupView = inflater.inflate(getLayoutId(context, "yx_set_profile_pop"), null);
            // The popup is 240 by 154 dp, converted to pixels for the current screen.
            int width = DeviceInfo.dipToPx(context, 240f);
            int height = DeviceInfo.dipToPx(context, 154f);
            popupWindow = new PopupWindow(popupView, width, height);
            
            fixPopupAnchorCompat(popupWindow);
            popupWindow.setFocusable(true);
            // Focusable plus outside-touchable with a background drawable lets a touch outside the
            // popup dismiss it.
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so the outside touch can dismiss the popup.
            Drawable bg = context.getResources().getDrawable(getDrawableRes(context, "yx_set_profile_bg"));
            popupWindow.setBackgroundDrawable(bg);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // While an upload is pending the chosen preview stays. Otherwise the
                    // placeholder is set first, then the last uploaded URL reloads, or the default
                    // image stays.
                    if (!uploading) {
                        // The placeholder is set before reloading, so a previewed thumbnail does
                        // not stay visible while the stored URL loads.
                        if (profileUrl != null && !profileUrl.equals("") ) {
                            avatar.setImageResource(defaultProfileRes);
                            avatar.reloadImageUrl(profileUrl, null);
                        }else {
                            avatar.setImageResource(defaultProfileRes);                    
                        }                        
                    }
                }
            });

            defaultProfile1 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_1"));
            defaultProfile2 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_2"));
            defaultProfile3 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_3"));
            defaultProfile4 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_4"));
            
            leftButton = (Button) popupView.findViewById(getViewId(context, "yx_set_profile_btn_left"));
            rightButton = (Button) popupView.findViewById(getViewId(context, "yx_set_profile_btn_right"));
            // One listener serves all six popup controls and tells them apart by identity.
            profileOptionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == defaultProfile1) {
                        log.debug("预览头像 defaultImg1");
                        selectDefaultProfile(0);
                    } else if (v == defaultProfile2) {
                        log.debug("预览头像 defaultImg2");
                        selectDefaultProfile(1);
                    } else if (v == defaultProfile3) {
                        log.debug("预览头像 defaultImg3");
                        selectDefaultProfile(2);
                    } else if (v == defaultProfile4) {
                        log.debug("预览头像 defaultImg4");
                        selectDefaultProfile(3);
                    } else if (v == leftButton) {
                        // In cancel mode the popup simply closes, and the dismiss handler reverts
                        // the preview.
                        if (defaultSelectMode) {
                            dismissPopupDelayed();
                            log.debug("取消更换头像");
                        } else {
                            log.debug("拍照");
                            // The dismiss is posted before the activity start with the same 100 ms
                            // delay, so the popup closes first.
                            dismissPopupDelayed();
                            handler.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
                                    // Mode 0 is the "yx_take_photo" button and mode 1
                                    // "yx_select_from_pics". The view type and this card's
                                    // hashCode let the picked image be routed back here.
                                    intent.putExtra("intent_key_fetch_pic_mode", 0);
                                    intent.putExtra("intent_key_view_type", ViewType.VT_MySpace);
                                    intent.putExtra("intent_key_viewid", PushedMySpaceView.this.hashCode());
                                    UnrayoConfig.activity.startActivity(intent);
                                }
                            }, 100);
                            
                        }
                    } else if (v == rightButton) {
                        if (defaultSelectMode) {
                            log.debug("确定上传头像");
                            // Ignored while an upload is in flight. selectedIndex comes from the
                            // last selectDefaultProfile call in this mode.
                            if (!uploading) {
                                dismissPopupDelayed();
                                CropProfileRequest cropProfileRequest = new CropProfileRequest();
                                // The chosen drawable is decoded to a bitmap before saving;
                                // selectedIndex must still be 0 to 3.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultProfileIds[selectedIndex]);
                                // The bundled drawable is decoded and saved as "profile.jpg", then
                                // sent through the same crop-profile event a picked photo would
                                // use.
                                cropProfileRequest.setProfileImage(BitmapSaver.save(context, "profile.jpg", bitmap));
                                ViewNavigator.getInstance().handleEvent(page, EventType.ET_CROP_PROFILE_SUCCESS,
                                        cropProfileRequest, PushedMySpaceView.this.hashCode());
                                // Set after the event is sent and before the delayed dismiss runs,
                                // so the dismiss handler keeps the preview.
                                uploading = true;                                
                            }
                        } else {
                            log.debug("从相册选择");
                            // Same order as the photo button, with the album mode in place of the
                            // camera.
                            dismissPopupDelayed();
                            handler.postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
                                    intent.putExtra("intent_key_fetch_pic_mode", 1);
                                    intent.putExtra("intent_key_view_type", ViewType.VT_MySpace);
                                    intent.putExtra("intent_key_viewid", PushedMySpaceView.this.hashCode());
                                    UnrayoConfig.activity.startActivity(intent);
                                }
                            }, 100);
                        }
                    }
                }
            };
            
            defaultProfile1.setOnClickListener(profileOptionListener);
            defaultProfile2.setOnClickListener(profileOptionListener);
            defaultProfile3.setOnClickListener(profileOptionListener);
            defaultProfile4.setOnClickListener(profileOptionListener);
            leftButton.setOnClickListener(profileOptionListener);
            rightButton.setOnClickListener(profileOptionListener);
            log.debug("begin set profile test!");
        }
        // Resets the buttons to photo/album each time, whatever mode the last opening ended in.
        leftButton.setBackgroundResource(cancelBtnBg);
        leftButton.setText(getStringValue(context, "yx_take_photo"));
        rightButton.setBackgroundResource(cancelBtnBg);
        rightButton.setText(getStringValue(context, "yx_select_from_pics"));
        
        
        // Anchored under the avatar, which initSubViews must have set before the popup can open.
        popupWindow.showAsDropDown(avatar);
    }

    /**
     * index must be 0 to 3 to match defaultProfileIds. This only previews the image; nothing
     * uploads until confirm.
     */
    private void selectDefaultProfile(int index) {
        // The preview replaces the avatar image at once; the dismiss handler puts the stored one
        // back unless an upload is pending.
        avatar.setImageResource(defaultProfileIds[index]);
        selectedIndex = index;
        defaultSelectMode = true;
        leftButton.setBackgroundResource(cancelBtnBg);
        leftButton.setText(getStringValue(context, "yx_cancel"));
        rightButton.setBackgroundResource(confirmBtnBg);
        rightButton.setText(getStringValue(context, "yx_confirm"));
    }
    
    /**
     * Feeds the game grid from recGames and is set only when that list has entries.
     */
    class RecGameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Unless all games are shown, at most four are: 6 games in play show 4 cells, 1 shows 1.
            return AppConfig.showAllRecGames(context)?recGames.size():Math.min(recGames.size(), 4);
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry nothing; getView reads recGames by position directly.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: the icon view is looked up once per inflated cell and kept in the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(getLayoutId(context, "yx_space_rec_games_grid_item"), null);
                holder = new ViewHolder();
                holder.icon = (WebImageView) convertView.findViewById(getViewId(context, "yx_rec_game_icon"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String url = recGames.get(position).getIconUrl();
            // A null or empty icon URL leaves whatever image the recycled cell last showed.
            if (url != null && !url.equals("")) {
                holder.icon.setImageUrl(url, ImageLoadOptions.gameIconOptions);                
            }
            // The listener is set again on each bind, so a recycled cell opens the game at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {        
                @Override
                public void onClick(View v) {
                    // position is final and captured at bind, so the tap reads the game at that
                    // index when it happens.
                    GameInfo gameInfo = recGames.get(position);
                    AppConfig.openGame(context, gameInfo.getPackageName(), gameInfo.getDownloadUrl());
                }
            });

            return convertView;
        }
        
        
        class ViewHolder {
            public WebImageView icon;
        }
    }
    
    

    @Override
    public void bindData(Object data) {
        // needRefresh is set after an upload or a successful rename. Clearing avatar makes the
        // next user-info result rebuild the sub views; the request below brings that result. The
        // flag is left for the ME tab, which clears it when it reloads.
        if (AppConfig.needRefresh) {
            // Clearing avatar here means popup taps and upload answers before the new user info
            // arrives find no avatar.
            avatar = null;
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_RequestGetUserInfo, spaceData, hashCode());
            // The bind and change texts are refreshed the same way as in showView, but without the
            // bindAccountEnabled check or the tip icon.
            if (!BDAccountManager.getInstance().isLogin()) {
                bindText.setEnabled(true);
                bindText.setClickable(true);
                bindText.setText("绑定百度账号");
                changeText.setVisibility(View.GONE);
            }else {
                if (AppConfig.getUserPrefs(UnrayoConfig.activity).contains("username")) {
                    if (AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", "").equals("")) {
                        bindText.setEnabled(true);
                        bindText.setClickable(true);
                        changeText.setVisibility(View.VISIBLE);
                        bindText.setText("请完善用户名");
                    }else {
                        changeText.setVisibility(View.VISIBLE);
                        bindText.setEnabled(false);
                        bindText.setClickable(false);
                        bindText.setText(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", ""));
                    }                                 
                }
            }
        }
    }
    
    @Override
    public void onRemoved() {
        // Unregisters the message-count listener added in showView.
        if (msgCountListener != null) {
            EventRegistry.removeIntListener(msgCountListener);
        }
    }

}
