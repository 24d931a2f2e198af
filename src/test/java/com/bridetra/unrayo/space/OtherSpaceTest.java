/*
 * Opens another player's space, from the get-luck list or from my friends, and checks what the 501
 * reply fills in. It then drives the follow button both ways and the chat button. Follow state is
 * checked twice: by the button's text, and by whether 小红 shows in my friends after going back.
 * Player 10002 is 小红 in the server's seed data; the chat test first sends a letter as 10002
 * through Space.ask, so there is a conversation to open.
 */
package com.bridetra.unrayo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Another user's space (501): follow (506), unfollow (507) and chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class OtherSpaceTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	static String followText(Activity game) {
		return Space.text(game, "yx_other_space_be_friend_txt");
	}

	/** 小红's space, its 501 reply in. */
	static void hongsSpace(Activity game, ListView from, String avatarId) {
		// The avatar id differs between the get-luck rows and the friend rows, so each caller
		// passes it.
		Space.tapInRow(from, "小红", avatarId);
		Host.idleUntil("小红's space", () -> Space.text(game, "yx_other_space_nickname").equals("小红"));
	}

	@Test
	public void followAndUnfollowFlipTheButtonAndMyFriends() {
		Activity game = Host.start();
		ListView players = GetLuckTest.getLuck(game);
		hongsSpace(game, players, "yx_getluck_list_profile");
		assertEquals("hong_bd", Space.text(game, "yx_other_space_baidu_username"));
		assertEquals("未关注", followText(game));
		assertEquals("the game she plays", 1, ((GridView) Host.view(game, "yx_rec_game_grid")).getAdapter().getCount());

		Space.tap(Host.view(game, "yx_other_space_be_friend"));
		Host.idleUntil("followed", () -> followText(game).equals("已关注"));
		// Two back taps, after which the friends list must hold 小红 alone.
		Space.tap(Host.view(game, "yx_home_title_left"));
		Space.tap(Host.view(game, "yx_home_title_left"));
		ListView friends = (ListView) Host.view(game, "yx_friends_list");
		Host.idleUntil("小红 among my friends", () -> Space.rows(friends).size() == 1 && Space.rows(friends).get(0).startsWith("小红"));

		hongsSpace(game, friends, "yx_friend_profile_left");
		assertEquals("已关注", followText(game));
		Space.tap(Host.view(game, "yx_other_space_be_friend"));
		Host.idleUntil("unfollowed", () -> followText(game).equals("未关注"));
		Space.tap(Host.view(game, "yx_home_title_left"));
		// With no friends left, the list is made invisible rather than shown empty.
		Host.idleUntil("no friends left", () -> friends.getVisibility() == View.INVISIBLE);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void portraitShowsHerOneGame() {
		Activity game = Host.start();
		hongsSpace(game, GetLuckTest.getLuck(game), "yx_getluck_list_profile");
		assertEquals(1, ((GridView) Host.view(game, "yx_rec_game_grid")).getAdapter().getCount());
	}

	@Test
	public void chatOpensOurLetters() throws Exception {
		Activity game = Host.start();
		String me = SessionManager.getInstance(game).getSession().getUid();
		// Sent as 10002 with its seeded token to the signed-in user, as a text letter (letter_type
		// 0 with letter_text), unlike the picture letter in the viewer test.
		Space.ask(new JSONObject().put("tag", "805").put("uid", "10002").put("token", "seed-token-10002")
				.put("sendto_uid", me).put("letter_type", 0).put("letter_text", "周末一起打副本"));
		// Following 10002 puts 小红 into my friends, which is the route taken to her space here.
		Space.follow(game, Arrays.asList("10002"));
		hongsSpace(game, Space.myFriends(game), "yx_friend_profile_left");

		Space.tap(Host.view(game, "yx_other_space_chat"));
		// The chat screen must show the letter 10002 sent above.
		Host.waitForText(game, "周末一起打副本");
		assertEquals("小红", Space.text(game, "yx_home_title_middle"));
	}
}
