/*
 * A card screen that asks a logged-in account for a username and submits it. show inflates the
 * title and body layouts, binds the controls, registers a receiver for the sync-login broadcast
 * and fetches an auth token asynchronously to fill the account line. Pressing done sends the
 * token, ptoken and typed name through fillUname; the callback posts each result to the handler,
 * which passes it to handleFillResult. A success stores the returned credentials and starts a sync
 * login, whose broadcast later dismisses the progress dialog and navigates away, while any other
 * result shows an error tip. The views and dialog exist only after show has run.
 */
package com.bridetra.unrayo.event2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ITokenCallback;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.callback.LoginCallBack;
import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.broadcast.TiebaLoginBroadcastReceiver;
import com.bridetra.unrayo.event2.login.LoginState;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;

public  class FillUnameView extends BaseCard implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener{

	Logger logger = Logger.getLogger(LoginView.class.getName());
	private SharedPreferences prefs;
	private Context context;
	private ProgressDialog progressDialog;
	
	private TiebaLoginBroadcastReceiver loginReceiver;
	/**
	 * Must match the action in the IntentFilter that show registers, or the receiver never fires.
	 */
	private final String syncLoginAction = "com.baidu.tiebasdk.broadcast.syncLoginFromRemote";
	/**
	 * Set from show's argument and read only when the sync broadcast arrives, to pick where to
	 * navigate.
	 */
	private LoginState loginState = null;
	
	private LayoutInflater inflater;
	/**
	 * Set true only after a successful fill; the receiver acts only while it is true and clears
	 * it, so later or unrelated sync broadcasts are ignored.
	 */
	private boolean syncPending = false;

	/**
	 * Filled asynchronously by getAuthTokenAsync, so it stays null until that callback runs, or
	 * for good if no account is logged in.
	 */
	private String authToken = null;
	private String ptoken = null;
	private String unameHint = null;
	private String email = null;
	private String phone = null;
	private String userName = null;

	/* controls */
	private TextView loginAccountTip = null;
	private TextView loginAccount = null;
	private View backView;
	private EditText usernameInput = null;
	private Button clearButton = null;
	private RelativeLayout doneLayout = null;
	private TextView doneText = null;
	private LinearLayout errorTipLayout = null;
	private LinearLayout workLayout = null;
	private TextView errorText = null;
	private LinearLayout normalTipLayout = null;
	
	/**
	 * The callback of the latest submit; onEvent compares itself against this so events from a
	 * replaced callback are dropped.
	 */
	private FillUnameCallback fillCallback = null;
	/**
	 * True from a started fill until an error result arrives; submit uses it to cancel the request
	 * still in flight.
	 */
	private boolean working = false;

	private class FillUnameCallback extends LoginCallBack {

		public FillUnameCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onEvent(int type, Object callbackData) {
			// Example: two submits in a row make two callbacks, and a late event from the first
			// fails this check because fillCallback now points at the second.
			if (this == fillCallback) {
				// what is 1, arg1 is 0 and arg2 carries the event type; posting through the
				// handler moves the UI work onto the handler's thread.
				handler.sendMessage(handler.obtainMessage(1, 0, type,
						callbackData));
			}
		}
	}

