/*
 * Shows a paged list of topics with two sort tabs in a card. init builds the title and body views,
 * attaches TopicAdapter to the XListView and opens the all tab. selectSort resets the shared
 * topics list, and loadPage raises a list request through ViewNavigator with the sort type, the
 * page number and PAGE_COUNT. handleResult replaces or appends topics and decides whether more
 * pages can load, and handleError shows the error view only when no rows are listed. The adapter
 * and its row listeners read and change the same topics list. The static helpers fill a topic row,
 * format times and raise navigation events, taking the page and sender id as parameters.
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
import com.bridetra.unrayo.event2.login.AdGame;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.event2.login.SortedTopicListParams;
import com.bridetra.unrayo.event2.login.TopicIdParams;
import com.bridetra.unrayo.f.callbacks.BooleanEvents;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.response.TopicListResponse;
import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.util.ConstantsHolder.TopicSortType;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The topic tab: topics of one sort type, page by page, with at most one ad row per page. A row
 * opens its topic, the author's picture opens a space, and the title opens publishing and more
 * games. The cached page reloads when a topic has been published.
 */
public class TopicListView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, BooleanEvents.BooleanListener {
	/**
	 * The number of topics asked for per page; handleResult compares the size of each reply with
	 * it to decide whether load-more stays on.
	 */
	static final int PAGE_COUNT = 10;

	/**
	 * Taken from the inflated body view in init, and also used by the row listeners for the
	 * session lookup and toasts.
	 */
	Context context;
	/** BarUser topics with the AdGame rows between them, as TopicListResponse.getTopics() gives them. */
	List<Object> topics = new ArrayList<Object>();
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private TopicAdapter adapter;
	private View moreGameButton, publishButton, allTab, topTab;
	/**
	 * The selected tab; handleResult drops replies of any other sort type, and onBoolean and
	 * bindData reload this same tab.
	 */
	private TopicSortType sortType;
	/**
	 * Zero-based number of the page last requested: onRefresh sets it to 0, onLoadMore adds one,
	 * and handleResult clears topics only when it is 0.
	 */
	private int pageNumber;

	/**
	 * Must run before the card is used, because every other method relies on the views it finds.
	 * page is set first because loadPage sends it with each request.
	 */
	public void init(Object data) {
		page = ViewType.VT_TopicListView;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_topiclist_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_topiclist_content"), null);
		// context can only be read once bodyView has been inflated; the view ids below are looked
		// up through it.
		context = bodyView.getContext();
		moreGameButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		publishButton = titleView.findViewById(getViewId(context, "yx_topiclist_title_right"));
		allTab = bodyView.findViewById(getViewId(context, "yx_topiclist_all"));
		topTab = bodyView.findViewById(getViewId(context, "yx_topiclist_top"));
		moreGameButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		allTab.setOnClickListener(this);
		topTab.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_topiclist_list"));
		// The adapter is attached before selectSort runs, because selectSort clears topics and
		// calls notifyDataSetChanged on it.
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Load-more stays off until a reply brings a full page.
		listView.setPullLoadEnable(false);
		// A published topic (TopicEditView) reloads the list; the cached tab page keeps this
		// listener for its whole life.
		EventRegistry.addBooleanListener(this);
		selectSort(TopicSortType.TYPE_ALL);
	}

	/**
	 * Shows the tab of the sort type and loads its first page.
	 */
	private void selectSort(TopicSortType type) {
		// The tabs' selected state is derived from the type, so exactly one of the two tabs shows
		// as selected.
		sortType = type;
		allTab.setSelected(type == TopicSortType.TYPE_ALL);
		topTab.setSelected(type == TopicSortType.TYPE_TOP);
		// Old rows are cleared and the adapter is told at once, so the previous tab's topics do
		// not stay on screen while the new first page loads.
		topics.clear();
		adapter.notifyDataSetChanged();
		viewWrapper.hideError();
		viewWrapper.hideEmpty();
		viewWrapper.showLoading();
		onRefresh();
	}

