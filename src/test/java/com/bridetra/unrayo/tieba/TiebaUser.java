/*
 * Static helpers that act as a user of the Tieba tab on the main looper of a game started through
 * Host. Lists are searched by text: row scrolls a ListView one item at a time, lays it out by hand
 * and gathers the text of every TextView in each child. waitForRow, showsRow, openRow and
 * waitForPicture all build on row. Taps and row clicks first advance the looper clock by 600 ms so
 * that the app does not drop them as fast repeats. Captcha answers are read by reflection from a
 * static map named vcodes in the class passed in.
 */
package com.bridetra.unrayo.tieba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.sapi2.BDAccountManager;
import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * What a user of the Tieba tab does: taps, types, opens list rows by their text, signs in with a
 * Baidu account, and reads a captcha picture (from the stand-in that drew it).
 */
final class TiebaUser {

	private TiebaUser() {
	}

	/**
	 * A new process of the game: no Baidu account signed in yet, then the SDK's start.
	 */
	static Activity start() {
		try {
			// Setting the static instance field to null drops whatever account manager an earlier
			// game left, so the next use starts with no signed-in account.
			Field instance = BDAccountManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			// If the field is missing, the test fails here rather than running with an old
			// sign-in.
			throw new AssertionError(e);
		}
		return Host.start();
	}

	/** Opens the Tieba tab and waits for the bar's first thread. */
	static void openTieba(Activity game) {
		((UnrayoMainRegion) Host.view(game, "main_region")).setSelectedIndex(3);
		Host.waitForText(game, "【公告】欢迎来到本吧");
	}

	/** Taps a view, a moment after the last tap (fast double taps are dropped). */
	static void tap(Activity game, String id) {
		// idleFor moves the main looper's clock forward by 600 ms and runs the tasks due in that
		// time, so every tap lands at least that long after the previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Host.view(game, id).performClick();
	}

	/**
	 * setText replaces the whole text in a single change instead of typing it key by key.
	 */
	static void type(Activity game, String id, String text) {
		((EditText) Host.view(game, id)).setText(text);
	}

	/** Taps the row of a list that shows the text. */
	static void openRow(Activity game, String listId, String text) {
		waitForRow(game, listId, text);
		ListView list = (ListView) Host.view(game, listId);
		View row = row(list, text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// getPositionForView returns the adapter position, which counts header views, so the item
		// listener receives the same position a real tap would give; the id passed is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Runs the main looper until a row of the list shows the text. */
	static void waitForRow(Activity game, String listId, String text) {
		ListView list = (ListView) Host.view(game, listId);
		// row scrolls and lays out the list on every check, so each poll searches all items, not
		// only those on screen.
		Host.idleUntil("a row with \"" + text + "\"", () -> row(list, text) != null);
	}

	/**
	 * Runs the main looper until the picture view of that id, in the row of the list that shows the
	 * text, shows a picture that wide (the placeholder is narrower).
	 */
	static void waitForPicture(Activity game, String listId, String text, String id, int width) {
		ListView list = (ListView) Host.view(game, listId);
		// getIdentifier returns 0 when no view id has that name.
		int viewId = game.getResources().getIdentifier(id, "id", game.getPackageName());
		Host.idleUntil("a picture in the row \"" + text + "\"", () -> {
			View row = row(list, text);
			// Until the row exists, the picture is treated as missing and the wait goes on.
			Drawable picture = row != null ? ((ImageView) row.findViewById(viewId)).getDrawable() : null;
			// Only a bitmap of exactly the expected width counts, so a placeholder of another
			// width keeps the wait going.
			return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == width;
		});
	}

	/** Whether a row of the list shows the text (the list is scrolled through to see). */
	static boolean showsRow(Activity game, String listId, String text) {
		return row((ListView) Host.view(game, listId), text) != null;
	}

	/** Pulls the list down from its top, as a finger asking for a refresh does. */
	static void pullDown(Activity game, String listId) {
		ListView list = (ListView) Host.view(game, listId);
		// Selecting item 0 and laying out at once puts the top of the list in place, so the drag
		// starts from the top.
		list.setSelection(0);
		layOut(list);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves in steps of 50 px from 60 to 460 and lifts at 460, a
		// 450 px pull; every event carries the same time.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** The row that shows the text, the list scrolled to it; null when no row does. */
	private static View row(ListView list, String text) {
		// A ListView only has children for items on screen, so the list is scrolled to each index
		// in turn. The first child whose text matches is returned, and that child may belong to an
		// item other than i.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			layOut(list);
			for (int c = 0; c < list.getChildCount(); c++) {
				if (text(list.getChildAt(c)).contains(text)) {
					return list.getChildAt(c);
				}
			}
		}
		return null;
	}

	private static void layOut(ListView list) {
		// Measuring and laying out at the list's current size applies a new selection at once,
		// without waiting for a layout pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static String text(View view) {
		StringBuilder out = new StringBuilder();
		// Each TextView, including subclasses such as EditText, adds its text and a newline in
		// depth-first order. A row with texts "1" and "x" therefore reads "1\nx\n".
		if (view instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Signs in on the login page that is shown, and waits until the page has gone. */
	static void signIn(Activity game, String account, String password) {
		type(game, "account", account);
		type(game, "account_password", password);
		tap(game, "account_login");
		// Same forgot-password check as in the tests: the page has gone once that text leaves the
		// screen.
		Host.idleUntil("the login page closed", () -> !Host.screen(game).contains("忘记密码？"));
	}

	/** The captchas the stand-in class has handed out and not used: their answers by key. */
	static Map<Object, Object> captchas(Class<?> standIn) {
		try {
			Field field = standIn.getDeclaredField("vcodes");
			field.setAccessible(true);
			// The static map is read with get(null) and copied, so later changes to it do not
			// affect the returned map.
			return new HashMap<Object, Object>((Map<?, ?>) field.get(null));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The answer of the only captcha the stand-in class has out. */
	static String captcha(Class<?> standIn) {
		Map<Object, Object> out = captchas(standIn);
		// Exactly one captcha must be outstanding; with more than one, the answer to type would be
		// unclear.
		assertEquals("captchas out", 1, out.size());
		return (String) out.values().iterator().next();
	}
}
