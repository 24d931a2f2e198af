/*
 * Each test starts the game through Host.start and prepares data by calling the server directly
 * with Server.ask and request codes. It then drives the UI and waits for texts or visibility with
 * Host's helpers.
 */
package com.bridetra.unrayo.messages;

import static com.bridetra.unrayo.messages.Server.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.unrayo.event.LogicController;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The unread badge (806), the message list's three tabs (801, 802, 803) with their paging, a
 * notice's text (807) and the message centre's counts, each as the signed-in user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MessageListTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void panelBadgeShowsOnStartWhenALetterIsUnread() throws Exception {
		Activity game = Host.start();
		String me = Server.myUid(game), token = SessionManager.getInstance(game).getSession().getToken();
		// The welcome notice, read on another device: nothing is left unread.
		String notice = ask(me, token, 803).getJSONArray("notify_list").getJSONObject(0).getString("url");
		ask(me, token, 807, "notify_id", notice);
		// A restart, so the badge can come only from the unread count read at start.
		game = Host.start();
		// An absence cannot be waited for, so two seconds of looper time pass before the check.
		long end = SystemClock.uptimeMillis() + 2000;
		Host.idleUntil("the unread count", () -> SystemClock.uptimeMillis() >= end);
		assertEquals(View.GONE, Host.view(game, "panelNew").getVisibility());

		Server.hongWrites(game, "在吗？");
		// A second restart must now show the badge for the unread letter.
		Activity again = Host.start();
		Host.idleUntil("the badge", () -> Host.view(again, "panelNew").getVisibility() == View.VISIBLE);
	}

	@Test
	public void threeTabsListMessagesDialoguesAndNotices() throws Exception {
		Activity game = Host.start();
		// Request 506 from another account naming this user makes the entry the first tab is
		// expected to list.
		ask(Server.QIANG, Server.QIANG_TOKEN, 506, "selected_player_list",
				new JSONArray().put(new JSONObject().put("uid", Server.myUid(game))));
		Server.hongWrites(game, "晚上一起玩吗");
		Server.openMessages(game);
		Host.waitForText(game, "关注了你");
		assertTrue(Host.screen(game).contains("阿强"));

		// Switching tabs must replace the rows, so the first tab's text is checked gone.
		Host.view(game, "yx_msglist_tab_notice").performClick();
		Host.waitForText(game, "欢迎来到星际突击吧");
		assertFalse(Host.screen(game).contains("关注了你"));

		Host.view(game, "yx_msglist_tab_letter").performClick();
		Host.waitForText(game, "晚上一起玩吗");
		assertTrue(Host.screen(game).contains("小红"));
		assertFalse(Host.screen(game).contains("欢迎来到星际突击吧"));

		// The dialogue's picture opens 小红's space.
		Host.view(game, "yx_privatemsglist_profile").performClick();
		Host.view(game, "yx_other_space_chat");
		Host.waitForText(game, "小红");
	}

	@Test
	public void shortMessagesPageByTenLoadMoreAndRefresh() throws Exception {
		Activity game = Host.start();
		String me = Server.myUid(game), token = SessionManager.getInstance(game).getSession().getToken();
		// One topic of this user's, then 11 comments on it from another account, one more than a
		// page holds.
		String topic = ask(me, token, 303, "topic_type", 0, "topic_text", "来组队").getString("topic_id");
		for (int i = 1; i <= 11; i++) {
			ask(Server.HONG, Server.HONG_TOKEN, 304, "topic_id", topic, "comment_text", "第" + i + "条");
		}
		Server.openMessages(game);
		ListView list = (ListView) Host.view(game, "yx_msglist_list");
		View more = Host.view(game, "yx_xlistview_footer_content");
		// The first page holds 10 rows, and the footer stays because a full page may have more
		// behind it.
		Host.idleUntil("page 0", () -> rows(list) == 10);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Child 0 is the header row; height 0 shows that no pull is left open.
		assertEquals("the pull header takes no room", 0, list.getChildAt(0).getHeight());

		more.performClick();
		Host.idleUntil("page 1", () -> rows(list) == 11);
		// Page 1 has one row, fewer than 10, so the list turns loading more off.
		assertEquals("the last page came back short", View.GONE, more.getVisibility());

		ask(Server.HONG, Server.HONG_TOKEN, 304, "topic_id", topic, "comment_text", "第12条");
		// The twelfth comment shows only after the pull refreshes from page 0, which drops back to
		// 10 rows.
		Server.pullDown(list);
		Host.idleUntil("page 0 again", () -> rows(list) == 10 && Host.screen(game).contains("第12条"));
		assertEquals(View.VISIBLE, more.getVisibility());
		Host.idleUntil("the header folded away", () -> list.getChildAt(0).getHeight() == 0);
	}

	@Test
	public void noticeRowOpensItsText() {
		Activity game = Host.start();
		Server.openMessages(game);
		Host.view(game, "yx_msglist_tab_notice").performClick();
		Server.tapRow(game, "yx_msglist_list", "欢迎来到星际突击吧");
		Host.waitForText(game, "在这里可以发话题、交朋友、比排名。请文明发言。");
		// The time the row showed.
		String time = ((TextView) Host.view(game, "yx_notify_detail_time")).getText().toString();
		// Two digits each for month, day, hour and minute, in the form MM-dd HH:mm.
		assertTrue(time, time.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		Host.view(game, "yx_topicdetail_title_left").performClick();
		Host.waitForText(game, "欢迎来到星际突击吧");
		// Back on the list, the row must show the same time string.
		assertTrue(Host.screen(game).contains(time));
	}

	@Test
	public void messageCentreCountsWhatIsUnreadAndOpensThatTab() throws Exception {
		Activity game = Host.start();
		ask(Server.QIANG, Server.QIANG_TOKEN, 506, "selected_player_list",
				new JSONArray().put(new JSONObject().put("uid", Server.myUid(game))));
		Server.hongWrites(game, "第一封");
		Server.hongWrites(game, "第二封");
		// Nothing in the pages routes here; the command is the program's own way in.
		LogicController.getInstance().forwardViewCommand(ViewType.VT_MsgCenter, null);
		// Expects 1 topic message, 2 letters and 1 notice, in grid order.
		Host.waitForText(game, "话题消息\n1\n私信\n2\n通知\n1");

		GridView grid = (GridView) Host.view(game, "yx_msg_center_grid");
		// Item 1 is the letters cell, and it must open the list on the letter tab.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Host.waitForText(game, "第二封");
		assertTrue(Host.view(game, "yx_msglist_tab_letter").isSelected());
	}

	@Test
	public void lostNetworkShowsTheErrorAndAnExpiredSessionOpensSignIn() {
		Activity game = Host.start();
		Server.openMessages(game);
		// With the server down, the next request fails as a network error.
		CommunityServer.stop();
		try {
			Host.view(game, "yx_msglist_tab_letter").performClick();
			Host.idleUntil("the toast", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			Host.waitForText(game, "网络不给力，请稍后再试");
		} finally {
			// Restarted in finally, so later tests still have a server even when the wait fails.
			System.setProperty("unrayo.server", CommunityServer.start());
		}
		// The server came back without this session (2009).
		Host.view(game, "yx_msglist_tab_notice").performClick();
		// Waits for the sign-in page's view, which the expired-session reply opens.
		Host.view(game, "yx_login_left");
	}

	private static int rows(ListView list) {
		// Counts data rows only, since the pull header and the load-more footer are list items
		// too.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
