/*
 * Publishes topics from the topic tab's editor against a local CommunityServer and checks what the
 * topic list shows afterwards, and how refusals are reported by toasts. openEditor opens the
 * editor and waits one second for its screenshot. publishShowsOneToast counts toasts before and
 * after publishing, so a repeated toast fails the test. Paging is checked by publishing until the
 * list holds a full page, then following the 查看更多 row. A lost network is simulated by pointing
 * "unrayo.server" at a local address with no server behind it, then restoring the old value.
 */
package com.bridetra.unrayo.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Publishing a topic from TopicEditView (102/103, the screenshot upload, 303) and its refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PublishTest {
	/**
	 * The topic list's view id, used for Ui.rows and scrolling.
	 */
	static final String LIST = "yx_topiclist_list";

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/** Opens publishing from the topic tab; the page takes its screenshot a second later. */
	static Activity openEditor() {
		Activity game = Host.start();
		Ui.tab(game, 1);
		// The topic list must have loaded before the editor's title button is used.
		Host.idleUntil("the topics", () -> Ui.rows(game, LIST).size() > 0);
		Ui.click(game, "yx_topiclist_title_right");
		Host.view(game, "yx_topicedit_edit");
		// This waits out the second after which the page takes its screenshot, so a publish that
		// follows includes it.
		Ui.pause(1000);
		return game;
	}

	/** Taps publish: one toast, with that text, and nothing more within a second. */
	static void publishShowsOneToast(Activity game, String text) {
		// Counting before the tap lets the wait end only on a new toast, not on an older one with
		// the same text.
		int before = ShadowToast.shownToastCount();
		Ui.click(game, "yx_topicedit_title_right2");
		Host.idleUntil(text, () -> ShadowToast.shownToastCount() > before);
		// A further second runs the looper, so any second toast would be counted by the check
		// below.
		Ui.pause(1000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void textTopicWithTagAndScreenshotShowsInTheTopicList() {
		Activity game = openEditor();
		((EditText) Host.view(game, "yx_topicedit_edit")).setText("今晚八点一起打副本");
		// title_right1 leads to the tags; 换一批 shows another set, and 求助 is then picked from it.
		Ui.click(game, "yx_topicedit_title_right1");
		Ui.tap(game, "换一批");
		Ui.tap(game, "求助");
		Ui.click(game, "yx_topicedit_title_right2");
		Host.idleUntil("published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		// The newest topic is expected in row 0 once the list has reloaded.
		Host.idleUntil("the list reloaded", () -> Ui.rows(game, "yx_topiclist_list").get(0).contains("今晚八点一起打副本"));
		assertTrue(Ui.rows(game, "yx_topiclist_list").get(0).contains("求助"));
		// The topic published with a screenshot shows the screenshot view in its row.
		assertEquals(View.VISIBLE, Ui.inRow(game, "今晚八点一起打副本", "yx_topiclist_screen_shot").getVisibility());
	}

	@Test
	public void theTopicListPagesByTenTopicsNotCountingTheAdRow() {
		Activity game = Host.start();
		Ui.tab(game, 1);
		// Rows include the ad row, so the loop below starts from the row count minus 1 and
		// publishes until there are nine topics; with 3 rows it publishes 话题2 through 话题8.
		Host.waitForText(game, "第五关的隐藏道具在左上角。");
		// Nine topics and the ad are less than a page of ten topics: nothing more to load.
		for (int topics = Ui.rows(game, LIST).size() - 1; topics < 9; topics++) {
			Ui.publish(game, "话题" + topics);
		}
		// Nine topics plus the ad row make 10 rows.
		Host.idleUntil("nine topics", () -> Ui.rows(game, LIST).size() == 10);
		Ui.scrollTo(game, LIST, "今天终于打过第十关了！");
		// With fewer than ten topics on the page, no row offers more.
		assertFalse(Host.screen(game).contains("查看更多"));

		Ui.publish(game, "第十个话题");
		Ui.publish(game, "第十一个话题");
		// Eleven topics fill the first page with ten topics plus the ad row, 11 rows in all, and
		// leave the oldest topic for the next page.
		Host.idleUntil("a full page", () -> Ui.rows(game, LIST).size() == 11);
		Ui.scrollTo(game, LIST, "查看更多");
		Ui.tap(game, "查看更多");
		// Loading the next page adds that single oldest topic as index 11.
		Host.idleUntil("the next page", () -> Ui.rows(game, LIST).size() == 12);
		assertTrue(Ui.rows(game, LIST).get(11).contains("今天终于打过第十关了！"));
		Ui.scrollTo(game, LIST, "今天终于打过第十关了！");
		assertFalse(Host.screen(game).contains("查看更多"));
	}

	@Test
	public void publishRefusesWhatIsMissingAndSensitiveWords() {
		Activity game = openEditor();
		Ui.click(game, "yx_topicedit_title_right1");
		int toasts = ShadowToast.shownToastCount();
		Ui.click(game, "yx_topicedit_title_right2");
		// An empty editor is refused at once, without any request, so the toast is already there
		// without waiting on the looper.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// A voice topic needs a voice tag first, then a recording.
		Ui.click(game, "yx_topicedit_title_left2");
		// title_left2 and yx_topicedit_in switch the editor to a voice topic, which is refused
		// first for lacking a tag and then for lacking a recording.
		Ui.click(game, "yx_topicedit_in");
		Ui.click(game, "yx_topicedit_title_right1");
		Ui.click(game, "yx_topicedit_title_right2");
		assertEquals("请选择一个语音标签", ShadowToast.getTextOfLatestToast());
		Ui.tap(game, "换一批");
		Ui.tap(game, "唱歌");
		Ui.click(game, "yx_topicedit_title_right2");
		assertEquals("请先按住按钮录音", ShadowToast.getTextOfLatestToast());

		// A sensitive word (3002) and a lost network each give their own toast, once.
		Ui.click(game, "yx_topicedit_title_left2");
		Ui.click(game, "yx_topicedit_in");
		((EditText) Host.view(game, "yx_topicedit_edit")).setText("出售外挂");
		Ui.click(game, "yx_topicedit_title_right1");
		publishShowsOneToast(game, "内容含有敏感词，请修改");
		// The server address is kept so it can be restored after the network test.
		String server = System.getProperty("unrayo.server");
		System.setProperty("unrayo.server", "http://127.0.0.1:9");
		Ui.click(game, "yx_topicedit_title_left2");
		((EditText) Host.view(game, "yx_topicedit_edit")).setText("今晚一起打副本");
		Ui.click(game, "yx_topicedit_title_right1");
		// The unreachable address must give the network toast exactly once.
		publishShowsOneToast(game, "网络不给力，请稍后再试");
		System.setProperty("unrayo.server", server);
		// The editor is still open after the failed publish.
		Host.view(game, "yx_topicedit_title_right2");
	}
}
