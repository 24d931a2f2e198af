/*
 * Shows the signed-in user's own space: avatar, editable nickname, links to friends, topics and
 * messages, a grid of games being played, and controls for binding an account. Requests go out
 * through ViewNavigator.handleEvent with this view's hashCode as its id, and replies come back by
 * EventType to handleResult or handleError. The profile widgets are built from the first
 * UserInfoResponse, and bindData can force a rebuild by clearing avatarView. Nickname edits move
 * between editState 1 and 2, and the sent name is kept in pendingNickname until the server
 * answers. The avatar popup either previews and uploads one of four bundled images or starts
 * FetchPicActivity; the uploading flag spans the time from confirm until the success or failure
 * event.
 */
package com.bridetra.unrayo.event2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.ModifyNicknameRequest;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.UserTopicListArgs;
import com.bridetra.unrayo.event2.login.ProfileUploadResult;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.f.callbacks.IntEvents;
import com.bridetra.unrayo.response.UserInfoResponse;
import com.bridetra.unrayo.response.AcceptTimeResponse;
import com.bridetra.unrayo.response.model.GameInfo;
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
import java.util.ArrayList;
import java.util.List;

public class MySpaceView extends BaseCard implements View.OnClickListener {
	private Handler handler;
	private EditText nicknameEdit;
	private ImageButton editNicknameButton;
	private RelativeLayout friendsLayout;
	private RelativeLayout myTopicLayout;
	private Button repliedTopicButton;
	private WebImageView avatarView;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	Logger log = Logger.getLogger(PushedMySpaceView.class.getName());
	private String nickname;
	private String profileUrl;
	private UserInfoResponse userInfo;
	/**
	 * Set when a bundled avatar is sent for upload and cleared by ET_UploadProfileSuccess or
	 * ET_UploadProfileFailed; while set, confirm does nothing and closing the popup leaves the
	 * previewed image in place.
	 */
	private boolean uploading = false;
	private PopupWindow profilePopup;
	private View popupView;
	private Context context;
	private GridView recGrid;
	private List<GameInfo> recGames;
	private RecGamesAdapter gamesAdapter;
	/**
	 * -1 before any edit, 1 while the field is disabled and shows the saved nickname, 2 while the
	 * user is typing; changed only through setEditState.
	 */
	private int editState = -1;
	/**
	 * True after a bundled avatar is previewed, which turns the popup buttons into cancel and
	 * confirm; false from each opening of the popup, where they mean camera and gallery.
	 */
	private boolean defaultSelectMode = true;
	/**
	 * Bundled avatar drawables, indexed 0 to 3 in the order of the popup's four image views;
	 * selectedIndex points into this array.
	 */
	private int[] defaultProfiles;
	private int defaultProfileRes;
	private int confirmBgRes;
	private int cancelBgRes;
	private Button leftButton;
	private Button rightButton;
	private ImageView defaultImage1;
	private ImageView defaultImage2;
	private ImageView defaultImage3;
	private ImageView defaultImage4;
	private int selectedIndex;
	private View.OnClickListener popupClickListener;
	private ImageView msgHintIcon;
	private IntEvents.IntListener unreadListener;
	/**
	 * Mirrors the latest value from IntEvents.first or onFirst; any value above zero shows the
	 * title's message badge.
	 */
	private int unreadCount;
	private RelativeLayout titleLeft;
	private RelativeLayout titleRight;
	private TextView changeText,bindText;
	private ImageView bindToast;
	private RelativeLayout toastLayout;
	private ImageView toastClose;
    
	/**
	 * Builds both views and sends the first user-info request before any profile widget exists;
	 * those widgets are made later in initProfileViews when the reply arrives. Reads
	 * UnrayoConfig.activity, so that must already be set.
	 */
	@SuppressLint("NewApi")
	public void setup(Object params) {
		// 初始化参数
		this.page = ViewType.VT_MySpaceSingle;

		// 初始化视图
		this.inflater = UnrayoConfig.activity.getLayoutInflater();
		this.titleView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_myspace_title"), null);
		this.bodyView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_myspace_content"), null);
		// Every resource id lookup below uses this context taken from the inflated body.
		this.context = bodyView.getContext();

		// 请求用户数据
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		// Passing hashCode lets the navigator route the reply back to this instance's handleResult
		// or handleError.
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_RequestGetUserInfo, params, hashCode());

