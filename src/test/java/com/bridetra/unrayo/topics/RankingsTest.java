/*
 * Checks the rankings tab against a local CommunityServer: a new player's friend ranking holds
 * only themselves, the all-players ranking shows its rows and counts, and the menu rows open
 * invite contacts and get luck. A friend added through get luck must then appear in the friend
 * ranking. rows joins the all-list's rows into one string for waits and failure messages.
 */
package com.bridetra.unrayo.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rankings tab (701 friends and all, 509) and its menu rows to Get Luck and Invite Contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class RankingsTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/**
	 * The list's row texts joined by List.toString, so a wait can search every row at once.
	 */
	static String rows(Activity game) {
		return Ui.rows(game, "yx_rankingslist_alllist").toString();
	}

	@Test
	public void friendAndAllRankingsShowMyEntryAndTheCounts() {
		Activity game = Host.start();
		Ui.tab(game, 2);
		// A new player has no friend yet: only me is ranked, and the friends list follows; here
		// it finds no network, which the tab tells.
		System.setProperty("unrayo.server", "http://127.0.0.1:9");
		// The friends list is loaded while the property points at an unreachable address; finally
		// sets it back from CommunityServer.start() even if the wait fails.
		try {
			Host.idleUntil("the friends list's net error", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("unrayo.server", CommunityServer.start());
		}
		// showedToast searches every toast shown, not just the latest, so this toast may have come
		// before the network toast.
		assertTrue(ShadowToast.showedToast("排行里只有你，看看你的好友吧"));
		// With no friends, my rank is 1 and the friend count is 0.
		assertEquals("1", Ui.textOf(game, "yx_my_ranking_data"));
		assertEquals("好友 0 人", Ui.textOf(game, "yx_all_ranking_title"));

		Ui.click(game, "yx_rankingslist_all");
		Host.idleUntil("all players", () -> rows(game).contains("路人乙"));
		List<String> rows = Ui.rows(game, "yx_rankingslist_alllist");
		// Each row's text lists rank, name and score on separate lines; five players are ranked in
		// all.
		assertEquals(rows.toString(), 5, rows.size());
		// Row 0 and row 3 are checked by their rank, name and score lines, and my own rank below
		// is 5.
		assertTrue(rows.toString(), rows.get(0).contains("1\n小红\n12000") && rows.get(3).contains("4\n路人乙\n3000"));
		assertEquals("5", Ui.textOf(game, "yx_my_ranking_data"));
		assertEquals("5 人在玩", Ui.textOf(game, "yx_all_ranking_title"));
	}

	@Test
	public void menuRowsOpenGetLuckAndInviteContactsAndNewFriendsAreRanked() {
		Activity game = Host.start();
		Ui.tab(game, 2);
		Ui.tap(game, "邀请通讯录好友");
		Host.view(game, "yx_contact_content");
		// The title's left button leads back from the contacts page to the rankings.
		Ui.click(game, "yx_home_title_left");
		Ui.tap(game, "碰碰运气");
		// The first of the random players shown becomes a friend.
		ViewGroup players = (ViewGroup) Host.view(game, "yx_random_player_list");
		// Rows are added before their nicknames are filled in, so the wait also needs text in the
		// first nickname.
		Host.idleUntil("random players", () -> players.getChildCount() > 0
				&& ((TextView) players.getChildAt(0).findViewById(Ui.id(game, "yx_getluck_list_nickname"))).length() > 0);
		// The first player's name is kept so the friend ranking can be searched for it later.
		String name = ((TextView) players.getChildAt(0).findViewById(Ui.id(game, "yx_getluck_list_nickname"))).getText().toString();
		// The first player's checkbox picks them, and the add button sends the request.
		players.getChildAt(0).findViewById(Ui.id(game, "yx_getluck_list_checkbox")).performClick();
		Ui.click(game, "yx_btn_friends_add");
		// Back on the rankings, the friend ranking is loaded again with the new friend.
		Host.idleUntil("friends ranked", () -> rows(game).contains(name));
		// Adding one player as a friend raises the friend count to 1.
		assertEquals("好友 1 人", Ui.textOf(game, "yx_all_ranking_title"));
	}
}