	public void show(Object state) {
		page = ViewType.VT_FillUname;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_layout_sapi_filluname_title"), null);
		bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_layout_sapi_filluname"), null);
		
		// Used for every resource lookup below and by the dialog, so it must be set before
		// initProgressDialog and bindViews.
		context = bodyView.getContext();
		
		backView = titleView.findViewById(getViewId(context, "yx_back"));
		backView.setOnClickListener(this);

		// bindViews calls setBusy, which shows or dismisses the dialog, so the dialog has to exist
		// first.
		initProgressDialog();
		bindViews();
		
		loginReceiver = new TiebaLoginBroadcastReceiver(
				new TiebaLoginBroadcastReceiver.LoginSyncCallback() {
					@Override
					public void onSyncResult(Boolean success) {
						if (syncPending) {
							syncPending = false;
							showProgress(false);
							if (!success) {
								ToastUtil.showToast("yx_synlogin_failed");
							}
							// Chooses the token-out event toward the main view when a full name is
							// required, otherwise returns to the previous view.
							if (loginState != null && loginState.isFullNameRequired()) {
								ViewNavigator.getInstance().handleEvent(page,
										EventType.ET_TokenOut_ToMainView, null,
										FillUnameView.this.hashCode());
							} else {
								ViewNavigator.getInstance().handleEvent(page,
										EventType.ET_BackToLastView, null,
										FillUnameView.this.hashCode());
							}
						}
					}
				});
		// This is paired with unregisterReceiver in onRemoved. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so each show needs exactly one onRemoved. From
		// Android 14 on, an app receiver must say whether other apps may reach it.
		if (Build.VERSION.SDK_INT >= 33)
			UnrayoConfig.activity.registerReceiver(loginReceiver, new IntentFilter(syncLoginAction), Context.RECEIVER_NOT_EXPORTED);
		else
			UnrayoConfig.activity.registerReceiver(loginReceiver, new IntentFilter(syncLoginAction));
		
		// A non-null state that is not a LoginState throws ClassCastException here.
		if (state!= null){
			this.loginState = (LoginState) state;
		}
		
		prefs = AppConfig.getPreferences(context);
		// Checking contains first leaves the field null rather than the default when the key is
		// absent.
		if (prefs.contains("email")) {
			email = prefs.getString("email", "");
		}
		if (prefs.contains("phone")) {
			phone = prefs.getString("phone", "");
		}
		
		
        // When no account is logged in, authToken and ptoken stay null and the account line is
        // left unchanged.
        if (BDAccountManager.getInstance().isLogin()) {
            ptoken = BDAccountManager.getInstance().getUserData("ptoken");
            BDAccountManager.getInstance().getAuthTokenAsync(new ITokenCallback() {
                
                @Override
                public void onResult(String authToken) {
                    FillUnameView.this.authToken = authToken;
                    // Checked once the token has arrived. The account line prefers email, then phone,
                    // then userName. If none is valid, the done button is disabled.
                    if (Utils.isValid(authToken) && Utils.isValid(ptoken) && Utils.isValid(email)) {
                        loginAccountTip.setText(getStringRes(context, "sapi_login_account_tip"));
                        loginAccount.setText(email);
                    } else if (Utils.isValid(authToken) && Utils.isValid(ptoken) && Utils.isValid(phone)) {
                        loginAccountTip.setText(getStringRes(context, "sapi_login_account_tip"));
                        loginAccount.setText(phone);
                    } else if (Utils.isValid(authToken) && Utils.isValid(ptoken) && Utils.isValid(userName)) {
                        loginAccountTip.setText(getStringRes(context, "sapi_login_account_tip"));
                        loginAccount.setText(userName);
                    } else {
                        doneLayout.setEnabled(false);
                        ToastUtil.showToast(context, "登录数据不合法");
                    }
                }
            },UnrayoConfig.activity);
        }
	}

	@Override
	public void handleResult(EventType eventType, Object bundle) {

	}

	@Override
	public void bindData(Object state) {

	}

	@Override
	public void onRemoved() {
		UnrayoConfig.activity.unregisterReceiver(loginReceiver);
	}
	
	
	/**
	 * Uses the third dot-separated part as the id name, so "R.id.login_account" looks up
	 * "login_account" in bodyView; a name with fewer than three parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private View findViewByName(String name){
		String [] parts =	name.split("\\.");
		return bodyView.findViewById(getViewId(context, parts[2]));
	}

	protected void bindViews() {
		
		loginAccountTip = (TextView) findViewByName("R.id.login_account_tip");
		loginAccount = (TextView) findViewByName("R.id.login_account");
		
		errorTipLayout = (LinearLayout) findViewByName("R.id.error_tip");
		normalTipLayout = (LinearLayout) findViewByName("R.id.normal_tip");

		usernameInput = (EditText) findViewByName("R.id.username");
		usernameInput.addTextChangedListener(this);
		usernameInput.setOnFocusChangeListener(this);

		clearButton = (Button) findViewByName("R.id.clear_username");
		clearButton.setOnClickListener(this);

		doneLayout = (RelativeLayout) findViewByName("R.id.done");
		doneText = (TextView) findViewByName("R.id.done_text");
		doneLayout.setOnClickListener(this);

		errorText = (TextView) findViewByName("R.id.error_text");
		workLayout = (LinearLayout) findViewByName("R.id.worklayout");
		
		// setBusy(false) enables done unconditionally, so updateDoneButton must run after it to
		// disable done again while the input holds no valid username.
		setBusy(false);
		showErrorTip(false, 0);
		
		updateDoneButton();
	}

	@Override
	public void onClick(View v) {
		// backView lives in titleView, not bodyView, so it is matched by identity rather than
		// by id.
		if (v ==  backView) {
			ViewNavigator.getInstance().handleEvent(page,
					EventType.ET_BackToLastView, null, hashCode());
		}else if(v.getId() == getViewId(context, "done")){
			submit();
		}else if (v.getId() == getViewId(context, "clear_username")) {
			usernameInput.setText("");
		}
		
	}

	private void showProgress(boolean progress) {
		if (progress) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}

	}

	/**
	 * With error true, resId is shown in the error tip and the normal tip is hidden; false
	 * reverses this and clears the text.
	 */
	private void showErrorTip(boolean error, int resId) {
		if (error) {
			errorTipLayout.setVisibility(View.VISIBLE);
			normalTipLayout.setVisibility(View.GONE);
			errorText.setText(resId);
		} else {
			errorTipLayout.setVisibility(View.GONE);
			normalTipLayout.setVisibility(View.VISIBLE);
			errorText.setText(null);
		}
		errorTipLayout.invalidate();
		normalTipLayout.invalidate();
		workLayout.invalidate();
	}

