/*
 * Drives the friends list against a community server started once for the class, whose address
 * reaches the app and Space.ask through the unrayo.server system property. Each test starts the
 * game and has the signed-in user follow freshly made players. It then opens the list with
 * Space.myFriends, counts rows with Space.rows and taps the footer to ask for the next page. Each
 * test passes its own phone prefix, so the udids sent with tag 101 never repeat between tests
 * sharing the one server.
 */
package com.bridetra.unrayo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

/** My friends (509): six a page, one a row on a small screen and two on a large one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MyFriendsTest {

	@BeforeClass
	public static void startServer() {
		// CommunityServer.start returns the address that is set here; it has to be in place before
		// any test starts the game or calls Space.ask.
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/** Seven friends, newest follow last; returns their names. */
	static List<String> sevenFriends(Activity game, String phones) throws Exception {
		// One player per udid, e.g. small-0 to small-6 for "small-"; the tests compare row i with
		// name i, so the order of this list is the order the rows are expected in.
		List<String> uids = Space.newPlayers(phones, 7);
		Space.follow(game, uids);
		// Turns each uid in place into the default nickname the rows show, e.g. uid 10005 becomes
		// 玩家10005.
		uids.replaceAll(uid -> "玩家" + uid);
		return uids;
	}

	@Test
	public void sixAPageOneARow() throws Exception {
		Activity game = Host.start();
		List<String> names = sevenFriends(game, "small-");
		ListView list = Space.myFriends(game);
		// Six rows fit on the first page, so seven friends leave exactly one for the second.
		Host.idleUntil("page 1", () -> Space.rows(list).size() == 6);
		for (int i = 0; i < 6; i++) {
			assertEquals(names.get(i) + " 最高分：0", Space.rows(list).get(i));
		}
		// The footer tap is what asks for the next page.
		Space.tap(Host.view(game, "yx_xlistview_footer_content"));
		Host.idleUntil("page 2", () -> Space.rows(list).size() == 7);
		assertEquals(names.get(6) + " 最高分：0", Space.rows(list).get(6));
		// The second page returned one friend, fewer than six, and the footer must be hidden after
		// it.
		assertEquals("a short page is the last", View.GONE, Host.view(game, "yx_xlistview_footer_content").getVisibility());
	}

	@Test
	public void aFailedLoadMoreIsAskedAgain() throws Exception {
		Activity game = Host.start();
		List<String> names = sevenFriends(game, "again-");
		ListView list = Space.myFriends(game);
		Host.idleUntil("page 1", () -> Space.rows(list).size() == 6);
		// Kept so the working address can be put back before the retry.
		String server = System.getProperty("unrayo.server");
		// The network goes away: nothing answers on that port.
		System.setProperty("unrayo.server", "http://127.0.0.1:9");
		// Cleared so the toast awaited next can only come from this load.
		ShadowToast.reset();
		Space.tap(Host.view(game, "yx_xlistview_footer_content"));
		Host.idleUntil("the failure", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup wrapper = (ViewGroup) Host.view(game, "yx_view_wrapper");
		// A wrapper holding the list alone shows that the failure was reported by toast only.
		assertEquals("no error panel covers the list", 1, wrapper.getChildCount());
		System.setProperty("unrayo.server", server);
		// Same footer tap as before; seven rows afterwards show that the failed page was asked for
		// again rather than skipped.
		Space.tap(Host.view(game, "yx_xlistview_footer_content"));
		Host.idleUntil("page 2 asked again", () -> Space.rows(list).size() == 7);
		assertEquals(names.get(6) + " 最高分：0", Space.rows(list).get(6));
	}

	@Test
	@Config(qualifiers = "w800dp-h600dp-large-land")
	public void twoARowOnALargeScreen() throws Exception {
		Activity game = Host.start();
		List<String> names = sevenFriends(game, "large-");
		ListView list = Space.myFriends(game);
		// Two friends a row on these qualifiers: six friends on page one make three rows, and the
		// third holds friends 4 and 5 counted from zero.
		Host.idleUntil("page 1", () -> Space.rows(list).size() == 3);
		assertTrue(Space.rows(list).get(2), Space.rows(list).get(2).contains(names.get(4))
				&& Space.rows(list).get(2).contains(names.get(5)));
		Space.tap(Host.view(game, "yx_xlistview_footer_content"));
		Host.idleUntil("page 2", () -> Space.rows(list).size() == 4);
		// Seven friends make four rows; the last holds friend 6 alone, so its text matches a
		// one-friend row exactly.
		assertEquals("the last row holds one", names.get(6) + " 最高分：0", Space.rows(list).get(3));
	}

	@Test
	public void anEmptyPageEndsPaging() throws Exception {
		Activity game = Host.start();
		// Exactly six friends fill page one, so the footer stays offered until a further page is
		// asked for.
		Space.follow(game, Space.newPlayers("six-", 6));
		ListView list = Space.myFriends(game);
		Host.idleUntil("page 1", () -> Space.rows(list).size() == 6);
		View more = Host.view(game, "yx_xlistview_footer_content");
		assertEquals("a full page may have more", View.VISIBLE, more.getVisibility());
		Space.tap(more);
		// The second page comes back empty: the footer hides, the no-more toast shows and the row
		// count stays at six.
		Host.idleUntil("the empty page", () -> more.getVisibility() == View.GONE);
		assertEquals("没有更多好友了", ShadowToast.getTextOfLatestToast());
		assertEquals(6, Space.rows(list).size());
	}
}
