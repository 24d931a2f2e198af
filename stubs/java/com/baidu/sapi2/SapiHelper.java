/*
 * Stand-in for the Baidu account SDK (sapi2): sign-in, its captcha image and filling in a user
 * name, against accounts kept in memory (seeded below). Results reach the callback on the main
 * thread, after the call has returned, as the SDK's network replies would. It also stands in for
 * what Baidu tells the game's community server about a signed-in account (getAccountInfo).
 */
package com.baidu.sapi2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.account.DisplayAccount;
import com.baidu.sapi2.callback.LoginCallBack;
import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.sapi2.model.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Result codes: login 0 ok, 1 account format, 2 no such account, 4 wrong password, 6 wrong
 * captcha, 257 captcha needed, 120013 password format, 400401 the account is one account's user
 * name and another's phone (mode 1 = user name or e-mail, 2 = phone, 3 = either). After a wrong
 * password the account asks for a captcha until it signs in. fillUname 0 ok, 160104 the account
 * has a name, 160105 the name is taken, 160107 the session is not the signed-in one, 160110 the
 * name breaks the rules of Utils.isValidUsername. getVerifyImg 0 with the PNG bytes, -1 for an
 * unknown key.
 */
public class SapiHelper {

	private static final String VCODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private static SapiHelper instance;

	/** Captcha answers by the key handed out as mVcodeStr; a key serves one sign-in attempt. */
	static final Map<String, String> vcodes = new HashMap<String, String>();

	private final List<Account> accounts = new ArrayList<Account>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final SecureRandom random = new SecureRandom();

	private static class Account {
		String uid, username, displayname, phone, email, password, bduss;
		boolean needVcode;

		Account(String uid, String username, String displayname, String phone, String email, String password) {
			this.uid = uid;
			this.username = username;
			this.displayname = displayname;
			this.phone = phone;
			this.email = email;
			this.password = password;
		}
	}

	private SapiHelper() {
		// uid, user name ("" = still to fill in), display name, phone, e-mail, password; bd20002 is
		// bound to the community server stand-in's user 10002 (seed.json)
		accounts.add(new Account("bd20002", "hong_bd", "小红的百度号", "13800000022", "hong@example.com",
				"123456"));
		accounts.add(new Account("bd20005", "", "百度用户bd20005", "13800000005", "", "123456"));
		accounts.add(new Account("bd20006", "", "百度用户bd20006", "13800000006", "", "123456"));
	}

	public static synchronized SapiHelper getInstance() {
		if (instance == null) {
			instance = new SapiHelper();
		}
		return instance;
	}

	/**
	 * vcodeStr and verifyCode are the captcha key and the typed answer, both null when no captcha
	 * was shown. showDialog and displayAccount are not used here. False when the account or the
	 * password is empty.
	 */
	public boolean login(LoginCallBack callback, int mode, String account, String password,
			String vcodeStr, String verifyCode, boolean showDialog, DisplayAccount displayAccount) {
		if (callback == null || !Utils.isValid(account) || !Utils.isValid(password)) {
			return false;
		}
		LoginResponse response = new LoginResponse();
		int code = checkLogin(mode, account, password, vcodeStr, verifyCode, response);
		deliver(callback, code, response);
		return true;
	}

	private synchronized int checkLogin(int mode, String account, String password,
			String vcodeStr, String verifyCode, LoginResponse response) {
		if (!Utils.isValidPassword(password)) {
			return 120013;
		}
		if (!account.matches("[A-Za-z0-9_@.\\-\\u4e00-\\u9fa5]{1,64}")) {
			return 1;
		}
		Account byName = null;
		Account byPhone = null;
		for (Account a : accounts) {
			if ((a.username.length() > 0 && a.username.equals(account))
					|| (a.email.length() > 0 && a.email.equalsIgnoreCase(account))) {
				byName = a;
			}
			if (a.phone.length() > 0 && a.phone.equals(account)) {
				byPhone = a;
			}
		}
		Account found;
		if (mode == 1) {
			found = byName;
		} else if (mode == 2) {
			found = byPhone;
		} else if (byName != null && byPhone != null && byName != byPhone) {
			return 400401;
		} else {
			found = byName != null ? byName : byPhone;
		}
		if (found == null) {
			return 2;
		}
		if (found.needVcode) {
			String answer = vcodeStr == null ? null : vcodes.remove(vcodeStr);
			if (answer == null || verifyCode == null || !answer.equalsIgnoreCase(verifyCode)) {
				response.mVcodeStr = newVcodeKey();
				return vcodeStr == null ? 257 : 6;
			}
		}
		if (!found.password.equals(password)) {
			found.needVcode = true;
			return 4;
		}
		found.needVcode = false;
		BDAccountManager.getInstance().getSapiContext().setLastLoginAccount(account);
		startSession(found, newToken() + newToken());
		response.mUid = found.uid;
		response.mUsername = found.username;
		response.mBduss = BDAccountManager.getInstance().getUserData("bduss");
		response.mPtoken = BDAccountManager.getInstance().getUserData("ptoken");
		return 0;
	}