	/**
	 * Locks the input and done button and shows the dialog while a request runs; false restores
	 * them and the done label.
	 */
	private void setBusy(boolean busy) {
		working = busy;
		if (busy) {
			usernameInput.setEnabled(false);
			showProgress(true);
			doneLayout.setEnabled(false);
			doneText.setText(getStringRes(context, "sapi_filling"));
		} else {
			usernameInput.setEnabled(true);
			showProgress(false);
			doneLayout.setEnabled(true);
			doneText.setText(getStringRes(context, "sapi_done"));
		}
	}

	/**
	 * type is the event type from onEvent. On 0 the busy state is kept, and the sync-login
	 * receiver later dismisses the dialog; every other type clears busy and shows the mapped error
	 * string.
	 */
	private void handleFillResult(int type, Object callbackData) {
		switch (type){
		case 0:
			FillUnameResponse result = (FillUnameResponse) callbackData;
			if (result != null) {
				// Set before syncLogin so the broadcast that the sync triggers is acted on by the
				// receiver.
				syncPending = true;
				// Each key gets its own edit and a synchronous commit.
				prefs.edit().putString("uid", result.mUid).commit();
				prefs.edit().putString("username", result.mUserName).commit();
				prefs.edit().putString("bduss", result.mBduss).commit();
				prefs.edit().putString("ptoken", result.mPtoken).commit();
				TiebaSDK.syncLogin(result.mUserName, result.mBduss,
						result.mPtoken, result.mUid, UnrayoConfig.activity);
				AppConfig.needRefresh = true;
			}
			break;
		case 160106:
					setBusy(false);
					showErrorTip(true,
							getStringRes(context, "sapi_force_offline_failed"));
					break;
		case 160107:
					setBusy(false);
					showErrorTip(true,
							getStringRes(context, "sapi_relogin_failed"));
					break;
		case -200:
					setBusy(false);
					showErrorTip(true,
							getStringRes(context, "sapi_network_fail"));
					break;
		case 160110:
					setBusy(false);
					showErrorTip(true,
							getStringRes(context, "sapi_username_limit"));
					// The name-related errors (this one and the two below) also return focus to
					// the input so the user can retype.
					usernameInput.requestFocus();
					break;
		case 160104:
					setBusy(false);
					showErrorTip(true,
							getStringRes(context, "sapi_user_has_username"));
					usernameInput.requestFocus();
					break;
		case 160105:
		case 160111:
					setBusy(false);
					showErrorTip(true,
							getStringRes(context, "sapi_username_exist"));
					usernameInput.requestFocus();
					break;
		// Any type not listed above, including unknown codes, ends here.
		default:
			setBusy(false);
			showErrorTip(true,
					getStringRes(context, "sapi_unknown_error"));
			break;
		}
		
		
		
	}

	/**
	 * Reads the name first, cancels a running request, then makes a fresh callback so the old
	 * one's events are dropped; busy is set only if fillUname reports the request started.
	 */
	private void submit() {
		String username = usernameInput.getEditableText().toString();
		if (working) {
			SapiHelper.getInstance().cancelRequest();
		}
		fillCallback = new FillUnameCallback(UnrayoConfig.activity);
		if (SapiHelper.getInstance().fillUname(fillCallback, authToken, ptoken, username)) {
			setBusy(true);
			usernameInput.clearFocus();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The clear button shows only while the input has focus and holds text; losing focus
		// always hides it.
		if(v.getId() == getViewId(context, "username")){
			if(hasFocus){
				Editable text = usernameInput.getEditableText();
				String s = (text != null) ? text.toString() : "";
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE
						: View.GONE);
			}else{
				clearButton.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Guards against editables other than the username field's own.
		if (s == usernameInput.getEditableText()) {
			// Example: typing "a b" calls setText("ab"), which fires this method again for text
			// with no spaces, so the nesting stops after one level.
			stripSpaces(usernameInput, s);
			String str = (s != null) ? s.toString() : "";
			// Uses trim, so text of only spaces counts as empty and hides the clear button.
			clearButton.setVisibility(usernameInput.isFocused()
					&& str.trim().length() > 0 ? View.VISIBLE : View.GONE);
			updateDoneButton();
		}
		
	}
	
	private void stripSpaces(EditText v, Editable s) {
		String str = (s != null) ? s.toString() : "";
		if (str.contains(" ")) {
			v.setText(str.replace(" ", ""));
		}
	}

	/**
	 * Runs after every edit, so done follows Utils.isValidUsername on the current text.
	 */
	private void updateDoneButton() {
		if (Utils.isValidUsername(usernameInput.getEditableText().toString())) {
			doneLayout.setEnabled(true);
		} else {
			doneLayout.setEnabled(false);
		}
	}
	
	/**
	 * Not cancelable, so the user cannot dismiss the spinner while a fill or sync is pending; it
	 * is closed only through showProgress(false).
	 */
	public void initProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在完善中。。。。");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so results reach
	 * handleFillResult on that thread. what 1 is the only message handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg2 holds the event type set in onEvent; arg1 is not read.
				handleFillResult(msg.arg2, msg.obj);
				break;
			default:
				break;
			}
		}
	};

}
