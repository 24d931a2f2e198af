/*
 * Lists one user's topics, one page at a time, with praise, and can also delete topics on the
 * user's own list. init reads the owner from UserTopicListArgs, picks layouts by viewType and
 * calls onRefresh. loadPage sends ET_GetTaMyTopicList with the owner id. The separate listener
 * classes reach back into this view through the package-visible fields context, viewType, userId,
 * topics, deleting and selectedTopic. handleResult receives both list pages and delete
 * confirmations, and both paths end in one redraw and an empty check.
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
import com.bridetra.unrayo.event2.login.UserTopicListArgs;
import com.bridetra.unrayo.event2.login.QueryUidPageParams;
import com.bridetra.unrayo.response.MyTopicListResponse;
import com.bridetra.unrayo.response.model.MyTopicItem;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * One user's topics, page by page, with praise; a row opens its topic and the picture the user's
 * space. On my own list (VT_MyTopicList) each row also deletes its topic; TaTopicListView shows
 * another user's list without delete.
 */
public class MyTopicListView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	Context context;
	/**
	 * Defaults to the user's own list. Its value when init runs picks the layouts, title, list id
	 * and whether delete is shown, and it also tags every event sent.
	 */
	ViewType viewType = ViewType.VT_MyTopicList;
	/** The list owner. */
	String userId;
	/**
	 * Shared with the row listeners: the praise listener writes items back into it, and a
	 * confirmed delete removes from it.
	 */
	ArrayList<MyTopicItem> topics = new ArrayList<MyTopicItem>();
	/** True while a delete is under way; selectedTopic is the topic it removes. */
	boolean deleting;
	MyTopicItem selectedTopic;
	/**
	 * Taken from UserTopicListArgs and drawn on every row, since all rows belong to one owner.
	 */
	private String nickname, profileUrl;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private TopicAdapter adapter;
	private View backButton;
	private int pageNumber;

	public void init(Object data) {
		// page is copied from viewType, so viewType must be set before init runs.
		page = viewType;
		boolean mine = viewType == ViewType.VT_MyTopicList;
		String layout = mine ? "yx_my_topic_list" : "yx_ta_topic_list";
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, layout + "_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, layout + "_content"), null);
		context = bodyView.getContext();
		// Without UserTopicListArgs, userId, nickname and profileUrl stay null, and the request
		// goes out with a null query uid.
		if (data instanceof UserTopicListArgs) {
			UserTopicListArgs store = (UserTopicListArgs) data;
			userId = store.getUserId();
			nickname = store.getNickname();
			profileUrl = store.getProfileUrl();
		}
		backButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		backButton.setOnClickListener(this);
		TextView title = (TextView) titleView.findViewById(getViewId(context, "yx_home_title_middle"));
		// On another user's list the nickname is formatted into yx_x_s_topic, and a null nickname
		// gives an empty name.
		title.setText(mine ? getStringValue(context, "yx_my_topic")
				: context.getString(getStringRes(context, "yx_x_s_topic"), nickname == null ? "" : nickname));
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, mine ? "yx_ta_topic_my_list" : "yx_ta_topic_list"));
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		viewWrapper.showLoading();
		onRefresh();
	}

	private void loadPage(int number) {
		pageNumber = number;
		QueryUidPageParams params = new QueryUidPageParams();
		params.setQueryUid(userId);
		params.setPageNumber(number);
		params.setPageCount(TopicListView.PAGE_COUNT);
		ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_GetTaMyTopicList, params, hashCode());
	}

	@Override
	public void onRefresh() {
		loadPage(0);
	}

	@Override
	public void onLoadMore() {
		loadPage(pageNumber + 1);
	}

	@Override
	public void bindData(Object data) {
		// Only redraws the rows from topics; no new request is sent.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		if (eventType == EventType.ET_GetTaMyTopicList && data instanceof MyTopicListResponse) {
			MyTopicListResponse response = (MyTopicListResponse) data;
			viewWrapper.hideLoading();
			viewWrapper.hideError();
			TopicListView.stopLoading(listView, response.getAcceptTime());
			// A page-0 answer replaces the rows, and later pages are appended.
			if (pageNumber == 0) {
				topics.clear();
			}
			topics.addAll(response.getTopics());
			listView.setPullLoadEnable(response.getTopics().size() >= TopicListView.PAGE_COUNT);
		} else if (eventType == EventType.ET_Delete_Topic) {
			// The delete went through: its row goes.
			topics.remove(selectedTopic);
			selectedTopic = null;
			// Clearing the flag lets the delete listeners send again.
			deleting = false;
			ToastUtil.showToast("yx_removed_topic");
		} else {
			return;
		}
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
		// A failed delete only clears the flag, so the row stays and can be deleted again; the
		// next tap overwrites selectedTopic.
		if (eventType == EventType.ET_Delete_Topic) {
			deleting = false;
		} else if (eventType == EventType.ET_GetTaMyTopicList) {
			listView.stopRefresh();
			listView.stopLoadMore();
			// With rows already shown, a failed page load only stops the animations.
			if (topics.isEmpty()) {
				viewWrapper.hideLoading();
				viewWrapper.showError();
			}
		}
	}

	@Override
	public void onRemoved() {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_BackToLastView, null, hashCode());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof MyTopicItem) {
			TopicListView.openTopic(viewType, ((MyTopicItem) item).getTopicId(), hashCode());
		}
	}

	/**
	 * The list's adapter. Every row shows the owner's picture and name with the topic.
	 */
	class TopicAdapter extends BaseAdapter {
		/**
		 * Gives the separate listener classes a way back to this view.
		 */
		final MyTopicListView view = MyTopicListView.this;
		private final ItemActions itemActions = new ItemActions();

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
			MyTopicItem topic = topics.get(position);
			CountViewHolder countHolder;
			// A new row gets a holder for its praise view, and a recycled row reuses the one
			// stored in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_delete_topic_item"), null);
				countHolder = new CountViewHolder();
				countHolder.praiseView = (TextView) convertView.findViewById(getViewId(context, "yx_topiclist_praise_count"));
				convertView.setTag(countHolder);
			} else {
				countHolder = (CountViewHolder) convertView.getTag();
			}
			TopicListView.showTopic(context, convertView, "yx_topiclist_", profileUrl, nickname,
					topic.getPublishTime(), topic.getTopicText(), topic.getVoiceDuration(), topic.getTopicLabel(),
					topic.getScreenshotUrl(), topic.getPraiseCount(), topic.isPraised(), topic.getCommentCount());
			// A new listener on every bind. It reads userId from the view, so every row leads to
			// the owner's space.
			convertView.findViewById(getViewId(context, "yx_topiclist_profile")).setOnClickListener(new MyTopicListView$TopicAdapter$1(this));
			// Passes the topic, holder and position, so the listener updates exactly this row and
			// item.
			countHolder.praiseView.setOnClickListener(new MyTopicListView$TopicAdapter$2(this, topic, countHolder, position));
			View delete = convertView.findViewById(getViewId(context, "yx_delete"));
			// On another user's list the delete control is hidden and gets no listener.
			if (viewType == ViewType.VT_MyTopicList) {
				delete.setOnClickListener(new MyTopicListView$ItemActions$1(itemActions, position));
			} else {
				delete.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * The praise count of a row.
		 */
		class CountViewHolder {
			TextView praiseView;
		}
	}

	/**
	 * Builds the delete listeners of the rows.
	 */
	class ItemActions {
		/**
		 * The outer view, read by the delete listeners for its flags, topics and event tag.
		 */
		final MyTopicListView view = MyTopicListView.this;
	}
}
