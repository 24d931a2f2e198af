/*
 * Runs the Tieba tab end to end under Robolectric against a local CommunityServer that the whole
 * class shares. Each test starts a new game through TiebaUser, opens the tab, then taps, types and
 * runs the main looper until rows or pictures with the expected text appear. Paging is checked by
 * tapping the list footer and then asserting that the footer is hidden on the last page. Posting
 * covers three cases: a host with no extra info, an album picture returned through
 * FetchPicActivity, and a second post made soon after, which goes through the captcha page.
 */
package com.bridetra.unrayo.tieba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.baidu.tiebasdk.TiebaSDK;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Tieba tab: the bar's threads page by page with the ad row, a thread's posts page by page,
 * the replies to me (refresh, load more, open the thread), posting a thread with a picture, which
 * shows in the list and the thread (again soon after, through the captcha page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class TiebaForumTest {

	@BeforeClass
	public static void startServer() {
		// The address is stored in a system property before any test starts the game, so the code
		// under test finds the server there.
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void theBarListsItsThreadsPageByPageWithTheAdRow() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		Host.waitForText(game, "星际突击吧");
		TiebaUser.waitForRow(game, "yx_tieba_list", "方块农场");
		// A thread from the second page must still be absent, which shows that the first request
		// returned only one page.
		assertFalse(TiebaUser.showsRow(game, "yx_tieba_list", "萌新报到，请多关照"));

		TiebaUser.tap(game, "yx_xlistview_footer_content");
		TiebaUser.waitForRow(game, "yx_tieba_list", "萌新报到，请多关照");
		// isShown is false once the footer or any of its ancestors is hidden, so this holds only
		// if the list hides its footer after the final page.
		assertFalse("the last page offers no more", Host.view(game, "yx_xlistview_footer_content").isShown());
	}

	@Test
	public void aThreadShowsItsPostsPageByPage() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		TiebaUser.openRow(game, "yx_tieba_list", "求助：第三关的BOSS怎么打？");
		// The first page of the thread ends at the ninth suggestion, so the tenth must not be
		// loaded yet.
		TiebaUser.waitForRow(game, "yx_tieba_detail_list", "第9条建议：先清掉小怪再打。");
		assertFalse(TiebaUser.showsRow(game, "yx_tieba_detail_list", "第10条建议"));

		TiebaUser.tap(game, "yx_xlistview_footer_content");
		TiebaUser.waitForRow(game, "yx_tieba_detail_list", "第12条建议：先清掉小怪再打。");
		// After the second page, the row labelled 13楼 is present alongside the twelfth suggestion.
		assertTrue(TiebaUser.showsRow(game, "yx_tieba_detail_list", "13楼"));
		assertFalse("the last page offers no more", Host.view(game, "yx_xlistview_footer_content").isShown());
	}

	@Test
	public void theRepliesToMeLoadMoreRefreshAndOpenTheirThread() {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		// With nobody signed in, the first tap on messages opens the login page, and the tap is
		// repeated after signing in.
		TiebaUser.tap(game, "yx_tieba_main_msg");
		TiebaUser.signIn(game, "hong_bd", "123456");
		TiebaUser.tap(game, "yx_tieba_main_msg");
		TiebaUser.waitForRow(game, "yx_tieba_message_list", "第12条建议：先清掉小怪再打。");
		assertTrue(TiebaUser.showsRow(game, "yx_tieba_message_list", "回复：试了很多次都打不过，求大神指点。"));
		assertFalse(TiebaUser.showsRow(game, "yx_tieba_message_list", "第2条建议"));

		TiebaUser.tap(game, "yx_xlistview_footer_content");
		TiebaUser.waitForRow(game, "yx_tieba_message_list", "第1条建议：先清掉小怪再打。");
		ListView list = (ListView) Host.view(game, "yx_tieba_message_list");
		// ListView.getCount includes header and footer views, so 12 replies give 14 items.
		assertEquals("12 replies, the header and the footer", 14, list.getCount());

		TiebaUser.pullDown(game, "yx_tieba_message_list");
		// A refresh keeps only the first page again: 10 replies plus the header and footer give 12
		// items.
		Host.idleUntil("page 1 again", () -> list.getCount() == 12);
		TiebaUser.openRow(game, "yx_tieba_message_list", "第3条建议");
		// Opening a reply row must lead to the thread it belongs to, shown by that thread's title.
		Host.waitForText(game, "求助：第三关的BOSS怎么打？");
	}

	@Test
	public void aPostedThreadShowsInTheListAlsoThroughTheCaptcha() throws Exception {
		Activity game = TiebaUser.start();
		TiebaUser.openTieba(game);
		TiebaUser.tap(game, "yx_tieba_main_post");
		TiebaUser.signIn(game, "hong_bd", "123456");
		TiebaUser.tap(game, "yx_tieba_main_post");
		TiebaUser.type(game, "yx_post_tieba_title_text", "今天的活动奖励领了吗");
		TiebaUser.type(game, "yx_post_tieba_content", "记得晚上十点前领取。");
		// a host that has set no extra info yet: nothing is posted, and the spinner goes
		String extraInfo = UnrayoConfig.extraInfo;
		// The field is static and global, so its old value is saved above and put back once the
		// spinner is gone.
		UnrayoConfig.extraInfo = null;
		TiebaUser.tap(game, "yx_post_tieba_right");
		// Taken right after the tap, the latest dialog is the spinner that sending shows, and the
		// wait ends when that spinner is dismissed.
		Dialog spinner = ShadowDialog.getLatestDialog();
		Host.idleUntil("the spinner gone", () -> !spinner.isShowing());
		UnrayoConfig.extraInfo = extraInfo;
		TiebaUser.tap(game, "yx_topicedit_album");
		// The album tap only records an intent, so Robolectric builds the picker from that same
		// intent.
		FetchPicActivity picker = Robolectric.buildActivity(FetchPicActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		// The PNG is 64 by 48; its width of 64 is what waitForPicture looks for later, and the
		// placeholder does not match it.
		File photo = File.createTempFile("album", ".png");
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(photo));
		// The picker's own request is answered with RESULT_OK and the file's URI, as a gallery
		// would answer it.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		TiebaUser.tap(game, "yx_post_tieba_right");

		// The post page shows 发送, so once that text is gone the page has closed.
		Host.idleUntil("back on the bar", () -> !Host.screen(game).contains("发送"));
		TiebaUser.waitForPicture(game, "yx_tieba_list", "今天的活动奖励领了吗", "yx_tieba_image_first", 64);

		// soon after: the forum asks for a captcha first
		TiebaUser.tap(game, "yx_tieba_main_post");
		// The session from the first post is still signed in, so the second post goes straight to
		// the editor.
		TiebaUser.type(game, "yx_post_tieba_title_text", "活动奖励在哪里领");
		TiebaUser.tap(game, "yx_post_tieba_right");
		Host.waitForText(game, "换一张");
		// TiebaUser.captcha reads the answer from TiebaSDK's static captcha map and fails unless
		// exactly one captcha is outstanding.
		TiebaUser.type(game, "yx_pic_verifycode_edittext", TiebaUser.captcha(TiebaSDK.class));
		TiebaUser.tap(game, "yx_tieba_vcode_right");
		Host.idleUntil("back on the bar", () -> !Host.screen(game).contains("发送"));
		TiebaUser.waitForRow(game, "yx_tieba_list", "活动奖励在哪里领");

		TiebaUser.openRow(game, "yx_tieba_list", "今天的活动奖励领了吗");
		// The picture must also load in the thread itself, at the same width of 64.
		TiebaUser.waitForPicture(game, "yx_tieba_detail_list", "记得晚上十点前领取。", "yx_tieba_detail_image", 64);
	}
}
