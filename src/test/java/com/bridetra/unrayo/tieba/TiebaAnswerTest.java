/*
 * Signs in to the forum as hong_bd, opens a thread and posts two answers through TiebaUser's
 * helpers. The first answer goes straight in. The second meets the captcha page, where the test
 * asks for a new picture and reads its answer from the captchas TiebaUser reports for TiebaSDK.
 * The new answer is found by taking a snapshot before the change and removing the snapshot's keys
 * from the map read after it.
 */
package com.bridetra.unrayo.tieba;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Answering a thread (104, 906), and again soon after, when the forum asks for a captcha: the
 * captcha page, a new picture (904), the answer sent with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TiebaAnswerTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void anAnswerShowsInTheThreadAndTheNextOneGoesThroughTheCaptcha() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		TiebaUser.tap(game, "yx_tieba_main_post");
		TiebaUser.signIn(game, "hong_bd", "123456");
		TiebaUser.openRow(game, "yx_tieba_list", "新手攻略：前期怎么快速升级？");
		// An existing reply showing means the thread has loaded before anything is typed.
		TiebaUser.waitForRow(game, "yx_tieba_detail_list", "学到了，谢谢楼主");

		TiebaUser.type(game, "yx_tieba_text", "感谢分享");
		TiebaUser.tap(game, "yx_tieba_answer");
		TiebaUser.waitForRow(game, "yx_tieba_detail_list", "感谢分享");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		TiebaUser.type(game, "yx_tieba_text", "再顶一下");
		TiebaUser.tap(game, "yx_tieba_answer");
		Host.waitForText(game, "换一张");
		// Snapshot of the captchas known before a new one is asked for.
		Map<Object, Object> shown = TiebaUser.captchas(TiebaSDK.class);
		TiebaUser.tap(game, "yx_pic_change_verifycode");
		Host.idleUntil("a new captcha", () -> TiebaUser.captchas(TiebaSDK.class).size() > shown.size());
		Map<Object, Object> answers = TiebaUser.captchas(TiebaSDK.class);
		// Removing the old keys leaves only the new picture's entry, whose value is typed as the
		// answer.
		answers.keySet().removeAll(shown.keySet());

		TiebaUser.type(game, "yx_pic_verifycode_edittext", (String) answers.values().iterator().next());
		TiebaUser.tap(game, "yx_tieba_vcode_right");
		// The captcha page closing is taken as the answer being accepted; the second reply must
		// then appear in the thread.
		Host.idleUntil("back on the thread", () -> !Host.screen(game).contains("换一张"));
		TiebaUser.waitForRow(game, "yx_tieba_detail_list", "再顶一下");
	}
}
