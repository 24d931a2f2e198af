/*
 * Robolectric tests against a local CommunityServer whose address reaches the SDK through the
 * unrayo.server system property; the server is started once for the class and stopped after it.
 * One test follows the start step by step from a freshly built Activity, and the other uses
 * Host.start and polls the handle's badge.
 */
package com.bridetra.unrayo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bridetra.unrayo.messages.Server;
import com.bridetra.unrayo.request.ResponseParser;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start as the host game runs it: its Activity starts the SDK, the start-up request signs the
 * device in, the panel attaches to the window and opens, and every tab shows its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartTest {

	@BeforeClass
	public static void startServer() {
		// Set before any test builds the Activity, so the SDK finds the server.
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void hostStartSignsInOpensThePanelAndShowsEveryTab() throws Exception {
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		View handle = StartGame.waitFor(game, "panelHandle");

		Session session = SessionManager.getInstance(game).getSession();
		assertNotNull("101 signed the device in", session);
		// Sign-in must have left a non-empty token in the session.
		assertTrue(session.getToken().length() > 0);
		// The start-up reply as its toString logs it keeps the token out.
		String logged = ResponseParser.parseResponse(101, Server.ask(session.getUid(), session.getToken(), 101).toString()).toString();
		// logged is request 101 asked straight from the server, parsed the way the app parses it,
		// then printed with toString; it must carry the uid but not the token.
		assertTrue(logged, logged.contains(session.getUid()));
		assertFalse(logged, logged.contains(session.getToken()));
		assertTrue(handle.isAttachedToWindow());

		handle.performClick();
		StartGame.idle(1000);
		assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(l -> l.msg.equals("panel open")));

		UnrayoMainRegion region = (UnrayoMainRegion) StartGame.waitFor(game, "main_region");
		// One expected text per tab index 0 to 4; each tab gets two seconds of looper time to load
		// its page.
		String[] expected = {"星际突击吧", "第五关的隐藏道具在左上角。", "我的排名", "【公告】欢迎来到本吧", "个人中心"};
		for (int tab = 0; tab < expected.length; tab++) {
			region.setSelectedIndex(tab);
			StartGame.idle(2000);
			String text = StartGame.screenText(region);
			assertEquals(tab, region.getSelectedIndex());
			assertTrue("tab " + tab + " shows " + expected[tab], text.contains(expected[tab]));
		}
	}

	@Test
	public void theHandlesBadgeFollowsTheUnreadCountWithoutATap() throws Exception {
		Activity game = Host.start();
		View badge = Host.view(game, "panelNew");
		Host.idleUntil("the welcome notice unread", () -> badge.getVisibility() == View.VISIBLE);
		Session me = SessionManager.getInstance(game).getSession();
		String notice = Server.ask(me.getUid(), me.getToken(), 803).getJSONArray("notify_list").getJSONObject(0).getString("url");
		// Marks the only notice read with 807; after one UNREAD_PERIOD the activity's periodic
		// check must hide the badge without any tap.
		Server.ask(me.getUid(), me.getToken(), 807, "notify_id", notice);
		StartGame.idle(GameActivity.UNREAD_PERIOD);
		Host.idleUntil("the badge off, all read", () -> badge.getVisibility() == View.GONE);

		// A new letter from another account must bring the badge back on the next period.
		Server.hongWrites(game, "在吗？");
		StartGame.idle(GameActivity.UNREAD_PERIOD);
		Host.idleUntil("the badge on, a new letter", () -> badge.getVisibility() == View.VISIBLE);
	}
}
