/*
 * Reuses MyTopicListView unchanged, except that its constructor sets viewType to VT_TaTopicList.
 */
package com.bridetra.unrayo.event2;

/**
 * Another user's topics (ListMode.MODE_THIRDPARTY): the rows of MyTopicListView without delete,
 * served by the VT_TaTopicList handler.
 */
public class TaTopicListView extends MyTopicListView {
	public TaTopicListView() {
		viewType = ViewType.VT_TaTopicList;
	}
}
