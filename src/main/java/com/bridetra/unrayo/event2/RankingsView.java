/*
 * Shows a paged ranking, friend or all, in an XListView below the activity menu header; requests
 * go out as ViewNavigator events and the answers come back through handleResult. selectType clears
 * the rows and goes through onRefresh to loadPage, which sends either a ranking request or, once
 * showingFriends is set, a friends-list request for the same page number. handleResult adds each
 * page to the shared rows list, sets my place, score and the counter, and switches to the friends
 * list when the friend ranking's first page holds at most one entry. The static needRefresh flag
 * makes the next bindData reload from page 0.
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
import com.bridetra.unrayo.event2.login.MyFriendsParams;
import com.bridetra.unrayo.event2.login.RankingParams;
import com.bridetra.unrayo.response.FriendListResponse;
import com.bridetra.unrayo.response.RankingResponse;
import com.bridetra.unrayo.response.model.FriendItem;
import com.bridetra.unrayo.response.model.RankingItem;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.util.ConstantsHolder.RankingType;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * The rankings tab: friend or all rankings, page by page, with my own entry and the counts, and the
 * activity menu (Get Luck, Invite Contacts) above the list. When no friend but me is ranked, my
 * friends list is shown instead, so that friends without a score appear.
 */
public class RankingsView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/** Set when a follow changed (OtherSpaceView) or a score was won (GetLuckView): the next showing reloads. */
	public static boolean needRefresh;

	/**
	 * Taken from the inflated body view and used for every resource id lookup and string.
	 */
	private Context context;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private RankingAdapter adapter;
	/** RankingItem rows, or FriendItem rows when the friend ranking holds only me. */
	private ArrayList<Object> rows = new ArrayList<Object>();
	/**
	 * onClick tells these apart by identity, so each must be the exact view found in init.
	 */
	private View moreGameButton, publishButton, friendTab, allTab, myRankingView;
	private TextView myRanking, myScore, countText;
	/**
	 * The tab last chosen by selectType; ranking responses of any other type are dropped in
	 * handleResult, so a late answer for the tab just left changes nothing.
	 */
	private RankingType rankingType;
	/**
	 * The page last requested, counted from 0. Page 0 replaces rows in handleResult, and later
	 * pages are appended.
	 */
	private int pageNumber;
	/**
	 * True after the friend ranking came back with at most one entry. While it is set, loadPage
	 * asks for friends and handleResult takes only FriendListResponse results.
	 */
	private boolean showingFriends;

	/**
	 * Builds the title and body, wires the listeners and the list, then loads the friend ranking.
	 */
	public void init(Object data) {
		page = ViewType.VT_RankingsListView;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_ranking_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_ranking_content"), null);
		context = bodyView.getContext();
		moreGameButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		publishButton = titleView.findViewById(getViewId(context, "yx_home_title_right"));
		friendTab = bodyView.findViewById(getViewId(context, "yx_rankingslist_friend"));
		allTab = bodyView.findViewById(getViewId(context, "yx_rankingslist_all"));
		myRankingView = bodyView.findViewById(getViewId(context, "yx_my_ranking_title"));
		myRanking = (TextView) bodyView.findViewById(getViewId(context, "yx_my_ranking_data"));
		myScore = (TextView) bodyView.findViewById(getViewId(context, "yx_my_ranking_jifen"));
		countText = (TextView) bodyView.findViewById(getViewId(context, "yx_all_ranking_title"));
		moreGameButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		friendTab.setOnClickListener(this);
		allTab.setOnClickListener(this);
		myRankingView.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_rankingslist_alllist"));
		// The header is added before setAdapter, as older ListView versions require. Because of
		// it, list positions are offset by one, which onItemClick handles through
		// getItemAtPosition.
		listView.addHeaderView(new ActivityMenuView(context, page).getView());
		adapter = new RankingAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Load-more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		// Cleared because the load just below already serves any pending refresh.
		needRefresh = false;
		selectType(RankingType.TYPE_FRIEND);
	}

	/**
	 * Clears rows and redraws the empty list before loading, so the other tab's rows never show
	 * under the new one. It also resets showingFriends by way of onRefresh.
	 */
	private void selectType(RankingType type) {
		rankingType = type;
		friendTab.setSelected(type == RankingType.TYPE_FRIEND);
		allTab.setSelected(type == RankingType.TYPE_ALL);
		rows.clear();
		adapter.notifyDataSetChanged();
		viewWrapper.hideError();
		viewWrapper.showLoading();
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// A pull always starts again from the ranking, even when the friends list was showing.
		showingFriends = false;
		loadPage(0);
	}

	@Override
	public void onLoadMore() {
		// Fetches the next page of whichever source showingFriends names. For example, after a
		// full page 0, this asks for page 1.
		loadPage(pageNumber + 1);
	}

	private void loadPage(int number) {
		// Stored before the request so handleResult knows whether the answer starts a new list.
		pageNumber = number;
		if (showingFriends) {
			MyFriendsParams params = new MyFriendsParams();
			params.setPageNo(number);
			// Uses the same PAGE_COUNT that handleResult compares against to decide whether
			// load-more stays on.
			params.setPageSize(TopicListView.PAGE_COUNT);
			// The card's hashCode goes with the event as its id.
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_MyFriendsView_GetMyFriendsList, params, hashCode());
		} else {
			RankingParams params = new RankingParams();
			params.setRankingsType(rankingType);
			params.setPageNumber(number);
			params.setPageCount(TopicListView.PAGE_COUNT);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_RankingsView_RequestGetRankings, params, hashCode());
		}
	}

	@Override
	public void bindData(Object data) {
		// Reloads the current tab when another view raised the flag, or when nothing is loaded,
		// for example after a failed first load.
		if (needRefresh || rows.isEmpty()) {
			needRefresh = false;
			selectType(rankingType);
		}
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// Takes a ranking only if it is for the current tab and the friends list has not taken
		// over.
		if (data instanceof RankingResponse && ((RankingResponse) data).getRankingType() == rankingType && !showingFriends) {
			RankingResponse response = (RankingResponse) data;
			viewWrapper.hideLoading();
			TopicListView.stopLoading(listView, response.getAcceptTime());
			RankingItem mine = response.getMyRanking();
			// Without my entry, the previous place and score stay on screen.
			if (mine != null) {
				myRanking.setText(mine.getRanking());
				myScore.setText(mine.getBestScore());
			}
			boolean friendRanking = rankingType == RankingType.TYPE_FRIEND;
			// The same format call fills in the friend count on the friend tab and the player
			// count on the all tab.
			countText.setText(context.getString(getStringRes(context, friendRanking ? "yx_friend_num" : "yx_playing"),
					friendRanking ? response.getFriendCount() : response.getAllPlayerCount()));
			if (pageNumber == 0) {
				rows.clear();
			}
			rows.addAll(response.getRankings());
			// A page shorter than PAGE_COUNT means the end was reached, so load-more is switched
			// off.
			listView.setPullLoadEnable(response.getRankings().size() >= TopicListView.PAGE_COUNT);
			// At most one entry on the first page means only I, or nobody, am ranked. My entry
			// stays in rows and the friends are appended after it. showingFriends is set before
			// loadPage(0) so that the request goes out for friends.
			if (friendRanking && pageNumber == 0 && response.getRankings().size() <= 1) {
				// No friend but me is ranked: my friends list follows.
				ToastUtil.showToast("yx_ranking_only_you");
				showingFriends = true;
				loadPage(0);
			} else if (!friendRanking && pageNumber == 0 && response.getRankings().size() <= 1) {
				ToastUtil.showToast("yx_ranking_tooless_people");
			}
			adapter.notifyDataSetChanged();
		} else if (data instanceof FriendListResponse && showingFriends) {
			FriendListResponse response = (FriendListResponse) data;
			TopicListView.stopLoading(listView, response.getAcceptTime());
			// Appended without clearing, so any ranking entry from page 0 stays above the friends.
			rows.addAll(response.getFriends());
			listView.setPullLoadEnable(response.getFriends().size() >= TopicListView.PAGE_COUNT);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		// Both indicators are stopped because either a pull or a load-more may have failed. The
		// error screen replaces the list only when there are no rows; otherwise the rows already
		// loaded stay visible.
		super.handleError(eventType, errorCode);
		listView.stopRefresh();
		listView.stopLoadMore();
		if (rows.isEmpty()) {
			viewWrapper.hideLoading();
			viewWrapper.showError();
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
			TopicListView.publish(context, page, hashCode());
		} else if (v == friendTab && rankingType != RankingType.TYPE_FRIEND) {
			selectType(RankingType.TYPE_FRIEND);
		} else if (v == allTab && rankingType != RankingType.TYPE_ALL) {
			selectType(RankingType.TYPE_ALL);
		} else if (v == myRankingView) {
			// Without a session, the my-ranking entry opens login; with one, it opens my own
			// space.
			Session session = SessionManager.getInstance(context).getSession();
			if (session == null) {
				ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
			} else {
				TopicListView.openSpace(context, page, session.getUserId(), hashCode());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition allows for the header row. The header gives no RankingItem or
		// FriendItem, so tapping it matches neither branch.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof RankingItem) {
			TopicListView.openSpace(context, page, ((RankingItem) item).getUserId(), hashCode());
		} else if (item instanceof FriendItem) {
			TopicListView.openSpace(context, page, ((FriendItem) item).getUserId(), hashCode());
		}
	}

	/**
	 * Rows of place, picture, name and best score; a friend without a ranking has no place.
	 */
	class RankingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. All four fields are set on every call, so no
			// value from an earlier row remains.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_ranking_item"), null);
			}
			Object row = rows.get(position);
			// index stays empty for friend rows, which have no place.
			String index = "", url, nickname, score;
			if (row instanceof RankingItem) {
				RankingItem item = (RankingItem) row;
				index = item.getRanking();
				url = item.getProfileUrl();
				nickname = item.getNickname();
				score = item.getBestScore();
			} else {
				FriendItem item = (FriendItem) row;
				url = item.getAvatarUrl();
				nickname = item.getNickname();
				score = item.getScore();
			}
			((TextView) convertView.findViewById(getViewId(context, "yx_rankingslist_index"))).setText(index);
			((WebImageView) convertView.findViewById(getViewId(context, "yx_rankingslist_profile"))).setImageUrl(url, ImageLoadOptions.profileOptions);
			((TextView) convertView.findViewById(getViewId(context, "yx_rankingslist_nickname"))).setText(nickname);
			((TextView) convertView.findViewById(getViewId(context, "yx_rankingslist_score"))).setText(score);
			return convertView;
		}
	}
}
