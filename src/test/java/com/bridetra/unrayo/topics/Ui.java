/*
 * Helpers the topic tests use to act as a user: open a tab, tap or click a view, type and publish
 * a topic, and scroll a list until a text shows. They also read the texts of list rows or of one
 * view. Views are found through Host, or by walking the decor view tree for a shown TextView
 * holding the text. Each tap and click waits 600 ms first, since the app drops taps closer than
 * half a second apart.
 */
package com.bridetra.unrayo.topics;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.unrayo.example.Host;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

/** Taps as a user makes them on the pages of the topics tests. */
final class Ui {

	private Ui() {
	}


	/** Opens a tab of the panel. */
	static void tab(Activity game, int index) {
		((UnrayoMainRegion) Host.view(game, "main_region")).setSelectedIndex(index);
	}

	/** Lets the time of a user's pause pass (taps closer than half a second are dropped). */
	static void pause(long millis) {
		// The end time is fixed once, so the wait lasts millis from the call however often
		// idleUntil checks the condition.
		long end = SystemClock.elapsedRealtime() + millis;
		Host.idleUntil("a pause", () -> SystemClock.elapsedRealtime() >= end);
	}

	/** Publishes a text topic from the topic tab's title, as a user does, and waits for it to go out. */
	static void publish(Activity game, String text) {
		tab(game, 1);
		click(game, "yx_topiclist_title_right");
		((EditText) Host.view(game, "yx_topicedit_edit")).setText(text);
		// The page reads its screenshot a second after it opens.
		pause(1000);
		click(game, "yx_topicedit_title_right1");
		// Toasts shown before the publish tap are counted, so an older success toast cannot end
		// the wait.
		int toasts = ShadowToast.shownToastCount();
		click(game, "yx_topicedit_title_right2");
		Host.idleUntil("published", () -> ShadowToast.shownToastCount() > toasts
				&& "发布成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the view of that id on screen, a user's pause after the last tap. */
	static void click(Activity game, String idName) {
		// 600 ms clears the half-second window in which the app drops a second tap.
		pause(600);
		Host.view(game, idName).performClick();
	}

	/** The shown text view whose text contains the text, once it is on screen. */
	static TextView text(Activity game, String text) {
		Host.waitForText(game, text);
		// find returns null when no shown TextView holds the text, for example when another kind
		// of view shows it.
		return find(game.getWindow().getDecorView(), text);
	}

	private static TextView find(View view, String text) {
		// Depth first in child order: the first shown TextView whose text contains the text is
		// returned, so text in an earlier sibling wins.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls the list of that id, row by row, until a row showing the text is on screen. */
	static TextView scrollTo(Activity game, String listId, String text) {
		AdapterView<?> list = (AdapterView<?>) Host.view(game, listId);
		int[] next = {0};
		Host.idleUntil(text + " in the list", () -> {
			if (find(game.getWindow().getDecorView(), text) != null) {
				return true;
			}
			// next counts the positions tried, and the modulo wraps back to the top, so with 4
			// items the selections go 0, 1, 2, 3, 0; max(1, …) keeps an empty list from dividing
			// by zero.
			list.setSelection(next[0]++ % Math.max(1, list.getCount()));
			return false;
		});
		// Searched again after the wait, since the condition only returns whether the text is
		// shown.
		return find(game.getWindow().getDecorView(), text);
	}

	/** The texts of each row of the list of that id, as the list draws them, top to bottom. */
	static List<String> rows(Activity game, String listId) {
		AdapterView<?> list = (AdapterView<?>) Host.view(game, listId);
		List<String> rows = new ArrayList<String>();
		// Rows come from the adapter's getView with no view to reuse, so rows off screen count
		// too; items whose getItem is null are left out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				rows.add(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		return rows;
	}

	private static String texts(View view) {
		// Views that are not VISIBLE add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each TextView adds its text and a newline, so the texts of two views cannot run together
		// into a false match.
		String out = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	/**
	 * Taps the row or button that shows the text, a user's pause after the last tap: what takes the
	 * click, else the list row as a list item.
	 */
	static void tap(Activity game, String text) {
		pause(600);
		View view = text(game, text);
		// Walks up from the found TextView; the first view with a click listener gets
		// performClick. A view whose parent is an AdapterView is the row, and is clicked as a list
		// item at its position.
		for (ViewParent parent = view.getParent(); ; view = (View) parent, parent = parent.getParent()) {
			if (view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	/** The id of that name. */
	static int id(Activity game, String idName) {
		// getIdentifier returns 0 for a name that is not an id in the app's package.
		return game.getResources().getIdentifier(idName, "id", game.getPackageName());
	}

	/** The view of that id in the row that shows the text. */
	static View inRow(Activity game, String text, String idName) {
		int id = id(game, idName);
		View view = text(game, text);
		// Climbs to the first ancestor that contains a view with the id, normally the row, so the
		// id is looked up in the row showing the text and not in the list's first row.
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(id);
	}

	/** The text of the view of that id on screen. */
	static String textOf(Activity game, String idName) {
		return ((TextView) Host.view(game, idName)).getText().toString();
	}
}
