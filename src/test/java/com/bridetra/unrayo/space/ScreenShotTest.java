/*
 * Follows a picture letter from the server into the image viewer and through its save and back
 * buttons. Player 10002 sends the signed-in user a letter whose only content is a picture URL on
 * the test server. The test then walks the me tab, the messages screen, the letters tab and the
 * dialogue to the letter's picture. Tapping the picture only records the viewer's intent, so the
 * test builds ScreenShotActivity from it and checks the bytes the save writes into a stream
 * registered with the content resolver.
 */
package com.bridetra.unrayo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridetra.unrayo.activity.ScreenShotActivity;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The image viewer, opened from a picture letter: back and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ScreenShotTest {

	@BeforeClass
	public static void startServer() {
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void aPictureLetterOpensTheViewerWhichSavesAndGoesBack() throws Exception {
		Activity game = Host.start();
		String me = SessionManager.getInstance(game).getSession().getUid();
		// The picture lives on the test server, so the viewer can load it and the intent's extra
		// can be compared with this exact URL.
		String picture = System.getProperty("unrayo.server") + "/files/topic1.png";
		Space.ask(new JSONObject().put("tag", "805").put("uid", "10002").put("token", "seed-token-10002")
				.put("sendto_uid", me).put("letter_type", 2).put("letter_text", "")
				.put("img_url", new JSONArray().put(picture)));
		Space.me(game);
		Space.tap(Host.view(game, "yx_home_title_right"));
		Space.tap(Host.view(game, "yx_msglist_tab_letter"));
		ListView dialogues = (ListView) Host.view(game, "yx_msglist_list");
		Host.idleUntil("小红's dialogue", () -> Space.texts(dialogues).contains("小红"));
		// Clicks the row at position 1, where the dialogue with 小红 is expected.
		dialogues.performItemClick(dialogues.getChildAt(1), 1, 0);
		ListView letters = (ListView) Host.view(game, "yx_private_letter_list");
		int pictureId = game.getResources().getIdentifier("yx_private_letterdetail_picture", "id", game.getPackageName());
		// Row 1 of the letter list must hold the picture letter, with its picture view actually
		// shown and not merely inflated, before it is tapped.
		Host.idleUntil("the picture letter", () -> letters.getChildCount() > 1 && letters.getChildAt(1).findViewById(pictureId).isShown());
		Space.tap(letters.getChildAt(1).findViewById(pictureId));

		// Robolectric records the started activity rather than running it; the extra must carry
		// the same URL that was sent.
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(picture, open.getStringExtra("intent_key_screenshot_url"));
		Activity viewer = Robolectric.buildActivity(ScreenShotActivity.class, open).setup().get();
		ImageView image = (ImageView) viewer.findViewById(viewer.getResources().getIdentifier("yx_screenshot_image", "id", viewer.getPackageName()));
		// The viewer counts as loaded once its image holds a BitmapDrawable.
		Host.idleUntil("the picture", () -> image.getDrawable() instanceof BitmapDrawable);

		// The gallery: the first picture inserted into the media store is written here.
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		shadowOf(viewer.getContentResolver()).registerOutputStream(
				Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
		viewer.findViewById(viewer.getResources().getIdentifier("yx_screenshot_save", "id", viewer.getPackageName())).performClick();
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		// JPEG data begins with the byte 0xFF, so a first byte of 0xff shows the save wrote JPEG,
		// whatever format the served file had.
		assertTrue("a JPEG in the gallery", gallery.size() > 0 && (gallery.toByteArray()[0] & 0xff) == 0xff);
		viewer.findViewById(viewer.getResources().getIdentifier("yx_screenshot_back", "id", viewer.getPackageName())).performClick();
		// The back button must finish the viewer.
		assertTrue(viewer.isFinishing());
	}
}
