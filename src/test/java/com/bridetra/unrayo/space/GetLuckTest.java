/*
 * Checks the recommended players page. getLuck reaches the page from my friends through the
 * title's right button and waits until its rows load. The test then ticks the first two rows,
 * follows both with one tap, and expects them in the friend list in the same order. The community
 * server runs once per class, with its address in the unrayo.server property.
 */
package com.bridetra.unrayo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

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

/** Recommended players (505), ticked and followed in one request (506). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GetLuckTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/** My friends, then its title's 推荐玩家, once the players are in. */
	static ListView getLuck(Activity game) {
		Space.myFriends(game);
		Space.tap(Host.view(game, "yx_home_title_right"));
		ListView list = (ListView) Host.view(game, "yx_random_player_list");
		// The rows arrive only after the server's reply, so the list is polled instead of read at
		// once.
		Host.idleUntil("recommended players", () -> Space.rows(list).size() > 0);
		return list;
	}

	@Test
	public void tickedPlayersBecomeMyFriends() {
		Activity game = Host.start();
		ListView list = getLuck(game);
		List<String> players = Space.rows(list);
		assertEquals("the four seeded players", 4, players.size());
		// Each row's text begins with the player's name, taken as the text before its first space.
		String first = players.get(0).split(" ")[0], second = players.get(1).split(" ")[0];

		Space.tap(Host.view(game, "yx_btn_friends_add"));
		// Tapping add with nothing ticked only shows a toast.
		assertEquals("请先勾选玩家", ShadowToast.getTextOfLatestToast());
		// The checkboxes are found by id name inside the first two attached rows.
		Space.tap(list.getChildAt(0).findViewById(game.getResources().getIdentifier("yx_getluck_list_checkbox", "id", game.getPackageName())));
		Space.tap(list.getChildAt(1).findViewById(game.getResources().getIdentifier("yx_getluck_list_checkbox", "id", game.getPackageName())));
		Space.tap(Host.view(game, "yx_btn_friends_add"));
		// The toast names the first ticked player and the count of players, 2 here.
		Host.idleUntil("the follow reply", () -> ("已添加\"" + first + "\"等2位玩家为好友").equals(ShadowToast.getTextOfLatestToast()));

		ListView friends = (ListView) Host.view(game, "yx_friends_list");
		// After the follow, the friend list reloads to exactly the two new friends, in the order
		// they were ticked.
		Host.idleUntil("my friends again", () -> Space.rows(friends).size() == 2);
		assertTrue(Space.rows(friends).get(0).startsWith(first));
		assertTrue(Space.rows(friends).get(1).startsWith(second));
	}
}
