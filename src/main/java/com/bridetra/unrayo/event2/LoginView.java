/*
 * A login card that takes account, password and optional captcha input, sends them through
 * SapiHelper, and passes each result code back to its own thread through callbackHandler. On
 * success it asks ViewNavigator for ET_LoginView_GetBaiduAccountInfo with the current session uid
 * and the returned credentials. handleResult then saves the user through SessionManager, sets the
 * AppConfig flags and stores the returned account fields in SharedPreferences. It then either goes
 * back at once or starts TiebaSDK.syncLogin and waits for the registered broadcast receiver.
 * initView must run before the input handlers and callbacks, since it builds the views, dialog,
 * prefs and receiver, and onRemoved undoes the registration.
 */
package com.bridetra.unrayo.event2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.account.DisplayAccount;
import com.baidu.sapi2.callback.LoginCallBack;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.utils.LoginProtectAcitivity;
import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.broadcast.TiebaLoginBroadcastReceiver;
import com.bridetra.unrayo.event2.login.LoginArgs;
import com.bridetra.unrayo.event2.login.LoginState;
import com.bridetra.unrayo.event2.login.ThirdPartyAccount;
import com.bridetra.unrayo.model.UserInfo;
import com.bridetra.unrayo.response.ThirdPartyBindResponse;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;

import java.sql.Date;

/**
 * One instance listens for text changes, clicks and focus changes on all of its own widgets. Each
 * handler tells the source apart by comparing against ids from getViewId, or against the field's
 * Editable.
 */
