/*
 * Lists, one page at a time, the topics the user took part in, and a tap on a row opens that topic
 * through TopicListView.openTopic. init wires the list and calls onRefresh. loadPage stores
 * pageNumber and sends ET_MyJoinedTopicListView_GetMyJoinedTopicList with a
 * PartakeTopicPageParams, and handleResult either replaces topics or appends to it depending on
 * that stored page. handleError stops the pull animations and shows the error view only when
 * nothing is listed yet.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.login.PartakeTopicPageParams;
import com.bridetra.unrayo.response.PartakeTopicResponse;
import com.bridetra.unrayo.response.model.PartakeTopic;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * The topics I took part in (commented on or praised), page by page; a row opens its topic.
 */
public class MyJoinedTopicListView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private JoinedTopicAdapter adapter;
	/**
	 * Backs the adapter. It is cleared only by a page-0 answer and otherwise grows page by page.
	 */
	private ArrayList<PartakeTopic> topics = new ArrayList<PartakeTopic>();
	private View backButton;
	/**
	 * The page last asked for, written before the request is sent and read when its answer
	 * arrives.
	 */
	private int pageNumber;

	public void init(Object data) {
		page = ViewType.VT_MyJoinedTopicList;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_my_joined_topic_list_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_my_joined_topic_list_content"), null);
		context = bodyView.getContext();
		backButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		backButton.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_my_joined_topic_list"));
		adapter = new JoinedTopicAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Load-more is enabled only after an answer returns a full page.
		listView.setPullLoadEnable(false);
		viewWrapper.showLoading();
		onRefresh();
	}

	private void loadPage(int number) {
		pageNumber = number;
		PartakeTopicPageParams params = new PartakeTopicPageParams();
		params.setPageNumber(number);
		params.setPageCount(TopicListView.PAGE_COUNT);
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_MyJoinedTopicListView_GetMyJoinedTopicList, params, hashCode());
	}

	@Override
	public void onRefresh() {
		loadPage(0);
	}

	@Override
	public void onLoadMore() {
		// Continues from the last requested page, so after a refresh this asks for page 1.
		loadPage(pageNumber + 1);
	}

	@Override
	public void bindData(Object data) {
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// The event type isn't checked, so any PartakeTopicResponse is taken as this list's page;
		// other data is ignored.
		if (!(data instanceof PartakeTopicResponse)) {
			return;
		}
		PartakeTopicResponse response = (PartakeTopicResponse) data;
		viewWrapper.hideLoading();
		viewWrapper.hideError();
		TopicListView.stopLoading(listView, response.getAcceptTime());
		// A refresh answer replaces the old rows instead of adding to them.
		if (pageNumber == 0) {
			topics.clear();
		}
		topics.addAll(response.getPartakeTopics());
		// A page holding PAGE_COUNT topics keeps load-more on, and a shorter page ends it.
		listView.setPullLoadEnable(response.getPartakeTopics().size() >= TopicListView.PAGE_COUNT);
		adapter.notifyDataSetChanged();
		if (topics.isEmpty()) {
			viewWrapper.showEmpty();
		} else {
			viewWrapper.hideEmpty();
		}
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		super.handleError(eventType, errorCode);
		listView.stopRefresh();
		listView.stopLoadMore();
		// With rows already shown, a failed load only stops the animations and keeps the list
		// visible.
		if (topics.isEmpty()) {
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
		// Only PartakeTopic items open a topic, and any other item is ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof PartakeTopic) {
			TopicListView.openTopic(page, ((PartakeTopic) item).getTopicId(), hashCode());
		}
	}

	/**
	 * Rows of how I took part (comment or praise), the topic's label and the time.
	 */
	class JoinedTopicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PartakeTopic topic = topics.get(position);
			// Recycled rows are reused, and all three texts are rebound below for the current
			// topic.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_my_joined_topic_item"), null);
			}
			// Type 1 is a praise, any other a comment.
			((TextView) convertView.findViewById(getViewId(context, "yx_partake_type"))).setText(getStringRes(context, topic.getType() == 1 ? "yx_i_praise" : "yx_i_comment"));
			((TextView) convertView.findViewById(getViewId(context, "yx_partake_label"))).setText(topic.getLabel());
			((TextView) convertView.findViewById(getViewId(context, "yx_partake_time"))).setText(TopicListView.formatTime(topic.getTime()));
			return convertView;
		}
	}
}
