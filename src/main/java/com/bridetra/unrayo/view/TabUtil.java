/*
 * Maps a tab index to its enum constant by ordinal, so the constants must stay in the tabs' order.
 */
package com.bridetra.unrayo.view;

/**
 * The main region's tabs, in their order on screen.
 */
public class TabUtil {

	public enum TabState {
		HOME, TOPIC, RANK, TIEBA, ME
	}

	/**
	 * The tab at index 0 to 4.
	 */
	public static TabState getTabState(int index) {
		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return TabState.values()[index];
	}
}
