/*
 * Tests the Baidu sign-in page reached from the Tieba tab and from the me tab, against a local
 * CommunityServer that the class shares. The flows covered are a wrong password followed by a
 * captcha, an account without a user name that must choose one (and is refused a name already
 * taken), and an expired token that reopens the login page. Outcomes are read from SessionManager,
 * AppConfig preferences and the main region's selected tab. TiebaUser.start clears the Baidu
 * account manager, so every new game begins signed out.
 */
package com.bridetra.unrayo.tieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.sapi2.SapiHelper;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Baidu sign-in from the Tieba tab: the captcha after a wrong password, binding the account to the
 * game's (901), the Tieba sync; an account without a user name, and its next sign-in; an expired
 * session (2009).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TiebaLoginTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void signInAfterAWrongPasswordTakesACaptchaBindsTheAccountAndSyncsTieba() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		TiebaUser.tap(game, "yx_tieba_main_post");
		// pasted with two spaces, the cursor after it: the spaces go
		EditText account = (EditText) Host.view(game, "account");
		// The field is cleared first so that append adds just the pasted text; the field is
		// expected to drop the spaces as they arrive, turning "hong _ bd" into "hong_bd".
		account.setText("");
		account.append("hong _ bd");
		assertEquals("hong_bd", account.getText().toString());
		TiebaUser.type(game, "account", "hong_bd");
		TiebaUser.type(game, "account_password", "654321");
		TiebaUser.tap(game, "account_login");
		// The wrong password must give its own error text and leave the page open.
		Host.waitForText(game, "密码错误，请重新输入");

		TiebaUser.type(game, "account_password", "123456");
		TiebaUser.tap(game, "account_login");
		// After one wrong password, even the correct password is met with a request for a captcha.
		Host.waitForText(game, "请输入验证码");
		TiebaUser.type(game, "account_verifycode", "wrong");
		TiebaUser.tap(game, "account_login");
		Host.waitForText(game, "验证码错误，请重新输入");
		// The answer is read from SapiHelper's static captcha map, where exactly one captcha must
		// be outstanding; the wrong attempt above must therefore not leave a second one behind.
		TiebaUser.type(game, "account_verifycode", TiebaUser.captcha(SapiHelper.class));
		TiebaUser.tap(game, "account_login");
		// The forgot-password text appears only on the login page, so its absence means the page
		// has closed.
		Host.idleUntil("the login page closed", () -> !Host.screen(game).contains("忘记密码？"));

		Host.waitForText(game, "【公告】欢迎来到本吧");
		// After sign-in, the game session's uid becomes that of the game account bound to the
		// Baidu account.
		assertEquals("the game account bound to hong_bd", "10002",
				SessionManager.getInstance(game).getSession().getUid());
		TiebaUser.tap(game, "yx_tieba_main_msg");
		// The replies load without a second sign-in, which shows that the Tieba session was synced
		// during login.
		TiebaUser.waitForRow(game, "yx_tieba_message_list", "第12条建议：先清掉小怪再打。");
	}

	@Test
	public void anAccountWithoutAUserNameFillsOneNotTakenAndGoesHome() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		TiebaUser.tap(game, "yx_tieba_main_post");
		TiebaUser.signIn(game, "13800000005", "123456");
		Host.waitForText(game, "登录帐号：");
		// The page shows the account number masked, with only its first three and last four digits
		// visible.
		assertTrue(Host.screen(game).contains("138****0005"));

		TiebaUser.type(game, "username", "hong_bd");
		TiebaUser.tap(game, "done");
		// A name already held by another account is refused with an error, and the name page stays
		// open.
		Host.waitForText(game, "用户名已被使用，请换一个");
		TiebaUser.type(game, "username", "wu_ming");
		TiebaUser.tap(game, "done");
		UnrayoMainRegion region = (UnrayoMainRegion) Host.view(game, "main_region");
		// Index 0 of the main region is the home tab, where finishing the name page leads.
		Host.idleUntil("the home tab", () -> region.getSelectedIndex() == 0);

		// no replies to the new name yet: a pull-down refresh ends all the same
		TiebaUser.openTieba(game);
		// The new name has no replies yet, so the list shows its empty text.
		TiebaUser.tap(game, "yx_tieba_main_msg");
		Host.waitForText(game, "暂无内容");
		TiebaUser.pullDown(game, "yx_tieba_message_list");
		// The header's progress bar is found by its resource name; the refresh counts as ended
		// once the bar is no longer VISIBLE, even though nothing was loaded.
		View refreshing = Host.view(game, "yx_tieba_message_list").findViewById(
				game.getResources().getIdentifier("yx_xlistview_header_progressbar", "id", game.getPackageName()));
		Host.idleUntil("the refresh ended", () -> refreshing.getVisibility() != View.VISIBLE);
		TiebaUser.tap(game, "yx_tieba_message_left");

		TiebaUser.tap(game, "yx_tieba_main_post");
		// The post editor now opens directly, which shows the session holds a user name.
		Host.waitForText(game, "发送");

		// signed in again later, the account goes straight through with the name it has now
		game = TiebaUser.start();
		// This is a new game, so the account is signed out again and must sign in once more.
		TiebaUser.openTieba(game);
		TiebaUser.tap(game, "yx_tieba_main_post");
		TiebaUser.signIn(game, "13800000005", "123456");
		TiebaUser.tap(game, "yx_tieba_main_post");
		Host.waitForText(game, "发送");
		// The stored name is the one chosen earlier; the "" default would mean nothing was saved.
		assertEquals("wu_ming", AppConfig.getPrefs(game).getString("username", ""));
	}

	@Test
	public void anExpiredSessionOpensTheLoginPageAndSigningInAgainGoesHome() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		TiebaUser.tap(game, "yx_tieba_main_post");
		TiebaUser.signIn(game, "hong_bd", "123456");
		TiebaUser.openRow(game, "yx_tieba_list", "新手攻略：前期怎么快速升级？");
		TiebaUser.waitForRow(game, "yx_tieba_detail_list", "学到了，谢谢楼主");

		// the server no longer knows the session's token
		game.getSharedPreferences("yx_unrayo_session", 0).edit().putString("token", "expired").commit();
		// The token stored in the session preferences was just overwritten above, so this reply is
		// the first request to meet a token the server does not know.
		TiebaUser.type(game, "yx_tieba_text", "顶一下");
		TiebaUser.tap(game, "yx_tieba_answer");
		// The rejected token opens the login page, recognised by its forgot-password text.
		Host.waitForText(game, "忘记密码？");
		// The login page opened for an expired session offers no back button.
		assertFalse(Host.view(game, "yx_login_left").isShown());

		TiebaUser.signIn(game, "hong_bd", "123456");
		UnrayoMainRegion region = (UnrayoMainRegion) Host.view(game, "main_region");
		Host.idleUntil("the home tab", () -> region.getSelectedIndex() == 0);
		// Signing in replaces the overwritten token with a new one.
		assertFalse("expired".equals(SessionManager.getInstance(game).getSession().getToken()));
	}

	@Test
	public void signingInFromTheMeTabAsksForAUserNameAndShowsTheOneFilledIn() {
		Activity game = TiebaUser.start();
		UnrayoMainRegion region = (UnrayoMainRegion) Host.view(game, "main_region");
		// Index 4 of the main region is the me tab.
		region.setSelectedIndex(4);
		TextView bind = (TextView) Host.view(game, "yx_my_space_bind_text");
		TextView nickname = (TextView) Host.view(game, "yx_my_space_nickname");
		// My space has loaded once the nickname has text.
		Host.idleUntil("my space", () -> nickname.getText().length() > 0);
		assertEquals("绑定百度账号", bind.getText().toString());

		// an account without a user name: the me tab asks for one, then shows the name filled in
		TiebaUser.tap(game, "yx_my_space_bind_text");
		TiebaUser.signIn(game, "13800000006", "123456");
		Host.waitForText(game, "登录帐号：");
		// While the name page is open, the bind text on the me tab already asks for a user name.
		assertEquals("请完善用户名", bind.getText().toString());
		TiebaUser.type(game, "username", "li_si");
		TiebaUser.tap(game, "done");
		Host.idleUntil("the home tab", () -> region.getSelectedIndex() == 0);
		region.setSelectedIndex(4);
		// Back on the me tab, the bind text changes to the chosen name.
		Host.idleUntil("the filled-in name", () -> "li_si".equals(bind.getText().toString()));
	}
}
