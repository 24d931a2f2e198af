/*
 * Exercises the signed-in user's own space: the nickname filled by the 501 reply, renaming through
 * the pencil and the keyboard's done action, and a new avatar. The avatar comes either from a
 * bundled picture in the popup or from a file chosen through FetchPicActivity. Avatar checks
 * compare the centre pixel of the shown bitmap, which relies on the native graphics mode set on
 * the class. Lasting changes are checked by calling openMe again, which starts a fresh game and
 * reads the space anew. One test stops the server and restarts it in a finally block, so later
 * tests still find one running.
 */
package com.bridetra.unrayo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.view.UnrayoMainRegion;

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
import org.robolectric.shadows.ShadowToast;

/** My space on the "me" tab: the 501 info, renaming (502) and a new avatar (upload, 503). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class MySpaceTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	/** A fresh start, then the "me" tab until the 501 reply has filled the nickname. */
	static Activity openMe() {
		Activity game = Host.start();
		Space.me(game);
		return game;
	}

	static EditText nickname(Activity game) {
		return (EditText) Host.view(game, "yx_my_space_nickname");
	}

	/** Taps the pencil, types the name and presses done; waits for the 502 reply. */
	static void rename(Activity game, String name) {
		Space.tap(Host.view(game, "yx_my_space_edit_nickname"));
		nickname(game).setText(name);
		nickname(game).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Waiting for the pencil to be clickable again is how this helper waits for the reply, so
		// assertions made right after rename see the server's answer.
		Host.idleUntil("502 reply", () -> Host.view(game, "yx_my_space_edit_nickname").isClickable());
	}

	static ImageView avatar(Activity game) {
		return (ImageView) Host.view(game, "yx_my_space_profile");
	}

	static int avatarColor(Activity game) {
		// Reads the centre pixel, e.g. (32, 32) for a 64×64 bitmap; the cast holds only while the
		// avatar shows a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) avatar(game).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Waits until the avatar shows a picture of that colour other than the one it showed before. */
	static void waitForAvatar(Activity game, int color, Drawable before) {
		// Each channel may differ from the target by at most 11, so small shifts in the decoded
		// picture still match. The drawable must also differ from before, so a preview already in
		// that colour can't end the wait; with before null any drawable counts.
		Host.idleUntil("the avatar in " + Integer.toHexString(color), () -> avatar(game).getDrawable() != before
				&& Math.abs(Color.red(color) - Color.red(avatarColor(game))) < 12
				&& Math.abs(Color.green(color) - Color.green(avatarColor(game))) < 12
				&& Math.abs(Color.blue(color) - Color.blue(avatarColor(game))) < 12);
	}

	/** Opens the avatar popup and returns it. */
	static PopupWindow avatarPopup(Activity game) {
		Space.tap(Host.view(game, "yx_my_space_profile"));
		// The popup is the latest one recorded for the application, so this must be read right
		// after the tap that opens it.
		return shadowOf(game.getApplication()).getLatestPopupWindow();
	}

	static View in(PopupWindow popup, Activity game, String id) {
		// Looks the id up inside the popup's own content view, because popup views are not in the
		// activity's view hierarchy.
		return popup.getContentView().findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
	}

	@Test
	public void showsMyNameAndRenames() {
		Activity game = openMe();
		// A new player's nickname is 玩家 followed by the uid.
		String uid = SessionManager.getInstance(game).getSession().getUid();
		assertEquals("玩家" + uid, nickname(game).getText().toString());

		rename(game, "星河旅人");
		assertEquals("星河旅人", nickname(game).getText().toString());
		// A fresh start must show the new name as well, proving the rename reached the server and
		// not only the field.
		assertEquals("星河旅人", nickname(openMe()).getText().toString());
	}

	@Test
	public void rejectedNamesToastAndKeepTheOldName() {
		Activity game = openMe();
		String old = nickname(game).getText().toString();
		// 小明 already belongs to the seeded player of seed-udid-10001, so the server refuses it as
		// taken.
		rename(game, "小明");
		assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals(old, nickname(game).getText().toString());
		// The second refusal is about the words in the name; after both, a fresh start still shows
		// the old name.
		rename(game, "外挂高手");
		assertEquals("昵称含有敏感词，请修改", ShadowToast.getTextOfLatestToast());
		assertEquals(old, nickname(openMe()).getText().toString());
	}

	@Test
	public void avatarFromABundledPicture() {
		Activity game = openMe();
		PopupWindow popup = avatarPopup(game);
		// Choosing a bundled picture only previews it; the preview's drawable and colour are
		// captured before confirming.
		Space.tap(in(popup, game, "yx_default_profile_1"));
		Drawable preview = avatar(game).getDrawable();
		int yellow = avatarColor(game);
		// The right button confirms; the wait needs a drawable other than the preview in the same
		// colour, i.e. the picture after the upload.
		Space.tap(in(popup, game, "yx_set_profile_btn_right"));
		waitForAvatar(game, yellow, preview);
		waitForAvatar(openMe(), yellow, null);
	}

	@Test
	public void aFailedUploadKeepsTheOldPicture() {
		Activity game = openMe();
		PopupWindow popup = avatarPopup(game);
		Space.tap(in(popup, game, "yx_default_profile_1"));
		// The server stops while the property still holds its address, so the upload request
		// fails.
		CommunityServer.stop();
		try {
			Space.tap(in(popup, game, "yx_set_profile_btn_right"));
			Host.idleUntil("the failure", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// The centre pixel's red channel must no longer equal that of the fixed colour
			// constant, which the test takes as the preview having been dropped.
			assertTrue("the preview is gone", Color.red(avatarColor(game)) != Color.red(0xfffdd835));
		} finally {
			// Restarted in finally so later tests have a server; the property is set again from
			// the new start's return value.
			System.setProperty("unrayo.server", CommunityServer.start());
		}
	}

	@Test
	public void avatarFromTheAlbum() throws Exception {
		Activity game = openMe();
		PopupWindow popup = avatarPopup(game);
		// With no bundled picture chosen, the right button starts the picker activity instead of
		// uploading.
		Space.tap(in(popup, game, "yx_set_profile_btn_right"));
		Host.idleUntil("picker started", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent pick = shadowOf(game).getNextStartedActivity();
		assertEquals(FetchPicActivity.class.getName(), pick.getComponent().getClassName());

		// A 64×64 PNG filled with one colour is written to the cache dir, so the avatar check can
		// match its centre pixel.
		File photo = new File(game.getCacheDir(), "album.png");
		Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xff2e7d32);
		FileOutputStream out = new FileOutputStream(photo);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Robolectric only records started activities, so FetchPicActivity is built by hand from
		// the captured intent.
		Activity fetch = Robolectric.buildActivity(FetchPicActivity.class, pick).setup().get();
		Intent album = shadowOf(fetch).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Answers the album request with the file's URI as the picker would; the activity must
		// then finish and the avatar take that colour.
		shadowOf(fetch).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(fetch.isFinishing());

		waitForAvatar(game, 0xff2e7d32, null);
		waitForAvatar(openMe(), 0xff2e7d32, null);
	}

	@Test
	public void aRenameOnMySpaceOpenedFromHomeReachesTheMeTab() {
		// Starts as the seeded player 小明, whose space lists two games.
		Activity game = Space.startOnPhone("seed-udid-10001");
		Space.me(game);
		assertEquals("小明", nickname(game).getText().toString());
		assertEquals("the games he plays", 2, ((GridView) Host.view(game, "yx_rec_game_grid")).getAdapter().getCount());
		UnrayoMainRegion region = (UnrayoMainRegion) Host.view(game, "main_region");
		// Index 4 is the me tab, as in Space.me; from tab 0 the title's left button opens a second
		// copy of my space on top.
		region.setSelectedIndex(0);
		Space.tap(Host.view(game, "yx_home_title_left"));
		Host.idleUntil("my space, pushed", () -> nickname(game).getText().toString().equals("小明"));
		rename(game, "明明");
		assertEquals("明明", nickname(game).getText().toString());

		// Friends, back, then the me tab: each step must show the new name, so a rename made on
		// the second copy reaches the me tab's copy.
		Space.tap(Host.view(game, "yx_my_space_my_friend"));
		// The lookup makes sure the friends screen is open before the back tap.
		Host.view(game, "yx_friends_list");
		Space.tap(Host.view(game, "yx_home_title_left"));
		Host.idleUntil("back on my space", () -> nickname(game).getText().toString().equals("明明"));
		region.setSelectedIndex(4);
		Host.idleUntil("the me tab", () -> nickname(game).getText().toString().equals("明明"));
	}
}
