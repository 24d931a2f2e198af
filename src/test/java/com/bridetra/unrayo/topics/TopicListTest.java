/*
 * Checks the topic tab against a local CommunityServer. It covers the list order under both sort
 * types with the ad row mixed in, and opening the ad and a topic. It also covers the net error
 * when no server answers, and praising a topic. Most tests start through openTopics, which waits
 * until the newest topic FIRST shows. Two tests point unrayo.server at a port where nothing
 * listens so that requests fail. They then point it back at a started server, so later tests still
 * reach one.
 */
package com.bridetra.unrayo.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** The topic tab (301): topics by sort type with the ad row, praise (306) and opening a topic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TopicListTest {
	/**
	 * The server's three topics, FIRST the newest; sorted by praise, THIRD comes first.
	 */
	static final String FIRST = "第五关的隐藏道具在左上角。", SECOND = "有人一起组队吗？", THIRD = "今天终于打过第十关了！";

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/**
	 * Starts the game, opens tab 1 and waits for the newest topic, so the list has loaded before
	 * callers read its rows.
	 */
	static Activity openTopics() {
		Activity game = Host.start();
		Ui.tab(game, 1);
		Host.waitForText(game, FIRST);
		return game;
	}

	/** The list's rows, top to bottom, show these texts. */
	static void assertRows(Activity game, String... texts) {
		// Checks both the count and the order, each row only having to contain its text, since a
		// row also shows nickname and counts; the rows' text is each failure's message.
		List<String> rows = Ui.rows(game, "yx_topiclist_list");
		assertEquals(rows.toString(), texts.length, rows.size());
		for (int i = 0; i < texts.length; i++) {
			assertTrue(rows.toString(), rows.get(i).contains(texts[i]));
		}
	}

	@Test
	public void listsTopicsBySortTypeWithTheAdRowAndOpensThem() {
		Activity game = openTopics();
		// Newest first, the ad as the third row; three topics are less than a page, so no more loads.
		assertRows(game, FIRST, SECOND, "方块农场", THIRD);
		// Scrolling to the last topic brings the list's end on screen, where a load-more row would
		// show.
		Ui.scrollTo(game, "yx_topiclist_list", THIRD);
		assertFalse(Host.screen(game).contains("查看更多"));
		Ui.scrollTo(game, "yx_topiclist_list", "种菜、养鸡、盖房子。");
		Ui.tap(game, "种菜、养鸡、盖房子。");
		// The ad row starts an activity whose data names the game; Robolectric records the intent
		// and getNextStartedActivity hands it over.
		Intent ad = shadowOf(game).getNextStartedActivity();
		// The null check sits inside the assertion so a missing intent fails with the message
		// null, not with a NullPointerException.
		assertTrue(String.valueOf(ad), ad != null && ad.getDataString().contains("g2"));

		// The top button sorts by praise; the wait checks the first row as well as the count,
		// since the old list also has four rows.
		Ui.click(game, "yx_topiclist_top");
		Host.idleUntil("the most praised first", () -> Ui.rows(game, "yx_topiclist_list").size() == 4
				&& Ui.rows(game, "yx_topiclist_list").get(0).contains(THIRD));
		// The ad keeps the third place in this order too.
		assertRows(game, THIRD, FIRST, "方块农场", SECOND);

		Ui.scrollTo(game, "yx_topiclist_list", SECOND);
		Ui.tap(game, SECOND);
		Host.view(game, "yx_comment_send");
		// The second topic opened from the sorted list loads its comment from the server.
		Host.idleUntil("its comment", () -> Ui.rows(game, "yx_topicdetail_list").toString().contains("我来！"));
	}

	@Test
	public void aFailedLoadShowsTheNetErrorAndTheTabLoadsAgain() {
		Activity game = Host.start();
		// The network goes away: nothing answers on that port.
		System.setProperty("unrayo.server", "http://127.0.0.1:9");
		// Opening the tab loads from the dead address, which shows the error on screen and as a
		// toast.
		Ui.tab(game, 1);
		Host.waitForText(game, "网络不给力，请稍后再试");
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The property points to a running server again; leaving the tab and opening it again
		// loads the list anew, and the error text goes away.
		System.setProperty("unrayo.server", CommunityServer.start());
		Ui.tab(game, 0);
		Ui.tab(game, 1);
		Host.waitForText(game, FIRST);
		assertFalse(Host.screen(game).contains("网络不给力"));
	}

	@Test
	public void praiseRaisesTheCountOnceAndReachesTheServer() {
		Activity game = openTopics();
		Ui.scrollTo(game, "yx_topiclist_list", SECOND);
		// The praise count in the second topic's row, found from the topic's text; it starts at 0.
		TextView praise = (TextView) Ui.inRow(game, SECOND, "yx_topiclist_praise_count");
		assertEquals("0", praise.getText().toString());
		// The count and the toast change at once, before any reply from the server.
		praise.performClick();
		assertEquals("1", praise.getText().toString());
		assertEquals("赞 +1", ShadowToast.getTextOfLatestToast());
		// A tap within half a second of the last is dropped, so the click is repeated while the
		// app runs until the already-praised toast shows; the count stays 1.
		Host.idleUntil("a second tap is taken", () -> {
			praise.performClick();
			return "您已经赞过了！".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals("1", praise.getText().toString());

		// The server counted it: another start shows it praised once.
		Activity again = openTopics();
		Ui.scrollTo(again, "yx_topiclist_list", SECOND);
		TextView shown = (TextView) Ui.inRow(again, SECOND, "yx_topiclist_praise_count");
		assertEquals("1", shown.getText().toString());
		// isSelected marks the topic as praised by this user in the reloaded row.
		assertTrue(shown.isSelected());
	}

	@Test
	public void aPraiseThatCannotReachTheServerShowsTheNetError() {
		Activity game = openTopics();
		System.setProperty("unrayo.server", "http://127.0.0.1:9");
		try {
			// The count goes up on screen at once; only the request to the server fails, so the
			// net error toast follows the praise toast.
			Ui.inRow(game, FIRST, "yx_topiclist_praise_count").performClick();
			assertEquals("赞 +1", ShadowToast.getTextOfLatestToast());
			Host.idleUntil("the net error", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so later tests reach a server even when this one fails.
			System.setProperty("unrayo.server", CommunityServer.start());
		}
	}
}