		// 显示加载提示
		this.viewWrapper.showLoading();
		this.viewWrapper.hideError();
		
        titleLeft = (RelativeLayout) titleView.findViewById(getViewId(context, "yx_home_title_left"));
        titleLeft.setOnClickListener(this);
        titleLeft.setVisibility(View.GONE);
        
		titleRight = (RelativeLayout) titleView.findViewById(getViewId(context, "yx_home_title_right"));
		titleRight.setOnClickListener(this);
		
		changeText = (TextView) bodyView.findViewById(getViewId(context, "yx_my_space_change"));
		changeText.setOnClickListener(this);
		
		bindText = (TextView) bodyView.findViewById(getViewId(context, "yx_my_space_bind_text"));
		bindText.setOnClickListener(this);
		
        bindToast = (ImageView) bodyView.findViewById(getViewId(context, "yx_my_space_toast"));
        bindToast.setOnClickListener(this);
        
        toastLayout = (RelativeLayout) bodyView.findViewById(getViewId(context, "yx_my_spcace_toast_layout"));
        // Alpha runs from 0 to 255, so 178 leaves the hint overlay's background partly
        // see-through.
        toastLayout.getBackground().setAlpha(178);
        
        toastClose = (ImageView) bodyView.findViewById(getViewId(context, "yx_my_sapce_toast_close"));
        toastClose.setOnClickListener(this);
        
        // Three outcomes: feature off hides every binding control; not logged in offers binding
        // and shows the hint icon; logged in shows the stored username, or a prompt when it is
        // stored empty. If the username key is missing, both texts keep their layout defaults.
        if(!AppConfig.baiduEnabled){
        	changeText.setVisibility(View.GONE);
        	bindText.setVisibility(View.GONE);
        	bindToast.setVisibility(View.GONE);
        	toastLayout.setVisibility(View.GONE);
        }else{
        	if(!BDAccountManager.getInstance().isLogin()){
        		bindText.setEnabled(true);
        		bindText.setClickable(true);
        		bindText.setText("绑定百度账号");
        		changeText.setVisibility(View.GONE);
        		bindToast.setVisibility(View.VISIBLE);
        	}else{
        		bindToast.setVisibility(View.GONE);
        		if(AppConfig.getUserPrefs(UnrayoConfig.activity).contains("username")){
        			if(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", "").equals("")){
        				bindText.setEnabled(true);
                		bindText.setClickable(true);
                		changeText.setVisibility(View.VISIBLE);
        				bindText.setText("请完善用户名");	
        			}else{
        				changeText.setVisibility(View.VISIBLE);
        				bindText.setEnabled(false);
                		bindText.setClickable(false);
                		bindText.setText(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", ""));
        			}
        		}
        	}
        	
        }
        


		// Kept empty until user info arrives, which makes bindData request the data;
		// initProfileViews swaps in the playing list.
		this.recGames = new ArrayList<GameInfo>();
        
        this.bodyView.setOnClickListener(this);
        this.titleView.setOnClickListener(this);
        
        // The order runs against the resource suffixes, so index 0, the first popup image, shows
        // the _4_ drawable and index 3 shows the _1_ one.
        this.defaultProfiles = new int[4];
        this.defaultProfiles[0] = getDrawableRes(context, "yx_profile_refer_4_90x90");
        this.defaultProfiles[1] = getDrawableRes(context, "yx_profile_refer_3_90x90");
        this.defaultProfiles[2] = getDrawableRes(context, "yx_profile_refer_2_90x90");
        this.defaultProfiles[3] = getDrawableRes(context, "yx_profile_refer_1_90x90");
        msgHintIcon = (ImageView) titleView.findViewById(getViewId(context, "yx_home_title_icon_msg_hint"));
        // Seeds the badge from the current value; after that, onFirst keeps it in step.
        unreadCount = IntEvents.first;
        if(unreadCount <= 0){
        	msgHintIcon.setVisibility(View.GONE);
        }else{
        	msgHintIcon.setVisibility(View.VISIBLE);
        }

        // Only onFirst affects this view; the other three callbacks are ignored.
        unreadListener = new IntEvents.IntListener() {

			@Override
			public void onThird(int msg) {
			}

			@Override
			public void onSecond(int msg) {
			}

			@Override
			public void onFourth(int msg) {
			}

			@Override
			public void onFirst(int msg) {
				unreadCount = msg;
				if(unreadCount <= 0){
		        	msgHintIcon.setVisibility(View.GONE);
		        }else{
		        	msgHintIcon.setVisibility(View.VISIBLE);
		        }
			} 
        };
        EventRegistry.addIntListener(unreadListener);
	}