	private void loadPage(int number) {
		// pageNumber is set when the request is raised, not when the reply arrives, so
		// handleResult reads the number of the page last asked for.
		pageNumber = number;
		SortedTopicListParams params = new SortedTopicListParams();
		params.setSortType(sortType);
		params.setPageNumber(number);
		params.setPageCount(PAGE_COUNT);
		// The card's hashCode is the sender id, the same one the row listeners pass.
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_TopicListView_RequestGetTopicList, params, hashCode());
	}

	/**
	 * Asks for page 0 of the current sortType; handleResult then replaces the whole list.
	 */
	@Override
	public void onRefresh() {
		loadPage(0);
	}

	/**
	 * For example, after page 0 has loaded, a pull asks for page 1 of the same sort type, and its
	 * topics are appended.
	 */
	@Override
	public void onLoadMore() {
		loadPage(pageNumber + 1);
	}

	@Override
	public void onBoolean(Boolean status) {
		// Boolean.TRUE.equals also accepts a null status and treats it like false, so only true
		// reloads the current tab from page 0.
		if (Boolean.TRUE.equals(status)) {
			selectSort(sortType);
		}
	}

	@Override
	public void bindData(Object data) {
		// An empty list (a failed first load) is loaded again; otherwise the rows are redrawn.
		if (topics.isEmpty()) {
			selectSort(sortType);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// A reply for a tab that is no longer shown is dropped.
		if (eventType != EventType.ET_TopicListView_RequestGetTopicList || !(data instanceof TopicListResponse)
				|| ((TopicListResponse) data).getSortType() != sortType) {
			return;
		}
		TopicListResponse response = (TopicListResponse) data;
		// A matching reply ends both the loading and the error state before the rows change.
		viewWrapper.hideLoading();
		viewWrapper.hideError();
		// A first-page reply replaces the list, and any later page is appended after the rows
		// already shown.
		if (pageNumber == 0) {
			topics.clear();
		}
		// getTopics() must not be null here; its entries, ad rows included, become rows in the
		// order given.
		topics.addAll(response.getTopics());
		// A page with fewer topics than asked for (the ad row not counted) is the last one.
		int count = response.getTopics().size() - (response.getAdInfo() != null ? 1 : 0);
		// For example, 11 entries with an ad give 10, so load-more stays on; 7 entries without an
		// ad give 7, so load-more is turned off.
		listView.setPullLoadEnable(count >= PAGE_COUNT);
		adapter.notifyDataSetChanged();
		// The empty view appears only when nothing at all is listed, as after a first page with no
		// entries.
		if (topics.isEmpty()) {
			viewWrapper.showEmpty();
		} else {
			viewWrapper.hideEmpty();
		}
		// Ends both pull states and shows the reply's acceptTime as the refresh time.
		stopLoading(listView, response.getAcceptTime());
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		// The base card's handling runs first for every event type, and only list errors get the
		// handling below.
		super.handleError(eventType, errorCode);
		if (eventType == EventType.ET_TopicListView_RequestGetTopicList) {
			// Both pull states are ended, whichever of them was active.
			listView.stopRefresh();
			listView.stopLoadMore();
			// Rows that are already shown stay on screen; the error view replaces the loading view
			// only when the list is empty.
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
		if (v == moreGameButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMoreGameView, null, hashCode());
		} else if (v == publishButton) {
			publish(context, page, hashCode());
		} else if (v == allTab && sortType != TopicSortType.TYPE_ALL) {
			selectSort(TopicSortType.TYPE_ALL);
		} else if (v == topTab && sortType != TopicSortType.TYPE_TOP) {
			selectSort(TopicSortType.TYPE_TOP);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's header and footer count as positions, so the item is read through the list.
		Object item = parent.getItemAtPosition(position);
		// Ad rows are ignored here; only a BarUser row opens its topic detail, using its topic id.
		if (item instanceof BarUser) {
			openTopic(page, ((BarUser) item).getTopicId(), hashCode());
		}
	}

	/**
	 * The list's adapter: topic rows and ad rows.
	 */
	class TopicAdapter extends BaseAdapter {
		/**
		 * Lets the row listener classes reach the card's context, page, topics and hashCode.
		 */
		final TopicListView topicListView = TopicListView.this;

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
			// The position serves as the id, so ids are not stable when topics changes.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts: getItemViewType returns 1 for an AdGame and 0 for a topic. ListView
			// therefore hands back only a convertView inflated for the same kind, and the
			// ActionHolder tag cast relies on that.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return topics.get(position) instanceof AdGame ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = topics.get(position);
			if (item instanceof AdGame) {
				AdGame ad = (AdGame) item;
				if (convertView == null) {
					convertView = inflater.inflate(getLayoutId(context, "yx_topic_item_ad"), null);
				}
				((WebImageView) convertView.findViewById(getViewId(context, "yx_icon"))).setImageUrl(ad.getGameIconUrl(), ImageLoadOptions.gameIconOptions);
				((TextView) convertView.findViewById(getViewId(context, "yx_name"))).setText(ad.getName());
				((TextView) convertView.findViewById(getViewId(context, "yx_desc"))).setText(ad.getGameDesc());
				List<String> images = ad.getGameImgList();
				// Three fixed image slots are filled from the list: with two images the third slot
				// is hidden, and with a null list all three are hidden.
				for (int i = 0; i < 3; i++) {
					WebImageView image = (WebImageView) convertView.findViewById(getViewId(context, "yx_iv" + (i + 1)));
					if (images != null && i < images.size()) {
						image.setVisibility(View.VISIBLE);
						image.setImageUrl(images.get(i), ImageLoadOptions.defaultOptions);
					} else {
						image.setVisibility(View.GONE);
					}
				}
				// A new listener is set on every bind, so a recycled row acts on the ad it now
				// shows.
				convertView.setOnClickListener(new TopicListView$TopicAdapter$1(this, ad));
				return convertView;
			}
			BarUser topic = (BarUser) item;
			ActionHolder actionHolder;
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_topic_item"), null);
				actionHolder = new ActionHolder();
				actionHolder.profileView = convertView.findViewById(getViewId(context, "yx_topiclist_profile"));
				actionHolder.likeView = (TextView) convertView.findViewById(getViewId(context, "yx_topiclist_praise_count"));
				// The holder is stored as the row's tag, so a recycled topic row skips the view
				// lookups.
				convertView.setTag(actionHolder);
			} else {
				actionHolder = (ActionHolder) convertView.getTag();
			}
			// The yx_topiclist_ prefix picks this layout's views; showTopic skips any named view
			// the row lacks.
			showTopic(context, convertView, "yx_topiclist_", topic.getProfileUrl(), topic.getNickname(),
					topic.getPublishTime(), topic.getTopicText(), topic.getVoiceDuration(), topic.getTopicLabel(),
					topic.getScreenshotUrl(), topic.getPraiseCount(), topic.isPraised(), topic.getCommentCount());
			// Both listeners are replaced on every bind, so a recycled row's taps act on the topic
			// and position it now shows.
			actionHolder.profileView.setOnClickListener(new TopicListView$TopicAdapter$2(this, topic));
			actionHolder.likeView.setOnClickListener(new TopicListView$TopicAdapter$3(this, topic, actionHolder, position));
			return convertView;
		}

		/**
		 * The views of a topic row that take a tap.
		 */
		class ActionHolder {
			/**
			 * Both fields are filled once, when the row is inflated, and are reused on every
			 * rebind.
			 */
			View profileView;
			TextView likeView;
		}
	}

	/**
	 * Fills the views named prefix + profile, nickname, time, text, label, screen_shot,
	 * praise_count and comment_count that a row holds; a row lacking one of them skips it. A voice
	 * topic (voiceSeconds above 0) shows its length instead of a text.
	 */
	static void showTopic(Context context, View row, String prefix, String profileUrl, String nickname,
			String time, String text, int voiceSeconds, String label, String screenshotUrl, int praiseCount,
			boolean praised, int commentCount) {
		WebImageView profile = (WebImageView) row.findViewById(ResourceUtil.getId(context, prefix + "profile"));
		if (profile != null) {
			profile.setImageUrl(profileUrl, ImageLoadOptions.profileOptions);
		}
		setText(context, row, prefix + "nickname", nickname);
		setText(context, row, prefix + "time", formatTime(time));
		// With voiceSeconds 12 the text view shows the voice label, then 12 and a double quote;
		// with 0 or less it shows the topic text.
		setText(context, row, prefix + "text", voiceSeconds > 0 ? "[语音] " + voiceSeconds + "\"" : text);
		setText(context, row, prefix + "label", label);
		setText(context, row, prefix + "comment_count", String.valueOf(commentCount));
		WebImageView screenshot = (WebImageView) row.findViewById(ResourceUtil.getId(context, prefix + "screen_shot"));
		if (screenshot != null) {
			// A null or empty URL hides the view, so a recycled row does not keep the previous
			// row's screenshot.
			if (screenshotUrl == null || screenshotUrl.length() == 0) {
				screenshot.setVisibility(View.GONE);
			} else {
				screenshot.setVisibility(View.VISIBLE);
				screenshot.setImageUrl(screenshotUrl, ImageLoadOptions.defaultOptions);
			}
		}
		TextView praise = (TextView) row.findViewById(ResourceUtil.getId(context, prefix + "praise_count"));
		if (praise != null) {
			praise.setText(String.valueOf(praiseCount));
			// The selected state and the drawable both follow praised, matching what the praise
			// listener sets on a tap.
			praise.setSelected(praised);
			praise.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getDrawableId(context, praised ? "yx_like_press" : "yx_like"), 0, 0, 0);
		}
	}

	private static void setText(Context context, View row, String id, String text) {
		TextView view = (TextView) row.findViewById(ResourceUtil.getId(context, id));
		if (view != null) {
			// null becomes an empty string, so a recycled row does not keep the previous row's
			// text; a row without the view is skipped.
			view.setText(text == null ? "" : text);
		}
	}

	/**
	 * A time in epoch seconds or milliseconds becomes "MM-dd HH:mm"; any other text stays as it is.
	 */
	static String formatTime(String time) {
		// Only 1 to 15 plain digits are parsed, which always fits in a long. A sign, a space or a
		// decimal point leaves the string unchanged, and null returns null.
		if (time == null || !time.matches("\\d{1,15}")) {
			return time;
		}
		long value = Long.parseLong(time);
		// 13 or more digits count as milliseconds and fewer as seconds: "1400000000" becomes
		// 1400000000000 ms, while "1400000000000" is used as it is. The default time zone and
		// locale apply.
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time.length() >= 13 ? value : value * 1000));
	}

	/**
	 * Ends the list's pull states and shows the server time of the last load.
	 */
	static void stopLoading(XListView list, String acceptTime) {
		list.stopRefresh();
		list.stopLoadMore();
		String time = formatTime(acceptTime);
		// A null acceptTime makes formatTime return null, so a fixed text is shown instead; any
		// non-numeric time is shown as it was given.
		list.setRefreshTime(time != null ? time : "刚刚");
	}

	/**
	 * Opens the topic's detail page.
	 */
	static void openTopic(ViewType page, String topicId, int viewId) {
		TopicIdParams params = new TopicIdParams();
		params.setTopicId(topicId);
		// viewId is passed on as the sender id, as the card's own events do.
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTopicDetailView, params, viewId);
	}

	/**
	 * Opens publishing, or signing in when there is no session.
	 */
	static void publish(Context context, ViewType page, int viewId) {
		// Only whether a session exists is checked, not whether it has a user id.
		if (SessionManager.getInstance(context).getSession() == null) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, viewId);
		} else {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTopicEditView, null, viewId);
		}
	}

	/**
	 * Opens my space when the user is the session's user, otherwise that user's space. Without a
	 * session user the tap does nothing, as in the row listeners.
	 */
	static void openSpace(Context context, ViewType page, String userId, int viewId) {
		Session session = SessionManager.getInstance(context).getSession();
		String currentUserId = session != null ? session.getUserId() : null;
		if (currentUserId == null) {
			return;
		}
		// equals is called on the session's id, so a null userId is treated as another user and
		// opens that space with a null id.
		if (currentUserId.equals(userId)) {
			MySpaceData mySpaceData = new MySpaceData();
			mySpaceData.setUserId(currentUserId);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMySpaceView, mySpaceData, viewId);
		} else {
			OtherSpaceArgs args = new OtherSpaceArgs();
			args.setUserId(userId);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToOtherSpaceView, args, viewId);
		}
	}
}
