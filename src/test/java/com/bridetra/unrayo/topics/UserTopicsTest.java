/*
 * Covers the pages that list a user's topics: my topics with praise and delete, and another user's
 * topics without delete. It also covers joined topics and the more-games list. Tests start from
 * Host.start and move through the panel's tabs and title buttons. My topics is reached from tab 4
 * through openMyTopics. The delete test publishes its own topic first through Ui.publish. The
 * joined-topics test praises one topic and comments on another before it checks the list.
 */
package com.bridetra.unrayo.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

/** My topics with delete (305), another user's topics (504), joined topics (508), more games (601). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class UserTopicsTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/**
	 * Tab 4 is the user's own space, where the my-topic button opens the list of topics they
	 * published.
	 */
	static Activity openMyTopics(Activity game) {
		Ui.tab(game, 4);
		Ui.click(game, "yx_my_space_my_topic");
		return game;
	}

	@Test
	public void myTopicsOpenAndDeleteTheTopic() {
		Activity game = Host.start();
		Ui.publish(game, "这个话题马上删掉");
		openMyTopics(game);
		// Waits until my topics has loaded the just-published topic from the server.
		Host.idleUntil("my topic", () -> Ui.rows(game, "yx_ta_topic_my_list").toString().contains("这个话题马上删掉"));
		// A praise that cannot reach the server tells so.
		System.setProperty("unrayo.server", "http://127.0.0.1:9");
		try {
			// A pause first, since the praise below is a plain performClick rather than Ui.click.
			Ui.pause(600);
			Ui.inRow(game, "这个话题马上删掉", "yx_topiclist_praise_count").performClick();
			Host.idleUntil("the net error", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so the rest of this test and later tests reach a server.
			System.setProperty("unrayo.server", CommunityServer.start());
		}
		// Opens the topic and returns with the title's left button, so the delete below runs on
		// the list after a return from the detail page.
		Ui.tap(game, "这个话题马上删掉");
		Host.view(game, "yx_comment_send");
		Ui.click(game, "yx_topicdetail_title_left");

		Ui.inRow(game, "这个话题马上删掉", "yx_delete").performClick();
		Host.idleUntil("deleted", () -> "话题已删除".equals(ShadowToast.getTextOfLatestToast()));
		// The row leaves the list at once; leaving the page, opening it again and waiting a second
		// still shows none, so the server dropped the topic too.
		assertEquals(0, Ui.rows(game, "yx_ta_topic_my_list").size());
		Ui.click(game, "yx_home_title_left");
		Ui.click(game, "yx_my_space_my_topic");
		Ui.pause(1000);
		assertEquals(0, Ui.rows(game, "yx_ta_topic_my_list").size());

		// The topic tab still lists it until reloaded; opening it tells it is gone.
		Ui.tab(game, 1);
		Ui.tap(game, "这个话题马上删掉");
		Host.waitForText(game, "该话题已被删除");
	}

	@Test
	public void anotherUsersTopicsHaveNoDeleteAndOpen() {
		Activity game = Host.start();
		Ui.tab(game, 1);
		Ui.scrollTo(game, "yx_topiclist_list", "今天终于打过第十关了！");
		// The profile area in the author's row opens that user's space.
		Ui.inRow(game, "今天终于打过第十关了！", "yx_topiclist_profile").performClick();
		Host.idleUntil("小红's space", () -> Ui.textOf(game, "yx_other_space_nickname").equals("小红"));
		Ui.click(game, "yx_other_space_my_topic");
		Host.idleUntil("her topics", () -> Ui.rows(game, "yx_ta_topic_list").toString().contains("今天终于打过第十关了！"));
		assertEquals("小红的话题", Ui.textOf(game, "yx_home_title_middle"));
		// Another user's rows hide the delete button entirely, GONE rather than only invisible.
		assertEquals(View.GONE, Ui.inRow(game, "今天终于打过第十关了！", "yx_delete").getVisibility());
		Ui.tap(game, "今天终于打过第十关了！");
		Host.idleUntil("the topic", () -> Ui.rows(game, "yx_topicdetail_list").toString().contains("多用护盾就行。"));
	}

	@Test
	public void joinedTopicsShowWhatIPraisedAndCommented() {
		Activity game = Host.start();
		Ui.tab(game, 1);
		Ui.scrollTo(game, "yx_topiclist_list", "有人一起组队吗？");
		// One praise here and one comment below give the joined list one row of each kind.
		Ui.inRow(game, "有人一起组队吗？", "yx_topiclist_praise_count").performClick();
		Ui.scrollTo(game, "yx_topiclist_list", "第五关的隐藏道具在左上角。");
		Ui.tap(game, "第五关的隐藏道具在左上角。");
		((EditText) Host.view(game, "yx_comment_text")).setText("学到了");
		Ui.click(game, "yx_comment_send");
		Host.idleUntil("commented", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		Ui.tab(game, 4);
		Ui.click(game, "yx_my_space_my_replid_topic");
		// Waits for exactly two rows, one for the praise and one for the comment.
		Host.idleUntil("joined topics", () -> Ui.rows(game, "yx_my_joined_topic_list").size() == 2);
		List<String> rows = Ui.rows(game, "yx_my_joined_topic_list");
		// The comment, made last, heads the list; each row names the action and shows a text of
		// the topic.
		assertTrue(rows.toString(), rows.get(0).contains("我评论了") && rows.get(0).contains("攻略"));
		assertTrue(rows.toString(), rows.get(1).contains("我赞了") && rows.get(1).contains("求助"));
		// Tapping the praise row opens the praised topic, whose comment then loads.
		Ui.tap(game, "我赞了");
		Host.idleUntil("the topic", () -> Ui.rows(game, "yx_topicdetail_list").toString().contains("我来！"));
	}

	@Test
	public void moreGamesOpenTheirPageOrDownload() {
		Activity game = Host.start();
		Ui.click(game, "yx_home_more_game");
		Host.idleUntil("the games", () -> Ui.rows(game, "yx_game_list").size() == 3);
		// Three games fit on one page, so no load-more row shows.
		assertFalse(Host.screen(game).contains("查看更多"));
		Ui.tap(game, "极速飞车");
		// Tapping a game starts its detail page; Robolectric records the intent, whose data holds
		// the game's id.
		Intent detail = shadowOf(game).getNextStartedActivity();
		assertTrue(String.valueOf(detail), detail.getDataString().contains("g3"));
		Ui.inRow(game, "方块农场", "yx_download_area").performClick();
		Intent download = shadowOf(game).getNextStartedActivity();
		// A row's download area starts an intent for the game's APK, whose data ends with the
		// files path and the game id.
		assertTrue(String.valueOf(download), download.getDataString().endsWith("/files/g2.apk"));
	}
}