	/** Draws a new answer for the key on each call, as the "change" button expects. */
	public boolean getVerifyImg(SapiCallBack callback, String vcodeStr) {
		if (callback == null || !Utils.isValid(vcodeStr)) {
			return false;
		}
		byte[] image = null;
		synchronized (this) {
			if (vcodes.containsKey(vcodeStr)) {
				String answer = newAnswer();
				vcodes.put(vcodeStr, answer);
				image = drawVcode(answer);
			}
		}
		deliver(callback, image != null ? 0 : -1, image);
		return true;
	}

	/** authToken and ptoken must be those of the signed-in account. False for an empty name. */
	public boolean fillUname(LoginCallBack callback, String authToken, String ptoken, String username) {
		if (callback == null || !Utils.isValid(username)) {
			return false;
		}
		FillUnameResponse response = new FillUnameResponse();
		int code = checkFillUname(authToken, ptoken, username, response);
		deliver(callback, code, code == 0 ? response : null);
		return true;
	}

	private synchronized int checkFillUname(String authToken, String ptoken, String username,
			FillUnameResponse response) {
		BDAccountManager manager = BDAccountManager.getInstance();
		Account current = null;
		for (Account a : accounts) {
			if (a.uid.equals(manager.getUserData("uid"))) {
				current = a;
			}
		}
		if (current == null || authToken == null || !authToken.equals(manager.getAuthToken())
				|| ptoken == null || !ptoken.equals(manager.getUserData("ptoken"))) {
			return 160107;
		}
		if (!Utils.isValidUsername(username)) {
			return 160110;
		}
		if (current.username.length() > 0) {
			return 160104;
		}
		for (Account a : accounts) {
			if (a.username.equalsIgnoreCase(username)) {
				return 160105;
			}
		}
		current.username = username;
		startSession(current, manager.getUserData("bduss"));
		response.mUid = current.uid;
		response.mUserName = current.username;
		response.mBduss = manager.getUserData("bduss");
		response.mPtoken = manager.getUserData("ptoken");
		return 0;
	}

	/**
	 * What Baidu answers a game server about the account signed in with this uid and bduss:
	 * username, displayname, phone (masked, as Baidu hands it out) and email; null when the bduss
	 * is not that account's last session.
	 */
	public synchronized Map<String, String> getAccountInfo(String uid, String bduss) {
		for (Account a : accounts) {
			if (a.uid.equals(uid) && a.bduss != null && a.bduss.equals(bduss)) {
				Map<String, String> info = new HashMap<String, String>();
				info.put("username", a.username);
				info.put("displayname", a.displayname);
				info.put("phone", a.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
				info.put("email", a.email);
				return info;
			}
		}
		return null;
	}

	/** Drops the results not yet delivered. */
	public void cancelRequest() {
		handler.removeCallbacksAndMessages(null);
	}

	private void startSession(Account account, String bduss) {
		account.bduss = bduss;
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", account.uid);
		data.put("username", account.username);
		data.put("bduss", bduss);
		data.put("ptoken", newToken());
		BDAccountManager.getInstance().setSession(data, newToken());
	}

	private String newVcodeKey() {
		String key = newToken();
		vcodes.put(key, newAnswer());
		return key;
	}

	private String newAnswer() {
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			answer.append(VCODE_CHARS.charAt(random.nextInt(VCODE_CHARS.length())));
		}
		return answer.toString();
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static byte[] drawVcode(String answer) {
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xee, 0xee, 0xee));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x22, 0x44, 0x99));
		paint.setTextSize(32);
		canvas.drawText(answer, 14, 36, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void deliver(final SapiCallBack callback, final int code, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onEvent(code, data);
			}
		});
	}
}