	/**
	 * Needs userInfo to be set, so only handleResult calls it, and only while avatarView is null;
	 * bindData nulls avatarView on refresh so that fresh data rebuilds these widgets and a new
	 * Handler.
	 */
	private void initProfileViews() {
		this.defaultProfileRes = getDrawableRes(context, "yx_profile_90x90");
		this.cancelBgRes = getDrawableRes(context, "yx_set_profile_btn_cancel_selector");
		this.confirmBgRes = getDrawableRes(context, "yx_set_profile_btn_confirm_selector");
		this.handler = new Handler();
		this.avatarView = (WebImageView) bodyView.findViewById(getViewId(context, "yx_my_space_profile"));
		this.avatarView.setOnClickListener(this);
		this.profileUrl = userInfo.getProfileUrl();
		// An empty URL leaves whatever image the layout gives the avatar.
		if (!this.profileUrl.equals("")) {
			this.avatarView.load(profileUrl, ImageLoadOptions.profileOptions);
		}

		this.nicknameEdit = (EditText) bodyView.findViewById(getViewId(context, "yx_my_space_nickname"));

		this.nickname = userInfo.getNickname();
		this.nicknameEdit.setText(nickname);
		this.nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field ends editing and puts the saved nickname back, dropping any
				// text that was not sent.
				if (!hasFocus) {
					log.info("edittext失去焦点");
					setEditState(1);
				}
			}
		});
		// The length filter stops typing past 12 characters; NicknameFilter applies its own
		// filtering on top.
		this.nicknameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new NicknameFilter(UnrayoConfig.activity) });
		this.nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					// Done acts only while editing; the listener returns false, so the text view's
					// default done handling still runs.
					if (editState == 2) {
						log.info("修改昵称操作");
						ModifyNicknameRequest request = new ModifyNicknameRequest();
						String modifiedNickname = nicknameEdit.getText().toString();
						// Sending an unchanged name is refused with a toast and no request.
						if (modifiedNickname.equals(nickname)) {
							ToastUtil.show("yx_no_modify_nickname");
							setEditState(1);
							editNicknameButton.setClickable(true);
						} else {
							// Empty text gets yx_nickname_null; a length outside 2 to 12 gets
							// yx_nickname_break_rule, so "a" is rejected and "ab" is sent.
							if (null != modifiedNickname && !"".equals(modifiedNickname)) {
								// 在这里做下校验
								if (modifiedNickname.length() < 2 || modifiedNickname.length() > 12) {
									// 昵称长度不符合规则
									ToastUtil.show("yx_nickname_break_rule");
									setEditState(1);
								} else {
									request.setNickname(modifiedNickname);
									// Held until the reply: handleResult copies it into nickname
									// on success, while handleError restores the old nickname
									// through setEditState(1).
									pendingNickname = modifiedNickname;
									ViewNavigator.getInstance().handleEvent(page, EventType.ET_MySpaceView_ModifyNickname, request, MySpaceView.this.hashCode());
									// The button and field stay locked until an
									// ET_MySpaceView_ModifyNickname reply unlocks the button in
									// handleResult or handleError.
									editNicknameButton.setClickable(false);
									nicknameEdit.setEnabled(false);
								}
							} else {
								ToastUtil.show("yx_nickname_null");
								setEditState(1);
							}

						}
					}
					break;
				}

				return false;
			}
		});
		this.editNicknameButton = (ImageButton) bodyView.findViewById(getViewId(context, "yx_my_space_edit_nickname"));
		this.editNicknameButton.setOnClickListener(this);
		this.friendsLayout = (RelativeLayout) bodyView.findViewById(getViewId(context, "yx_my_space_my_friend"));
		this.friendsLayout.setOnClickListener(this);
		this.repliedTopicButton = (Button) bodyView.findViewById(getViewId(context, "yx_my_space_my_replid_topic"));
		this.repliedTopicButton.setOnClickListener(this);
		this.myTopicLayout = (RelativeLayout) bodyView.findViewById(getViewId(context, "yx_my_space_my_topic"));
		this.myTopicLayout.setOnClickListener(this);

        this.recGames = userInfo.getPlayingList();
        this.recGrid = (GridView) bodyView.findViewById(getViewId(context, "yx_rec_game_grid"));
		// The grid gets an adapter only for a non-empty list; otherwise it stays without one.
		if(recGames != null && recGames.size() > 0){
			this.gamesAdapter = new RecGamesAdapter();
			this.recGrid.setAdapter(gamesAdapter);
		}
	}

	/**
	 * Results of an unexpected type are ignored, so for user info the loading indicator stays
	 * until a valid response or an error.
	 */
	@Override
	public void handleResult(EventType event, Object result) {
		// 根据事件类型做出相应处理
		switch (event) {
		case ET_RequestGetUserInfo:
			if (result instanceof UserInfoResponse) {
				this.userInfo = (UserInfoResponse) result;
				this.viewWrapper.hideLoading();
				this.viewWrapper.hideError();
	            // The first reply with the feature on shows the hint overlay once and stores a
	            // flag, so it never opens by itself again.
	            if(AppConfig.baiduEnabled && (!AppConfig.getPrefs(context).contains("isfirstinstall"))){
	            	AppConfig.getPrefs(context).edit().putBoolean("isfirstinstall", true).commit();
	            	toastLayout.setVisibility(View.VISIBLE);
	            }
				if (this.avatarView == null) {
					initProfileViews();
				}
			}
			break;

		case ET_UploadProfileSuccess:
			// 上传头像成功，更新视图显示
			if (result instanceof ProfileUploadResult) {
				// 获取到头像URL
				String url = ((ProfileUploadResult) result).getUrl();
				// An empty URL keeps the shown image, but profileUrl is still set to it, so later
				// restores fall back to the default avatar.
				if (!url.equals("")) {
					// 更新用户头像
					this.avatarView.load(url, null);
				}
				this.profileUrl = url;
				this.uploading = false;
			}
			break;

		case ET_MySpaceView_ModifyNickname:
			// Unlocked for every reply; the name changes only for an AcceptTimeResponse with error
			// code 0, and in every other case setEditState(1) shows the old name again.
			this.editNicknameButton.setClickable(true);
            if(result instanceof AcceptTimeResponse && ((AcceptTimeResponse)result).getErrorCode() == 0){
            	nickname = pendingNickname;
                nicknameEdit.setText(pendingNickname);
            }
            setEditState(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that follow too closely are dropped for every control here.
		if (AppConfig.isFastClick()) {
			return;
		}
		if (v == this.avatarView) {
			// A popup that is already showing is closed and shown again, because showProfilePopup
			// resets the buttons to camera and gallery mode.
			if (this.profilePopup != null) {
				if (!profilePopup.isShowing()) {
					showProfilePopup();
				} else {
					profilePopup.dismiss();
					showProfilePopup();
				}
			} else {
				showProfilePopup();
			}
		} else if (v == this.friendsLayout) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMyFriendsView, null, hashCode());
		} else if (v == this.editNicknameButton) {
			log.info("修改昵称");
			setEditState(2);
		} else if (v == this.repliedTopicButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMyJoinedTopicListView, null, hashCode());
		} else if (v == this.bodyView || v == this.titleView) {
			if (editState == 2) {
				setEditState(1);
			}
		} else if(v == titleRight){
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMsgListView, null, hashCode());
		}else if(v == myTopicLayout){
			// The uid is added only when a session exists; the current nickname and avatar URL go
			// along with mode MODE_MINE.
			UserTopicListArgs mySpaceStore = new UserTopicListArgs();
			Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
			if(session != null){
				mySpaceStore.setUid(session.getUid());
			}
			mySpaceStore.setMode(ConstantsHolder.ListMode.MODE_MINE);
			mySpaceStore.setNickname(nickname);
			mySpaceStore.setProfileUrl(profileUrl);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_MyTopicListView, mySpaceStore, hashCode());
		}else if(v == changeText){
			//切换用户
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
			
		}else if(v == bindText){
			// Not logged in leads to login; logged in with a missing or empty stored username
			// leads to the fill-username view; otherwise the tap does nothing.
			if(!BDAccountManager.getInstance().isLogin()){
				ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
			}else{
				if(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", "").equals("")){
					ViewNavigator.getInstance().showView(ViewType.VT_FillUname, null);
				}
			}
		}else if(v == bindToast){
			// The hint icon reopens the overlay that the close icon hides.
			toastLayout.setVisibility(View.VISIBLE);
		}else if(v == toastClose){
			toastLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only 1 and 2 do anything. State 1 disables the field and resets its text to nickname; state
	 * 2 enables it, focuses it, puts the cursor at the end ("abc" gives position 3) and asks the
	 * input method to show.
	 */
	private void setEditState(int state) {
		switch (state) {
		case 1:
			nicknameEdit.setEnabled(false);
			nicknameEdit.setText(nickname);
			editState = 1;
			break;
		case 2:
			nicknameEdit.setEnabled(true);
			nicknameEdit.requestFocus();
			nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
			InputMethodManager imm = (InputMethodManager) nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(nicknameEdit, 0);
			editState = 2;
			break;
		}

	}

	/**
	 * Does nothing if the popup is missing or closed; otherwise the dismiss runs 100 ms later on
	 * handler, which is created in initProfileViews.
	 */
	private void dismissPopupDelayed() {
		if (this.profilePopup != null && profilePopup.isShowing()) {
			this.handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					profilePopup.dismiss();

				}
			}, 100);
		}
	}

	private String pendingNickname;

	/**
	 * Runs only below API 14. It reads PopupWindow's private mAnchor and mOnScrollChangedListener
	 * fields and puts in a wrapper that passes scroll changes to the original listener only while
	 * the weak anchor reference still holds a view. Any reflection failure is printed and leaves
	 * the popup unchanged.
	 */
	private void fixPopupAnchor(final PopupWindow popup) {
		// popup anchor's detach and attach.
		// if the api level is below 14.
		// check the popup's mAnchor , whether it is null or not.

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			try {

				final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");

				anchorField.setAccessible(true);

				Field onScrollChangedListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");

				onScrollChangedListenerField.setAccessible(true);

				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) onScrollChangedListenerField
						.get(popup);

				final ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {

					public void onScrollChanged() {
						try {

							WeakReference<View> mAnchor = (WeakReference<View>) anchorField.get(popup);

							if (mAnchor != null && mAnchor.get() != null) {
								originalListener.onScrollChanged();
							}

						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				};
				onScrollChangedListenerField.set(popup, listener);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the popup once and reuses it; every call returns it to camera and gallery mode with
	 * matching labels, then drops it below the avatar.
	 */
	private void showProfilePopup() {
		this.defaultSelectMode = false;
		if (this.profilePopup == null) {
			this.popupView = inflater.inflate(getLayoutId(context, "yx_set_profile_pop"), null);
			// The 240 x 154 dp size is turned into pixels for this device.
			int resizedWidth = DeviceInfo.dpToPx(this.context, 240);
			int resizedHeight = DeviceInfo.dpToPx(this.context, 154);
			this.profilePopup = new PopupWindow(this.popupView, resizedWidth, resizedHeight);
			fixPopupAnchor(profilePopup);
			// Focusable, touchable outside and with a background drawable, so a touch outside the
			// popup closes it.
			this.profilePopup.setFocusable(true);
			this.profilePopup.setOutsideTouchable(true);
			Drawable drawable = context.getResources().getDrawable(getDrawableRes(context, "yx_set_profile_bg"));
			this.profilePopup.setBackgroundDrawable(drawable);

			this.profilePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Closing without an upload in progress undoes any unconfirmed preview: the
					// default image is set first, then the saved URL is reloaded if there is one.
					if (!uploading) {
						if (profileUrl == null || profileUrl.equals("")) {
							avatarView.setImageResource(defaultProfileRes);
						} else {
							avatarView.setImageResource(defaultProfileRes);
							avatarView.reload(profileUrl, null);
						}
					}
				}
			});

			this.defaultImage1 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_1"));
			this.defaultImage2 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_2"));
			this.defaultImage3 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_3"));
			this.defaultImage4 = (ImageView) popupView.findViewById(getViewId(context, "yx_default_profile_4"));
			this.leftButton = (Button) popupView.findViewById(getViewId(context, "yx_set_profile_btn_left"));
			this.rightButton = (Button) popupView.findViewById(getViewId(context, "yx_set_profile_btn_right"));
			this.popupClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The four images map to indices 0 to 3 of defaultProfiles.
					if (v == defaultImage1) {
						log.info("预览头像 defaultImg1");
						previewDefaultProfile(0);
					} else if (v == defaultImage2) {
						log.info("预览头像 defaultImg2");
						previewDefaultProfile(1);
					} else if (v == defaultImage3) {
						log.info("预览头像 defaultImg3");
						previewDefaultProfile(2);
					} else if (v == defaultImage4) {
						log.info("预览头像 defaultImg4");
						previewDefaultProfile(3);
					} else if (v == leftButton) {
						// In preview mode the left button only cancels, and onDismiss restores the
						// avatar; otherwise it opens the camera.
						if (defaultSelectMode) {
							dismissPopupDelayed();
							log.info("取消更换头像");
						} else {
							log.info("拍照");
		                    dismissPopupDelayed();
		                    // Posted with the same 100 ms delay after the dismiss, so the popup
		                    // closes before the activity starts.
		                    handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// 模式 0：拍照
									Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
									intent.putExtra("intent_key_fetch_pic_mode", 0);
									intent.putExtra("intent_key_view_type", ViewType.VT_MySpace);
									// The view type and this instance's hashCode go with the
									// intent so the picked picture can be sent back to this view.
									intent.putExtra("intent_key_viewid", MySpaceView.this.hashCode());
									UnrayoConfig.activity.startActivity(intent);
								}
							}, 100);
						}
					} else if (v == rightButton) {
						if (defaultSelectMode) {
							log.info("确定上传头像");
							// The selected bundled drawable is decoded, saved as profile.jpg and
							// sent by path. uploading is set right after the delayed dismiss is
							// posted, so onDismiss, 100 ms later, sees it set and keeps the
							// preview.
							if (!uploading) {
								dismissPopupDelayed();
								CropProfileRequest request = new CropProfileRequest();
								Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultProfiles[selectedIndex]);
								String picPath = BitmapSaver.save(context, "profile.jpg", bitmap);
								request.setImagePath(picPath);
								ViewNavigator.getInstance().handleEvent(page, EventType.ET_CROP_PROFILE_SUCCESS, request, MySpaceView.this.hashCode());
								uploading = true;
							}
						} else {
							log.info("从相册选择");
							dismissPopupDelayed();
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// 模式 1：从相册选择
									Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
									intent.putExtra("intent_key_fetch_pic_mode", 1);
									intent.putExtra("intent_key_view_type", ViewType.VT_MySpace);
									intent.putExtra("intent_key_viewid", MySpaceView.this.hashCode());
									UnrayoConfig.activity.startActivity(intent);
								}
							}, 100);
						}
					}
				}
			};
			this.defaultImage1.setOnClickListener(popupClickListener);
			this.defaultImage2.setOnClickListener(popupClickListener);
			this.defaultImage3.setOnClickListener(popupClickListener);
			this.defaultImage4.setOnClickListener(popupClickListener);
			this.leftButton.setOnClickListener(popupClickListener);
			this.rightButton.setOnClickListener(popupClickListener);
			log.info("begin set profile test!");
		}
		this.leftButton.setBackgroundResource(cancelBgRes);
		this.leftButton.setText(getStringValue(context, "yx_take_photo"));
		this.rightButton.setBackgroundResource(cancelBgRes);
		this.rightButton.setText(getStringValue(context, "yx_select_from_pics"));
		this.profilePopup.showAsDropDown(avatarView);
	}

	/**
	 * Shows a bundled avatar without uploading it and switches the buttons to cancel and confirm;
	 * for example, index 2 shows the _2_ drawable and later confirms defaultProfiles[2].
	 */
	private void previewDefaultProfile(int index) {
		this.avatarView.setImageResource(this.defaultProfiles[index]);
		this.selectedIndex = index;
		this.defaultSelectMode = true;
		this.leftButton.setBackgroundResource(cancelBgRes);
		this.leftButton.setText(getStringValue(this.context, "yx_cancel"));
		this.rightButton.setBackgroundResource(confirmBgRes);
		this.rightButton.setText(getStringValue(this.context, "yx_confirm"));
	}

	@Override
	public void handleError(EventType event, int errorCode) {
		// The base class handles the error first, then this view reacts by event.
		super.handleError(event, errorCode);
		switch (event) {
		case ET_RequestGetUserInfo:
			// Only these three codes swap the loading indicator for the error panel; any other
			// code leaves the screen in its loading state.
			if (errorCode == 1000 || errorCode == 504
					|| errorCode == 901) {
				this.viewWrapper.showError();
				this.viewWrapper.hideLoading();
			}
			break;
		case ET_MySpaceView_ModifyNickname:
			// 昵称修改不成功
			setEditState(1);
			this.editNicknameButton.setClickable(true);
			if (errorCode == 2007) {
				ToastUtil.show("yx_nickname_duplicate");
			} else if (errorCode == 2008) {
				ToastUtil.show("yx_nickname_sensitive");
			}

			break;
		case ET_UploadProfileFailed:
			// Cleared so that confirm can start a new upload.
			this.uploading = false;

			// 上传失败，按错误码处理
			if (errorCode == 901) {
				ToastUtil.show("yx_net_error");
			} else {
				ToastUtil.show("yx_profile_uploading_failed");
			}
			// 恢复原来的头像显示
			if (this.profileUrl == null || this.profileUrl.equals("")) {
				this.avatarView.setImageResource(this.defaultProfileRes);
			} else {
				this.avatarView.reload(this.profileUrl, ImageLoadOptions.profileOptions);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bindData(Object params) {
		if (this.recGames.isEmpty() || AppConfig.needRefresh) {
			if(AppConfig.needRefresh){
				AppConfig.needRefresh = false;
				avatarView = null;
				if(!BDAccountManager.getInstance().isLogin()){
	        		bindText.setEnabled(true);
	        		bindText.setClickable(true);
	        		bindText.setText("绑定百度账号");
	        		changeText.setVisibility(View.GONE);
	        		bindToast.setVisibility(View.VISIBLE);
	        	}else{
	        		bindToast.setVisibility(View.GONE);
	        		if(AppConfig.getUserPrefs(UnrayoConfig.activity).contains("username")){
	        			if(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", "").equals("")){
	        				bindText.setEnabled(true);
	                		bindText.setClickable(true);
	                		changeText.setVisibility(View.VISIBLE);
	        				bindText.setText("请完善用户名");	
	        			}else{
	        				changeText.setVisibility(View.VISIBLE);
	        				bindText.setEnabled(false);
	                		bindText.setClickable(false);
	                		bindText.setText(AppConfig.getUserPrefs(UnrayoConfig.activity).getString("username", ""));
	        			}
	        		}
	        	}
			}
			this.viewWrapper.showLoading();
			this.viewWrapper.hideError();
			this.viewWrapper.hideEmpty();
			// 获取会话中的用户ID
			// 从服务器获取用户信息
			Session session = SessionManager.getInstance(UnrayoConfig.activity).getSession();
			if (session != null) {
				String uid = session.getUid();
				MySpaceData mySpaceData = new MySpaceData();
				mySpaceData.setUid(uid);
				ViewNavigator.getInstance().handleEvent(page, EventType.ET_RequestGetUserInfo, mySpaceData, hashCode());
			}
		}
	}

	@Override
	public void onRemoved() {

	}

	/**
	 * Reads the outer view's recGames directly and addresses entries by position; getItem returns
	 * null and getItemId returns 0.
	 */
	class RecGamesAdapter extends BaseAdapter {

		public RecGamesAdapter() {
		}

		@Override
		public int getCount() {
			if (AppConfig.showAllRecGames(context)) {
				return recGames.size();
			} else {
				// In portrait at most four games show, the first ones: a list of 6 shows
				// positions 0 to 3, a list of 1 shows it. The adapter is only attached when the
				// list has at least one entry.
				return Math.min(recGames.size(), 4);
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GameViewHolder holder = null;

			// Inflates a cell only when there is none to reuse and keeps its icon view in a holder
			// tag, so recycled cells skip findViewById.
			if (null == convertView) {
				convertView = inflater.inflate(getLayoutId(context, "yx_space_rec_games_grid_item"), null);
				holder = new GameViewHolder();
				holder.image = (WebImageView) convertView.findViewById(getViewId(context, "yx_rec_game_icon")); 
				convertView.setTag(holder);
			} else {
				holder = (GameViewHolder) convertView.getTag();
			}

			final String gameLogoImageUrl = recGames.get(position).getIconUrl();

			if (gameLogoImageUrl != null && !gameLogoImageUrl.equals("")) {
				holder.image.load(gameLogoImageUrl, ImageLoadOptions.gameIconOptions);
			}

			// The listener is set again on each bind, so a recycled cell opens the game now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GameInfo gameInfo = recGames.get(position);
					AppConfig.openGameDetail(context, gameInfo.getGameId(), gameInfo.getGameName());
				}
			});

			return convertView;
		}

		class GameViewHolder {
			public WebImageView image;
		}

	}
}
