/*
 * Drives the topic detail page under Robolectric against a local CommunityServer, started once for
 * the class. The app reaches the server through the unrayo.server system property. Each test opens
 * a topic from the topic tab through openTopic. It then types a comment or records a voice
 * comment. Host.idleUntil runs the app until the detail list shows the result.
 */
package com.bridetra.unrayo.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.util.ConstantsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The topic detail (302): comments page by page, a text comment and a voice comment (304). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TopicDetailTest {

	@BeforeClass
	public static void startServer() {
		// The app finds its server through this property, and CommunityServer.start() returns the
		// address to put there, so it must be set before any test starts the game.
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/**
	 * Opens tab 1, scrolls its list to the row with the text and taps it, then looks up the detail
	 * page's send button, so callers can fill the comment box right away.
	 */
	static Activity openTopic(String text) {
		Activity game = Host.start();
		Ui.tab(game, 1);
		Ui.scrollTo(game, "yx_topiclist_list", text);
		Ui.tap(game, text);
		Host.view(game, "yx_comment_send");
		return game;
	}

	/**
	 * All row texts joined by List.toString, so a contains check matches text in any row of the
	 * detail list.
	 */
	static String comments(Activity game) {
		return Ui.rows(game, "yx_topicdetail_list").toString();
	}

	@Test
	public void commentsComePageByPageAndASentCommentShows() {
		Activity game = openTopic("今天终于打过第十关了！");
		// Waits for the first page of comments before sending, so the sent comments join a loaded
		// list.
		Host.idleUntil("its comments", () -> comments(game).contains("多用护盾就行。"));
		// Each comment sent heads the list; with two comments and nine more, the oldest goes to the next page.
		for (int i = 3; i <= 11; i++) {
			String text = "第" + i + "楼";
			((EditText) Host.view(game, "yx_comment_text")).setText(text);
			Ui.click(game, "yx_comment_send");
			// Waits for each comment to head the list before the next is sent, so the nine arrive
			// in order; Ui.click's pause keeps the taps from being dropped.
			Host.idleUntil(text, () -> Ui.rows(game, "yx_topicdetail_list").get(0).contains(text));
		}
		// With 2 comments and 9 sent there are 11, and ten rows show, so a page holds ten and one
		// comment waits for the next page.
		Ui.scrollTo(game, "yx_topicdetail_list", "查看更多");
		assertEquals(10, Ui.rows(game, "yx_topicdetail_list").size());
		Ui.tap(game, "查看更多");
		// The oldest comment, pushed off the first page, comes back with the next page, bringing
		// the rows to eleven.
		Host.idleUntil("the next page", () -> comments(game).contains("厉害，求攻略！"));
		assertEquals(11, Ui.rows(game, "yx_topicdetail_list").size());
		Ui.scrollTo(game, "yx_topicdetail_list", "厉害，求攻略！");
		// With all eleven loaded, the end of the list shows no load-more row.
		assertFalse(Host.screen(game).contains("查看更多"));
	}

	@Test
	public void voiceCommentIsUploadedThenSent() throws IOException {
		Activity game = openTopic("第五关的隐藏道具在左上角。");
		// The author's nickname shows once the topic has loaded, before the comment bar is
		// switched to voice.
		Host.idleUntil("the topic", () -> Ui.textOf(game, "yx_topiclist_nickname").equals("阿强"));
		Ui.click(game, "yx_comment_in");
		View speak = Host.view(game, "yx_comment_speak");
		// A long click starts recording; the ACTION_UP below ends it.
		speak.performLongClick();
		// The microphone's clip, as the recorder leaves it.
		File voice = new File(ConstantsHolder.VOICE_PATH);
		// Creates the folder of VOICE_PATH so the write below does not fail in a fresh test
		// directory.
		voice.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(voice)) {
			out.write("#!AMR\n".getBytes());
		}
		long start = System.currentTimeMillis();
		// Holds the button for more than 1100 ms while the app runs, so the clip is over a second
		// long and the comment below shows 1 as its length.
		Host.idleUntil("a second of talk", () -> System.currentTimeMillis() - start > 1100);
		// Releasing the button ends the recording, and the clip is uploaded and then sent as a
		// comment.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		Host.idleUntil("the voice comment", () -> comments(game).contains("[语音] 1\""));
	}
}
