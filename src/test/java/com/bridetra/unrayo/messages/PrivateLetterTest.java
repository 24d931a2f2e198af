/*
 * Drives the game's letter pages in Robolectric against a community server started once per class,
 * whose address goes into the unrayo.server property before any test runs. Each test starts the
 * game through Host, and most let the seeded user HONG write first so that a dialogue exists, then
 * open it through openDialogue. They act in the UI and check two things: what the page's list
 * shows (letters) and what HONG receives, read back by hongsLast through Server.ask with HONG's
 * token. Every check waits through Host.idleUntil, because page loads and sends finish only as the
 * main looper is idled.
 */
package com.bridetra.unrayo.messages;

import static com.bridetra.unrayo.messages.Server.HONG;
import static com.bridetra.unrayo.messages.Server.HONG_TOKEN;
import static com.bridetra.unrayo.messages.Server.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.activity.ScreenShotActivity;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.server.CommunityServer;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.util.ConstantsHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A dialogue's letters (804) and the letters sent from it (805): text, a picture from the album
 * (uploaded, then sent) and a recorded clip (uploaded, sent, played), each as both users see it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PrivateLetterTest {

	@BeforeClass
	public static void startServer() {
		// Server.ask builds its request URL from this property, so it must be set before any test
		// sends a request.
		System.setProperty("unrayo.server", CommunityServer.start());
	}

	@AfterClass
	public static void stopServer() {
		CommunityServer.stop();
	}

	@Test
	public void dialogueShowsItsLettersAndATextLetterReachesTheOtherUser() throws Exception {
		Activity game = Host.start();
		// The signed-in user's uid and token, so the test can also query the server as that user.
		String me = Server.myUid(game), token = SessionManager.getInstance(game).getSession().getToken();
		// HONG's unread count before the send is a baseline: the server lives for the whole class,
		// so earlier tests may already have raised it.
		int hongUnread = ask(HONG, HONG_TOKEN, 806).getInt("letter_count");
		openDialogue(game, "晚上一起玩吗");
		// Showing the dialogue must mark its letters read, which drops the signed-in user's unread
		// letter count to 0.
		assertEquals("read once shown", 0, ask(me, token, 806).getInt("letter_count"));

		((EditText) Host.view(game, "yx_private_letter_text")).setText("好啊，八点见");
		Host.view(game, "yx_private_letter_send").performClick();
		// letters puts a newline after each shown text, so the first check matches HONG's opening
		// letter as a whole line; waiting for both texts shows the page reloaded after the send.
		Host.idleUntil("my letter", () -> letters(game).contains("晚上一起玩吗\n") && letters(game).contains("好啊，八点见"));
		// Exactly one more unread letter for HONG: a baseline of 3, for example, must become 4.
		assertEquals(hongUnread + 1, ask(HONG, HONG_TOKEN, 806).getInt("letter_count"));
		assertEquals("好啊，八点见", hongsLast(me).getString("letter_text"));

		// 小红 answers; the page shows it by its timed refresh.
		ask(HONG, HONG_TOKEN, 805, "sendto_uid", me, "letter_type", 0, "letter_text", "不见不散");
		Host.idleUntil("her answer", () -> letters(game).contains("不见不散"));

		// Back on the letter tab, the dialogue's row shows its last letter.
		Host.view(game, "yx_home_title_left").performClick();
		Host.idleUntil("the dialogue row", () -> Server.text(Host.view(game, "yx_msglist_list")).contains("不见不散"));
	}

	@Test
	public void pictureFromTheAlbumIsUploadedAndSent() throws Exception {
		Activity game = Host.start();
		String me = Server.myUid(game);
		openDialogue(game, "发张图看看");
		Host.view(game, "yx_private_letter_picture").performClick();
		// The picture button starts FetchPicActivity, and the test builds that activity from the
		// very intent, so it sees the same extras.
		Intent fetch = shadowOf(game).getNextStartedActivity();
		FetchPicActivity picker = Robolectric.buildActivity(FetchPicActivity.class, fetch).setup().get();
		File photo = File.createTempFile("album", ".png");
		// A real 40 by 30 PNG is written, so the upload carries actual image bytes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		// FetchPicActivity asks another activity for a picture; answering its pending request with
		// RESULT_OK and the file's Uri plays the album's part.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));

		// The row shows a picture view only once the upload and the send have both finished.
		Host.idleUntil("the picture letter", () -> Server.inRow(game, "yx_private_letter_list", "yx_private_letterdetail_picture") != null);
		JSONObject letter = hongsLast(me);
		// Letter type 2 is a picture, against 0 for the text letters and 1 for the clip in the
		// other tests.
		assertEquals(2, letter.getInt("letter_type"));
		String url = letter.getJSONArray("img_url").getString(0);
		// The first img_url must serve non-empty bytes, which shows the upload reached the server.
		assertTrue(Server.read(new URL(url).openStream()).length > 0);

		Server.inRow(game, "yx_private_letter_list", "yx_private_letterdetail_picture").performClick();
		Intent viewer = shadowOf(game).getNextStartedActivity();
		assertEquals(ScreenShotActivity.class.getName(), viewer.getComponent().getClassName());
		// Tapping the picture opens the viewer on the same URL that the server stored for HONG.
		assertEquals(url, viewer.getStringExtra("intent_key_screenshot_url"));
	}

	@Test
	public void clipIsRecordedSentAndPlaysStopsAndPlaysAgain() throws Exception {
		Activity game = Host.start();
		String me = Server.myUid(game);
		openDialogue(game, "说句话听听");
		// Toggles the input between text and voice: here it brings up the speak button, and later
		// in this test it brings back the text box.
		Host.view(game, "yx_private_letter_in").performClick();
		View speak = Host.view(game, "yx_private_letter_speak");
		// A long press starts the recording.
		speak.performLongClick();
		// What the microphone writes meanwhile.
		File clip = new File(ConstantsHolder.VOICE_PATH);
		clip.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(clip);
		out.write("#!AMR\n clip".getBytes("UTF-8"));
		// Its length is later compared with what the server serves from the clip's URL.
		out.close();
		// VoiceRecorder times the clip by the wall clock.
		long end = System.currentTimeMillis() + 1200;
		// 1200 ms passes the one-second minimum that clipShorterThanASecondIsNotSent checks, and
		// yields a voice_duration of 1.
		Host.idleUntil("a second", () -> System.currentTimeMillis() >= end);
		// Lifting the finger ends the recording and sends the clip.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The clip's row shows its length as 1 followed by a double quote.
		Host.idleUntil("the clip letter", () -> letters(game).contains("1\""));
		JSONObject letter = hongsLast(me);
		assertEquals(1, letter.getInt("letter_type"));
		assertEquals(1, letter.getInt("voice_duration"));
		String url = letter.getString("voice_url");
		assertEquals(clip.length(), Server.read(new URL(url).openStream()).length);

		// What the speaker plays: the players made, the newest playing its clip or not.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each MediaPlayer the app creates from here on is collected in order, and playing looks
		// only at the newest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		DataSource source = DataSource.toDataSource(url);
		// ShadowMediaPlayer needs media info for a source before it can prepare it; a 60000 ms
		// duration with no preparation delay keeps the clip playing through the taps below.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
		tapClip(game);
		Host.idleUntil("playing", () -> playing(players));
		tapClip(game);
		Host.idleUntil("stopped", () -> !playing(players));
		tapClip(game);
		// The third tap must create a second player, so playing again does not restart the first.
		Host.idleUntil("playing again", () -> players.size() == 2 && playing(players));

		// A letter sent meanwhile reloads the rows; the clip's row stays, so it plays on.
		Host.view(game, "yx_private_letter_in").performClick();
		((EditText) Host.view(game, "yx_private_letter_text")).setText("听到了");
		Host.view(game, "yx_private_letter_send").performClick();
		Host.idleUntil("the text letter", () -> letters(game).contains("听到了"));
		// Reloading the rows after the text send has not stopped the newest player.
		assertTrue(playing(players));

		// A clip that ends by itself plays again on the next tap.
		tapClip(game);
		// The tap above stops the long clip; from here the source lasts 500 ms, so the third
		// player runs out by itself, and the test waits for its END state.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(500, 0));
		tapClip(game);
		Host.idleUntil("the clip's end", () -> players.size() == 3
				&& shadowOf(players.get(2)).getState() == ShadowMediaPlayer.State.END);
		tapClip(game);
		// A fourth player shows that a clip which ended by itself is played by a new player.
		Host.idleUntil("played once more", () -> players.size() == 4 && playing(players));

		// Leaving the page ends the clip.
		Host.view(game, "yx_home_title_left").performClick();
		Host.idleUntil("silence", () -> !playing(players));
	}

	@Test
	public void olderLettersComeInWhenPulledDown() {
		Activity game = Host.start();
		// Eleven letters, plus the one that openDialogue sends, make twelve: two more than the
		// first load shows.
		for (int i = 1; i <= 11; i++) {
			Server.hongWrites(game, "第" + i + "封");
		}
		openDialogue(game, "第12封");
		ListView list = (ListView) Host.view(game, "yx_private_letter_list");
		// Only letter rows are counted, with the list's header and footer views subtracted.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The pull loads the older page, after which all 12 letters are rows.
		Server.pullDown(list);
		Host.idleUntil("the older letters", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
	}

	@Test
	public void clipShorterThanASecondIsNotSent() throws Exception {
		Activity game = Host.start();
		openDialogue(game, "在吗");
		Host.view(game, "yx_private_letter_in").performClick();
		View speak = Host.view(game, "yx_private_letter_speak");
		speak.performLongClick();
		// Lifting at once, without the wait of the clip test, records too short a clip, so the
		// page answers with a toast.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Host.idleUntil("the toast", () -> "录音时间太短".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// HONG's newest letter is still the text that openDialogue sent, so no clip reached the
		// server.
		assertEquals("在吗", hongsLast(Server.myUid(game)).getString("letter_text"));
	}

	@Test
	public void letterWithAForbiddenWordIsRefused() throws Exception {
		Activity game = Host.start();
		openDialogue(game, "在吗");
		((EditText) Host.view(game, "yx_private_letter_text")).setText("要外挂吗");
		Host.view(game, "yx_private_letter_send").performClick();
		// The send fails with a toast, no row shows the text, and HONG's newest letter is
		// unchanged.
		Host.idleUntil("the toast", () -> "发送失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(letters(game).contains("要外挂吗"));
		assertEquals("在吗", hongsLast(Server.myUid(game)).getString("letter_text"));
	}

	@Test
	public void firstLetterToAUserWithoutADialogueStartsOne() throws Exception {
		Activity game = Host.start();
		String me = Server.myUid(game);
		// QIANG follows the signed-in user by 506, which gives a follow notice in the message list
		// while the two share no dialogue.
		ask(Server.QIANG, Server.QIANG_TOKEN, 506, "selected_player_list", new JSONArray().put(new JSONObject().put("uid", me)));
		Server.openMessages(game);
		Host.waitForText(game, "关注了你");
		// The notice leads to QIANG's profile, whose chat button opens a dialogue page that has no
		// rows yet.
		Host.view(game, "yx_shortmsglist_profile").performClick();
		Host.waitForText(game, "阿强");
		Host.view(game, "yx_other_space_chat").performClick();
		Host.idleUntil("an empty dialogue", () -> Host.view(game, "yx_private_letter_list").isShown());
		((EditText) Host.view(game, "yx_private_letter_text")).setText("谢谢关注");
		Host.view(game, "yx_private_letter_send").performClick();
		Host.idleUntil("my letter", () -> letters(game).contains("谢谢关注"));
		// QIANG's first dialogue row must now be with the signed-in user and show the letter, so
		// the first send created the dialogue.
		JSONObject row = ask(Server.QIANG, Server.QIANG_TOKEN, 802).getJSONArray("dialogue_list").getJSONObject(0);
		assertEquals(me, row.getString("uid"));
		assertEquals("谢谢关注", row.getString("letter_text"));
	}

	/** 小红 writes; the signed-in user opens the dialogue from the message list's letter tab. */
	private static void openDialogue(Activity game, String text) {
		// HONG writes first, so the letter tab has a row with this text to tap.
		Server.hongWrites(game, text);
		Server.openMessages(game);
		Host.view(game, "yx_msglist_tab_letter").performClick();
		Server.tapRow(game, "yx_msglist_list", text);
		// Waiting for the text in the page's list keeps callers from acting before the dialogue's
		// letters have loaded.
		Host.idleUntil("the letters", () -> letters(game).contains(text));
	}

	/** The texts of the dialogue page's rows. */
	private static String letters(Activity game) {
		return Server.text(Host.view(game, "yx_private_letter_list"));
	}

	/** The newest letter of 小红's dialogue with uid, as 小红 gets it (802, then 804). */
	private static JSONObject hongsLast(String uid) throws Exception {
		// Finds the dialogue by the other user's uid, then takes index 0 of a first page of 10,
		// which the tests treat as the newest letter; throws AssertionError when HONG has no
		// dialogue with uid.
		JSONArray dialogues = ask(HONG, HONG_TOKEN, 802).getJSONArray("dialogue_list");
		for (int i = 0; i < dialogues.length(); i++) {
			if (dialogues.getJSONObject(i).getString("uid").equals(uid)) {
				String id = dialogues.getJSONObject(i).getString("dialogue_id");
				return ask(HONG, HONG_TOKEN, 804, "dialogue_id", id, "page_number", 0, "page_count", 10)
						.getJSONArray("letter_list").getJSONObject(0);
			}
		}
		throw new AssertionError("no dialogue with " + uid);
	}

	/** Taps the bubble of the clip (the only one on screen). */
	private static void tapClip(Activity game) {
		((View) Server.inRow(game, "yx_private_letter_list", "yx_voice_small_icon").getParent()).performClick();
	}

	private static boolean playing(List<MediaPlayer> players) {
		// Only the newest player counts, since older ones stay in whatever state they were left
		// in; an empty list means nothing has played.
		return !players.isEmpty() && shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED;
	}
}
