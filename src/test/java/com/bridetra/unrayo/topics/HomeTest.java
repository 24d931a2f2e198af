/*
 * Checks the home tab against a local CommunityServer. Topics, authors, games and a forum photo
 * fetched from the server must appear, and the title must fit between its buttons on one line. A
 * player count that shrinks must hide the digits it no longer uses. The title buttons, a topic row
 * and an author picture must each open their page. The Ui helpers provide row lookup, tab
 * switching and clicks.
 */
package com.bridetra.unrayo.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.view.UnrayoPlayerCountLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home tab (201): the bar, its topics with their authors, the games and the Tieba photos; the
 * title navigates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class HomeTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void homeShowsTopicsAuthorsAndGamesAndItsTitleNavigates() {
		Activity game = Host.start();
		Host.waitForText(game, "第五关的隐藏道具在左上角。");
		String home = Host.screen(game);
		assertTrue(home, home.contains("星际突击吧") && home.contains("今天终于打过第十关了！") && home.contains("方块农场"));
		TextView title = (TextView) Host.view(game, "yx_home_title_middle");
		// The title's left edge must not come before the left button's right edge, and its right
		// edge must not pass the left edge of the refresh button's parent.
		assertTrue("the title lies between the buttons, on one line", title.getLeft() >= Host.view(game, "yx_home_title_left").getRight()
				&& title.getRight() <= ((View) Host.view(game, "yx_home_title_refresh").getParent()).getLeft()
				&& title.getLineCount() == 1);
		// A count that shrinks, from four digits to two, shows the two.
		UnrayoPlayerCountLayout count = (UnrayoPlayerCountLayout) Host.view(game, "yx_player_count");
		count.setDisplayText("1234");
		// Setting four digits and then two checks that the children used for the longer count are
		// hidden afterwards.
		count.setDisplayText("12");
		StringBuilder shown = new StringBuilder();
		// Only VISIBLE children are joined, so digits left over from "1234" would make this read
		// longer than "12".
		for (int i = 0; i < count.getChildCount(); i++) {
			if (count.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown.append(((TextView) count.getChildAt(i)).getText());
			}
		}
		assertEquals("12", shown.toString());
		// A Tieba photo, fetched from the forum's picture server.
		Host.waitForText(game, "新手攻略：前期怎么快速升级？");
		ImageView photo = (ImageView) Ui.inRow(game, "新手攻略：前期怎么快速升级？", "yx_rec_tieba_screen_shot");
		// A width of 160 tells the photo from the server apart from any placeholder.
		Host.idleUntil("the Tieba photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 160);

		// The author's picture opens that user's space.
		Ui.inRow(game, "今天终于打过第十关了！", "yx_rec_topic_profile").performClick();
		// Tapping the author's picture must open that author's space, shown by the nickname there.
		Host.idleUntil("小红's space", () -> Ui.textOf(game, "yx_other_space_nickname").equals("小红"));

		// Each pair is a home button's id and a view id that must exist after that button is
		// clicked.
		String[][] titleTargets = {{"yx_home_title_left", "yx_my_space_nickname"}, {"yx_home_title_message", "yx_msglist_list"},
				{"yx_home_title_icon_edit", "yx_topicedit_edit"}, {"yx_home_more_game", "yx_game_list"}};
		for (String[] target : titleTargets) {
			// Switching to tab 1 and back to tab 0 returns to the home page before each button is
			// tried.
			Ui.tab(game, 1);
			Ui.tab(game, 0);
			Ui.click(game, target[0]);
			Host.view(game, target[1]);
		}
		Host.waitForText(game, "极速飞车");
		// A topic row opens the topic.
		Ui.tab(game, 1);
		// The same switch returns home before the topic row is tapped.
		Ui.tab(game, 0);
		Ui.tap(game, "第五关的隐藏道具在左上角。");
		// The topic page is recognised by its comment send button, then by the author's nickname.
		Host.view(game, "yx_comment_send");
		Host.idleUntil("阿强's topic", () -> Ui.textOf(game, "yx_topiclist_nickname").equals("阿强"));
	}
}
