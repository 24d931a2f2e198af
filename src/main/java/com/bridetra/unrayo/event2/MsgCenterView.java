/*
 * Shows three cells of unread counts in a grid, and a tap opens the message list on the matching
 * tab. initView inflates the views and sends ET_MsgCenter_Getnoreadnumber. handleResult copies the
 * three counts into counts and redraws the grid, while handleError shows the error view. TITLES,
 * TABS and counts share one index: cell 0 is topic messages, 1 letters and 2 notices.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.response.MessageCountResponse;
import com.bridetra.unrayo.util.MessageConstants.MsgTypeKey;
import com.bridetra.unrayo.view.UnrayoViewWrapper;

/**
 * The message centre (VT_MsgCenter): the unread counts by kind (806), one cell each for topic
 * messages, letters and notices. A cell opens the message page on its tab. The counts are asked
 * for again whenever the page comes back on top.
 */
public class MsgCenterView extends BaseCard implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** The cells: their titles, and the tabs of the message page they open. */
	private static final String[] TITLES = { "yx_topic_msg", "yx_letter_msg", "yx_notice_msg" };
	/**
	 * Must keep the same order and length as TITLES, since a cell's position indexes both arrays.
	 */
	private static final MsgTypeKey[] TABS = { MsgTypeKey.TYPE_SHORT_MSG, MsgTypeKey.TYPE_PRIVATE_LETTER,
			MsgTypeKey.TYPE_NOTIFY };

	private Context context;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private View backButton;
	private CountAdapter adapter;
	/** Unread topic messages, letters and notices. */
	private int[] counts = new int[TITLES.length];

	public void initView(Object data) {
		page = ViewType.VT_MsgCenter;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_msg_center_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_msg_center"), null);
		context = bodyView.getContext();
		backButton = titleView.findViewById(getViewId(context, "yx_msgcenter_title_left"));
		backButton.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		GridView grid = (GridView) bodyView.findViewById(getViewId(context, "yx_msg_center_grid"));
		adapter = new CountAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// Loading stays until handleResult or handleError hides it.
		viewWrapper.showLoading();
		requestCounts();
	}

	private void requestCounts() {
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_MsgCenter_Getnoreadnumber, null, hashCode());
	}

	@Override
	public void bindData(Object data) {
		requestCounts();
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// Both the event type and the data type must match; anything else leaves counts and views
		// unchanged.
		if (eventType != EventType.ET_MsgCenter_Getnoreadnumber || !(data instanceof MessageCountResponse)) {
			return;
		}
		MessageCountResponse response = (MessageCountResponse) data;
		// Each count goes to the index of its cell, so the advise count feeds the topic-message
		// cell.
		counts[0] = response.getAdviseCount();
		counts[1] = response.getLetterCount();
		counts[2] = response.getNoticeCount();
		adapter.notifyDataSetChanged();
		viewWrapper.hideLoading();
		viewWrapper.hideError();
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		super.handleError(eventType, errorCode);
		// Only a failed count request shows the error view, and the last counts received stay in
		// counts.
		if (eventType == EventType.ET_MsgCenter_Getnoreadnumber) {
			viewWrapper.hideLoading();
			viewWrapper.showError();
		}
	}

	@Override
	public void onRemoved() {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tab is chosen by position, so tapping cell 1 sends TYPE_PRIVATE_LETTER.
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMsgListView, TABS[position], hashCode());
	}

	/**
	 * A cell: the kind and, when above 0, its unread count.
	 */
	class CountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return TABS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_msg_center_item"), null);
			}
			((TextView) convertView.findViewById(getViewId(context, "yx_msg_center_title"))).setText(getStringRes(context, TITLES[position]));
			TextView number = (TextView) convertView.findViewById(getViewId(context, "yx_msg_center_number"));
			// The count is always written, even when it is 0. A 0 is made INVISIBLE rather than
			// GONE, so it still takes up its space and every cell keeps the same layout.
			number.setText(String.valueOf(counts[position]));
			number.setVisibility(counts[position] > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