public class LoginView extends BaseCard implements TextWatcher, View.OnClickListener,
View.OnFocusChangeListener{

	Logger logger=Logger.getLogger(LoginView.class.getName());
	// 标题只需要左按键
	private TextView backButton;
	private LinearLayout tipLayout = null;
	private TextView errorText = null;
	private EditText accountInput = null;
	private EditText passwordInput = null;
	private EditText verifyCodeInput = null;
	private ImageView verifyCodeImage = null;
	private Button clearPasswordButton = null;
	private LinearLayout passwordLayout = null;
	private LinearLayout verifyCodeLayout = null;
	private LinearLayout accountLayout = null;
	private Button changeVerifyCodeButton = null;
	private Button forgetPasswordButton = null;
	private TextView loginText = null;
	private RelativeLayout loginButton = null;
	private LinearLayout workLayout = null;
	private LinearLayout displayAccountList = null;
	private ProgressDialog progressDialog = null;
	private ImageView verifyLoadingImage;
	private AnimationDrawable verifyLoadingAnimation;

	private Context context;
	private LayoutInflater inflater;

	private static Boolean defaultFlag=true;

	/**
	 * obj不为空时为LoginArgs，此时隐藏标题的返回按键
	 */
	public void initView(Object obj) {
		// 本身的page类型
		page = ViewType.VT_LoginView;

		// UnrayoConfig.activity must already be set when initView runs, because both the inflater
		// and the receiver registration use it.
		inflater = UnrayoConfig.activity.getLayoutInflater();

		// 生成页面View
		titleView = inflater
		.inflate(
				ResourceUtil.getLayoutRes(UnrayoConfig.activity,"yx_login_title"),
				null);
		// 生成主体的View
		bodyView = inflater
		.inflate(
				ResourceUtil.getLayoutRes(UnrayoConfig.activity,"yx_login_content"),
				null);
		// Every later step needs context, since getViewId, getStringRes and the ProgressDialog all
		// take it, so it is set before any of them.
		context = bodyView.getContext();
		// The dialog must exist before initViews, because initViews calls showProgress(false),
		// which dismisses progressDialog.
		initProgressDialog();
		initViews();
		// 初始化标题的左按键
		backButton = (TextView) titleView.findViewById(getViewId(context, "yx_login_left"));
		// 监听backButton
		backButton.setOnClickListener(this);

		// With a null obj, loginArgs stays null, so the receiver callback below always takes the
		// ET_BackToLastView branch.
		if (obj != null) {
			loginArgs = (LoginArgs) obj;
			backButton.setVisibility(View.GONE);
		}

		// Each saved value defaults to an empty string when its key has never been written;
		// handleResult writes these same keys.
		prefs = AppConfig.getPrefs(context);
		savedUid = prefs.getString("uid", "");
		savedDisplayName = prefs.getString("displayname", "");
		savedEmail = prefs.getString("email", "");
		savedPhone = prefs.getString("phone", "");
		savedUsername =  prefs.getString("username", "");
		handler = new Handler();

		// 注册百度帖吧同步登录的广播
		syncReceiver = new TiebaLoginBroadcastReceiver(new TiebaLoginBroadcastReceiver.ResultCallback() {
			@Override
			public void onResult(Boolean resultReceived) {
				// Only a broadcast that arrives while handleResult is waiting on
				// TiebaSDK.syncLogin is acted on. Clearing the flag first makes a repeated
				// broadcast for the same attempt a no-op.
				if (isSyncingLogin) {
					isSyncingLogin = false;
					setLoggingIn(false);
					// A card opened for a token-out case goes to the main view whatever the sync
					// result was.
					if (loginArgs!= null && loginArgs.isFromTokenOut()) 
						ViewNavigator.getInstance().handleEvent(page,
								EventType.ET_TokenOut_ToMainView, null, LoginView.this.hashCode());
					else {
						if (resultReceived) 
							ViewNavigator.getInstance().handleEvent(page,
								EventType.ET_BackToLastView, null, LoginView.this.hashCode());
						else ToastUtil.showToast("yx_synlogin_failed");
					}
				}
			}
		});
		// Registered last, after prefs and handler exist, since the callback can run as soon as
		// the receiver is registered. From Android 14 on, an app receiver must say whether other
		// apps may reach it.
		if (Build.VERSION.SDK_INT >= 33)
			UnrayoConfig.activity.registerReceiver(syncReceiver, new IntentFilter(syncLoginAction), Context.RECEIVER_NOT_EXPORTED);
		else
			UnrayoConfig.activity.registerReceiver(syncReceiver, new IntentFilter(syncLoginAction));
	}

	// 是否正在等待帖吧同步登录的结果
	private boolean isSyncingLogin = false;
	// 存储用户信息的SharedPreferences
	private SharedPreferences prefs;

	/**
	 * This action is the only one in the IntentFilter the receiver is registered with in initView.
	 */
	private final String syncLoginAction = "com.baidu.tiebasdk.broadcast.syncLoginFromRemote";
	private TiebaLoginBroadcastReceiver syncReceiver;

	// 之前保存用户的uid信息
	private String savedUid;
	// 之前保存的百度displayname信息，跟用户uid一一对应
	private String savedDisplayName;
	// 之前保存的百度email信息，跟用户uid一一对应
	private String savedEmail;
	// 之前保存的百度phone信息，跟用户uid一一对应
	private String savedPhone;
	// 之前保存的百度username信息，跟用户uid一一对应
	private String savedUsername;

	private Handler handler;

	@Override
	public void bindData(Object obj) {

	}

	@Override
	public void onRemoved() {
		// 需要补全用户名时跳转到FullNameView
		if (needFullName) {
			needFullName = false;
			LoginState loginState = new LoginState();
			loginState.setFullNameRequired(true);
			ViewNavigator.getInstance().handleEvent(page,
					EventType.ET_LoginView_ToFullNameView, loginState, hashCode());
		}
		// This pairs with the registration at the end of initView, so onRemoved must follow
		// exactly one initView.
		UnrayoConfig.activity.unregisterReceiver(syncReceiver);
	}

	// 三方平台相关用户信息
	public ThirdPartyAccount accountInfo;
	// 百度的loginresponse是否需要完整的userName
	private boolean needFullName;

	/**
	 * These are filled by handleLoginResult on code 0 before the account-info request goes out.
	 * handleResult later reads bduss and ptoken from here to pass to TiebaSDK.syncLogin.
	 */
	private String baiduUsername, bduss, ptoken, baiduUid;

	@Override
	public void handleResult(EventType eventType,Object result) {
		switch (eventType) {

		case ET_LoginView_GetBaiduAccountInfo:
			ThirdPartyBindResponse response = (ThirdPartyBindResponse)result;
			if (result!=null) {

				//更新用户数据
				//保存用户登陆数据
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(response.getUid());
				userInfo.setToken(response.getToken());
				userInfo.setUsername(response.getUsername());
				userInfo.setNickname(response.getNickname());
				userInfo.setProfileUrl(response.getProfileUrl());
				userInfo.setGender(response.getGender());
				// getAcceptTime must be a decimal string of milliseconds, or Long.parseLong throws
				// NumberFormatException.
				userInfo.setDate(new Date(Long.parseLong(response.getAcceptTime())));

				//更新数据库中session是数据
				SessionManager
				.getInstance(UnrayoConfig.activity)
				.saveUser(userInfo);

				//更新全局标志
				AppConfig.loggedIn=true;
				AppConfig.baiduLoggedIn=true;
				AppConfig.needRefresh=true;
				AppConfig.tiebaSynced=true;
				AppConfig.sessionReady=true;

				//更新本地记录数据
				// 将百度用户信息记录进SharedPreferences
				prefs.edit().putString("uid", response.getBaiduUserId()).commit();
				prefs.edit().putString("username", response.getBaiduUserName()).commit();
				prefs.edit().putString("displayname", response.getBaiduDisplayName()).commit();
				prefs.edit().putString("phone", response.getBaiduPhone()).commit();
				prefs.edit().putString("email", response.getBaiduEmail()).commit();


				//成功登陆后的跳转
				// 没有百度用户userName
				if (response.getBaiduUserName().equals("")) {
					needFullName = true;
					setLoggingIn(false);
					ViewNavigator.getInstance().handleEvent(page,
							EventType.ET_BackToLastView, null, hashCode());
				}
				else{
					// The flag is set before syncLogin so that the receiver callback accepts the
					// result. The progress dialog stays up until that callback calls
					// setLoggingIn(false).
					isSyncingLogin=true;
					// 同步百度帖吧的登录信息
					TiebaSDK.syncLogin(response.getBaiduUserName(), bduss, ptoken, response.getBaiduUserId(),  UnrayoConfig.activity);
				}
			}
			break;
		}
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		super.handleError(eventType, errorCode);

		switch (eventType) {
		case ET_LoginView_GetBaiduAccountInfo:
			// A failed account-info request ends the login state started by login, so the form
			// becomes usable again.
			setLoggingIn(false);
			ToastUtil.showToast("yx_teiba_login_failed");
			break;
		}
	}

	private DisplayAccount displayAccount;
	private LoginResponse loginResponse;

	/**
	 * 3 means the account name type is still unknown; 1 and 2 are the two choices offered after
	 * result 400401. The value is passed to login as its mode.
	 */
	private int accountNameMode = 3;

	private LoginArgs loginArgs;

	
	/**
	 * Messages carry what 1 for login results and 2 for captcha images, arg1 as the tip flag and
	 * arg2 as the SDK result code.
	 */
	private Handler callbackHandler;
	private LoginCallback loginCallback;
	private VerifyImageCallback verifyCallback;

	private boolean isLoggingIn;
	private boolean isLoadingVerifyImage;
	/**
	 * Holds the captcha token from the last 257 or 6 response. It is null while the captcha row is
	 * hidden, and login sends a captcha only when this is valid.
	 */
	private String vcodeStr;

	// 由"R.id.xxx"形式的名字查找主体View中的控件
	private View findViewByName(String name) {
		// "R.id.account" splits into R, id and account, so parts[2] is the bare id name. A name
		// with fewer than two dots would throw ArrayIndexOutOfBoundsException.
		String[] parts = name.split("\\.");
		return bodyView.findViewById(getViewId(context, parts[2]));
	}

	protected void initViews() {
		workLayout = (LinearLayout) findViewByName("R.id.account_worklayout");
		tipLayout = (LinearLayout) findViewByName("R.id.account_tip");
		errorText = (TextView) findViewByName("R.id.account_error_text");
		accountInput = (EditText) findViewByName("R.id.account");
		// The last login account is set before the text listener is attached, so this prefill does
		// not pass through trimSpaces.
		accountInput.setText(BDAccountManager.getInstance().getSapiContext()
				.getLastLoginAccount());
		accountInput.addTextChangedListener(this);
		accountInput.setOnFocusChangeListener(this);
		passwordInput = (EditText) findViewByName("R.id.account_password");
		passwordInput.addTextChangedListener(this);
		passwordInput.setOnFocusChangeListener(this);
		verifyCodeInput = (EditText) findViewByName("R.id.account_verifycode");
		verifyCodeInput.addTextChangedListener(this);
		verifyCodeImage = (ImageView) findViewByName("R.id.account_verifycodeImg");
		clearPasswordButton = (Button) findViewByName("R.id.account_clear_password");
		clearPasswordButton.setOnClickListener(this);
		accountLayout = (LinearLayout) findViewByName("R.id.account_layout");
		passwordLayout = (LinearLayout) findViewByName("R.id.account_password_layout");
		verifyCodeLayout = (LinearLayout) findViewByName("R.id.account_verifycode_layout");
		changeVerifyCodeButton = (Button) findViewByName("R.id.account_change_verifycode");
		changeVerifyCodeButton.setOnClickListener(this);
		forgetPasswordButton = (Button) findViewByName("R.id.account_forget_password");
		forgetPasswordButton.setOnClickListener(this);
		loginText = (TextView) findViewByName("R.id.account_login_text");
		loginButton = (RelativeLayout) findViewByName("R.id.account_login");
		loginButton.setOnClickListener(this);
		verifyLoadingImage = (ImageView) findViewByName("R.id.account_verify_loading");
		// The loading image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		verifyLoadingAnimation = (AnimationDrawable) verifyLoadingImage.getBackground();
		displayAccountList = (LinearLayout) findViewByName("R.id.sapi_login_display_account_list");

		// showError with false ignores its second argument, so "0" is never split.
		showError(false, "0");
		showError(false, "0");
		showVerifyCode(false);
		showVerifyCode(false);
		showProgress(false);
		showProgress(false);
		// The button is evaluated after the captcha row is hidden, so at start only account and
		// password count.
		updateLoginButton();
		setVerifyImageLoading(false);
		setVerifyImageLoading(false);
	}

	/**
	 * isLoggingIn also tells login to cancel an in-flight request. Focus is cleared so the
	 * keyboard does not stay on disabled fields.
	 */
	private void setLoggingIn(boolean loggingIn) {
		isLoggingIn = loggingIn;
		if (loggingIn) {
			accountInput.setEnabled(false);
			passwordInput.setEnabled(false);
			verifyCodeInput.setEnabled(false);
			showProgress(true);
			loginButton.setEnabled(false);
			loginText.setText(getStringRes(context, "sapi_logining"));
			changeVerifyCodeButton.setEnabled(false);
			passwordInput.clearFocus();
			verifyCodeInput.clearFocus();
			accountInput.clearFocus();
		} else {
			accountInput.setEnabled(true);
			passwordInput.setEnabled(true);
			verifyCodeInput.setEnabled(true);
			showProgress(false);
			loginButton.setEnabled(true);
			loginText.setText(getStringRes(context, "sapi_login"));
			changeVerifyCodeButton.setEnabled(true);
		}
	}

	/**
	 * The dialog is not cancelable (see initProgressDialog), so while shown it blocks the form
	 * until setLoggingIn(false) dismisses it.
	 */
	private void showProgress(boolean show) {
		if (show) {
			progressDialog.show();
		} else
			progressDialog.dismiss();
	}


	private void showError(boolean show, String errorName) {
		if (show) {
			// errorName must look like "R.string.name". For example, "R.string.sapi_network_fail"
			// becomes "sapi_network_fail", which is looked up as a string resource.
			errorName = errorName.split("\\.")[2];
			tipLayout.setVisibility(View.VISIBLE);
			errorText.setText(getStringRes(context, errorName));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) workLayout
			.getLayoutParams();
			// While the tip row is visible the work area loses its top margin. Hiding the tip
			// restores the sapi_margin_top dimension.
			params.topMargin = 0;
			workLayout.setLayoutParams(params);
		} else {
			tipLayout.setVisibility(View.GONE);
			errorText.setText(null);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) workLayout
			.getLayoutParams();
			params.topMargin = (int) bodyView.getResources()
			.getDimension(getDimenRes(context, "sapi_margin_top"));
			workLayout.setLayoutParams(params);
		}
		tipLayout.invalidate();
		workLayout.invalidate();
	}

	private void showVerifyCode(boolean show) {
		if (show) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			// Hiding the captcha clears vcodeStr, which stops login from sending a captcha on the
			// next attempt.
			vcodeStr = null;
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Compared by identity because the back button lives in the title view, not in
		// bodyView where the other ids are looked up.
		if (view == backButton) {
			// 标题左按键的监听函数
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
		} else if (view.getId() == getViewId(context, "account_login")) {
			// The button always starts with mode 3; only the 400401 dialog retries with modes 1 or
			// 2.
			login(3);
		} else if (view.getId() == getViewId(context, "account_clear_password")) {
			passwordInput.setText("");
		} else if (view.getId() == getViewId(context, "clear_account")) {
			accountInput.setText("");
		} else if (view.getId() == getViewId(context, "account_change_verifycode")) {
			// The refresh reuses the current token. Its reply reaches handleVerifyImageResult with
			// tip false.
			requestVerifyImage(false, vcodeStr);
		} else if (view.getId() == getViewId(context, "account_forget_password")) {
			// 忘记密码不做处理
		} else if (view.getId() == getViewId(context, "sapi_login_show_display_account")) {
			// The list is toggled between VISIBLE and GONE, and hideAccountList closes it before
			// every login.
			if (displayAccountList.getVisibility() == View.VISIBLE) {
				displayAccountList.setVisibility(View.GONE);
			} else {
				displayAccountList.setVisibility(View.VISIBLE);
			}
		}
	}

	private void login(int mode) {
		hideAccountList();
		// All three fields are read, but the captcha pair goes to the SDK only when vcodeStr is
		// valid, and otherwise both are null.
		String account = accountInput.getEditableText().toString();
		String password = passwordInput.getEditableText().toString();
		String verifyCode = verifyCodeInput.getEditableText().toString();
		// An earlier request is cancelled, and the new callback below replaces loginCallback, so
		// any late reply from the old request is dropped in LoginCallback.onEvent.
		if (isLoggingIn) {
			SapiHelper.getInstance().cancelRequest();
		}
		// tip is false here, so handleLoginResult always receives tip false for button-started
		// logins.
		loginCallback = new LoginCallback(UnrayoConfig.activity,false);
		boolean showProcessDialog = false;
		// The form is locked only when SapiHelper accepts the request. If login returns false, the
		// UI is left unchanged and no reply is expected.
		if (SapiHelper.getInstance().login(loginCallback, mode, account, password, Utils.isValid(vcodeStr) ? vcodeStr : null, Utils.isValid(vcodeStr) ? verifyCode : null, showProcessDialog, displayAccount)) {
			showError(false, "0");
			setLoggingIn(true);
			accountInput.clearFocus();
			passwordInput.clearFocus();
			verifyCodeInput.clearFocus();
		}
	}

	private void requestVerifyImage(boolean tip, String verifyCodeStr) {
		if (isLoadingVerifyImage) {
			SapiHelper.getInstance().cancelRequest();
		}
		// The new callback replaces verifyCallback, so only this request's reply gets through
		// VerifyImageCallback.onEvent.
		verifyCallback = new VerifyImageCallback(tip);
		// The spinner starts only when the request is accepted. handleVerifyImageResult always
		// stops it.
		if (SapiHelper.getInstance().getVerifyImg(verifyCallback, verifyCodeStr)) {
			setVerifyImageLoading(true);
		}
	}

	private void setVerifyImageLoading(boolean loading) {
		// The spinner and the captcha image swap visibility, so only one of them takes space at a
		// time.
		isLoadingVerifyImage = loading;
		if (loading) {
			verifyLoadingImage.setVisibility(View.VISIBLE);
			verifyLoadingAnimation.start();
			verifyCodeImage.setVisibility(View.GONE);
		} else {
			verifyLoadingImage.setVisibility(View.GONE);
			verifyLoadingAnimation.stop();
			verifyCodeImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each watched field has its own Editable, so identity tells which field changed.
		if (s == accountInput.getEditableText()) {
			trimSpaces(accountInput, s);
			final String account = s != null ? s.toString() : "";
			updateLoginButton();
		} else if (s == passwordInput.getEditableText()) {
			trimSpaces(passwordInput, s);
			String password = s != null ? s.toString() : "";
			// The clear button appears only while the password field has focus and holds a
			// non-blank value.
			clearPasswordButton.setVisibility(passwordInput.isFocused() && password.trim().length() > 0 ? View.VISIBLE : View.GONE);
			updateLoginButton();
		} else if (s == verifyCodeInput.getEditableText()) {
			trimSpaces(verifyCodeInput, s);
			updateLoginButton();
		}
	}

	/**
	 * Text with no space is left alone, which ends the one-level recursion described below.
	 */
	private void trimSpaces(EditText editText, Editable s) {
		String text = s!=null ? s.toString() : "";
		if (text.contains(" ")) {
			int index = editText.getSelectionStart();
			// the cursor moves back by the spaces before it
			index = index > 0 ? text.substring(0, index).replace(" ", "").length() : index;
			text = text.replace(" ", "");
			// setText re-enters afterTextChanged. The second pass finds no space and stops, so the
			// recursion is one level deep. Example: "a b c" with the cursor at 5 becomes "abc" with
			// the cursor at 3. When the cursor ends at 0 the selection is left where setText puts
			// it.
			editText.setText(text);
			if (index > 0) {
				editText.setSelection(index);
			}
		}
	}

	private void updateLoginButton() {
		String username = accountInput.getEditableText().toString();
		String password = passwordInput.getEditableText().toString();
		String verifyCode = verifyCodeInput.getEditableText().toString();
		int verifyCodeVisibility = verifyCodeLayout.getVisibility();
		// The button is enabled only when the account is valid, the password passes
		// isValidPassword, and the captcha row is either hidden or filled. For example, a visible
		// captcha row with an empty code disables the button.
		if (Utils.isValid(username) && Utils.isValidPassword(password) && (verifyCodeVisibility == View.GONE || Utils.isValid(verifyCode))) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == getViewId(context, "account")) {
			if (hasFocus) {
				Editable s = accountInput.getEditableText();
				final String account = s!=null ? s.toString() : "";
			}
		} else if (v.getId() == getViewId(context, "account_password")) {
			if (hasFocus) {
				Editable s = passwordInput.getEditableText();
				String password = s!=null ? s.toString() : "";
				// On focus the clear button shows for any non-empty password. On blur it becomes
				// INVISIBLE and keeps its space, whereas afterTextChanged uses GONE.
				clearPasswordButton.setVisibility(password.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			} else {
				clearPasswordButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void hideAccountList() {
		displayAccountList.setVisibility(View.GONE);
	}

	private class LoginCallback extends LoginCallBack {

		/**
		 * The flag is stored as 0 or 1 so that it fits in Message.arg1.
		 */
		private int tipFlag = 0;

		public LoginCallback(Activity activity, boolean tip) {
			super(activity);
			tipFlag = tip ? 1 : 0;
		}

		@Override
		public boolean onOptionalProtectEvent(int what, String url) {
			// The protect page gets the URL under "protect_url" and is started with request code
			// 1000 on the callback's activity.
			Intent toProtect = new Intent(activity, LoginProtectAcitivity.class);
			toProtect.putExtra("protect_url", url);
			activity.startActivityForResult(toProtect,
					1000);
			return false;
		}

		@Override
		public void onEvent(int what, Object obj) {
			// Only the most recent login request's callback may post. login replaces
			// loginCallback on every attempt, so results from a cancelled or superseded request
			// are dropped here.
			if (this == loginCallback) {
				callbackHandler.sendMessage(callbackHandler.obtainMessage(1, tipFlag, what, obj));
			}
		}
	}

	private class VerifyImageCallback implements SapiCallBack {

		private int tipFlag = 0;

		public VerifyImageCallback(boolean tip) {
			tipFlag = tip ? 1 : 0;
		}

		@Override
		public void onEvent(int what, Object obj) {
			// This is the same gate as in LoginCallback: only the callback held in verifyCallback
			// may post, so a superseded image reply is dropped.
			if (this == verifyCallback) {
				callbackHandler.sendMessage(callbackHandler.obtainMessage(2, tipFlag, what, obj));
			}
		}

	}

	public void initProgressDialog() {
		// This needs context, so initView calls it only after context is taken from bodyView.
		this.progressDialog = new ProgressDialog(context);
		progressDialog
		.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在登录中。。。。");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	public LoginView() {
		// The Handler is built without a Looper argument, so it binds to the constructing thread's
		// Looper. LoginView must therefore be constructed on the thread that owns its views.
		callbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					handleLoginResult(msg.arg1 == 1, msg.arg2, msg.obj);
					break;
				case 2:
					handleVerifyImageResult(msg.arg1 == 1, msg.arg2, msg.obj);
					break;
				}
			}
		};
	}
	
	private void handleLoginResult(boolean tip, int what, Object rsp) {
		// Every branch except 400401 on the first pass and a successful code 0 ends the login
		// state. Code 0 keeps the spinner until handleResult or handleError finishes.
		switch (what) {
		// 网络错误
		case -200:
		case -105:
			setLoggingIn(false);
			showError(true, "R.string.sapi_network_fail");
			break;

		case 1:
			setLoggingIn(false);
			showError(true, "R.string.sapi_account_format_error");
			accountInput.requestFocus();
			break;

		case 2:
			setLoggingIn(false);
			showError(true, "R.string.sapi_account_not_exists");
			accountInput.requestFocus();
			break;

		case 4:
			setLoggingIn(false);
			showError(true, "R.string.sapi_password_wrong");
			passwordInput.requestFocus();
			break;

		// 需要输入验证码
		case 257:
			// Code 257 means a captcha is now required. The row is shown even with a null
			// response, but then no token is stored and no image is requested.
			LoginResponse response = (LoginResponse) rsp;
			showError(true, "R.string.sapi_verifycode_hint");
			setLoggingIn(false);
			showVerifyCode(true);
			if (response != null) {
				// The vcode string is stored only after the image request, and login sends it
				// with the next attempt. With a null response the captcha box is shown, but no
				// vcode is stored.
				String vcode = response.mVcodeStr;
				requestVerifyImage(tip, vcode);
				vcodeStr = vcode;
			}
			verifyCodeInput.requestFocus();
			break;

		// 验证码输入错误，重新获取验证码图片
		case 6:
			// Code 6 fetches a new image and token for the retry, and leaves the captcha row in
			// whatever state it is already in.
			setLoggingIn(false);
			showError(true, "R.string.sapi_verifycode_input_error");
			LoginResponse errorResponse = (LoginResponse) rsp;
			if (errorResponse != null) {
				String vcode = errorResponse.mVcodeStr;
				requestVerifyImage(tip, vcode);
				vcodeStr = vcode;
			}
			verifyCodeInput.requestFocus();
			break;

		case 120013:
			setLoggingIn(false);
			showError(true, "R.string.sapi_password_format_error");
			passwordInput.requestFocus();
			break;

		case 16:
			setLoggingIn(false);
			showError(true, "R.string.sapi_cannot_login");
			break;

		case 110024:
			setLoggingIn(false);
			showError(true, "R.string.sapi_account_not_activate");
			break;

		case 110031:
			setLoggingIn(false);
			showError(true, "R.string.sapi_verifycode_input_error");
			verifyCodeInput.requestFocus();
			break;

		// 无法区分用户名还是手机号，询问用户后按对应方式重新登录
		case 400401:
			// Trace: the first 400401 with mode 3 opens the dialog, and choosing 是 calls login(2)
			// and sets the mode to 2. If 400401 comes back, the else branch calls login(2) again
			// and resets the mode to 3, so the next failure asks again.
			if (accountNameMode == 3) {
				setLoggingIn(false);
				accountInput.requestFocus();
				new AlertDialog.Builder(context).setTitle("安全提示")
				.setMessage(getStringValue(context, "sapi_username_or_phone"))
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// login does not read accountNameMode, so assigning it after the call
						// does not change this retry's mode.
						login(2);
						accountNameMode = 2;
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						login(1);
						accountNameMode = 1;
					}
				}).show();
			} else {
				login(accountNameMode);
				accountNameMode = 3;
			}
			break;

		case 0:
			LoginResponse successResponse = (LoginResponse) rsp;
			if (successResponse != null) {
				// bduss and ptoken are saved before the session check, so they persist even when
				// the branch below reports an error.
				prefs.edit().putString("bduss", successResponse.mBduss).commit();
				prefs.edit().putString("ptoken", successResponse.mPtoken).commit();
				
				Session currentSession=SessionManager.getInstance(UnrayoConfig.activity).getCurrentSession();
				accountInfo = new ThirdPartyAccount();
				// A current app session is required, because its uid is what the credentials are
				// bound to. Without one, the attempt ends with the unknown-error tip.
				if (currentSession!=null) {
					String accountName=currentSession.getUid();

					// 存储起来百度用户的基本信息
					baiduUsername = successResponse.mUsername;
					bduss = successResponse.mBduss;
					ptoken = successResponse.mPtoken;
					baiduUid = successResponse.mUid;

					accountInfo.setBridetraUid(accountName);
					accountInfo.setBaiduUid(successResponse.mUid);
					accountInfo.setBaiduBduss(successResponse.mBduss);
					// Inside handleLoginResult, this is the LoginView itself, so the id matches
					// the hashCode() passed elsewhere. The result returns through handleResult or
					// handleError.
					ViewNavigator.getInstance().handleEvent(page,EventType.ET_LoginView_GetBaiduAccountInfo, accountInfo, this.hashCode());
				} else {
					setLoggingIn(false);
					showError(true, "R.string.sapi_unknown_error");
				}
			} else {
				setLoggingIn(false);
				showError(true, "R.string.sapi_unknown_error");
			}
			break;

		default:
			setLoggingIn(false);
			showError(true, "R.string.sapi_unknown_error");
			break;
		}
	}

	private void handleVerifyImageResult(boolean tip, int what, Object rsp) {
		// Every reply, including failures, stops the spinner and shows the image view again.
		setVerifyImageLoading(false);
		switch (what) {
		case -200:
			setLoggingIn(false);
			showError(true, "R.string.sapi_network_fail");
			break;

		case 0:
			if (rsp != null) {
				byte[] buffer = (byte[]) rsp;
				// If decodeByteArray returns null, the previous image stays, but the captcha row
				// is still shown.
				Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				if (bitmap != null) {
					verifyCodeImage.setImageBitmap(bitmap);
				}

				showVerifyCode(true);

				setVerifyImageLoading(false);
				verifyCodeInput.requestFocus();
			}
			break;

		default:
			// Any other code ends the login state too, even when only the captcha image failed.
			setLoggingIn(false);
			showError(true, "R.string.sapi_cannot_login");
			break;
		}
	}
}
