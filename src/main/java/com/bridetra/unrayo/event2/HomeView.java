/*
 * Builds the home tab's title and body from layouts, then fills them from two replies that arrive
 * in handleResult. The home data sets the message badge, the player count, the title, the topic
 * rows and the game rows; the second reply is the bar's photo list. The bar name links the two:
 * photos are requested only once a non-empty name is known, either from init's data or from a home
 * reply that brings a new name. tiebaCount comes from the home reply and caps both the page size
 * requested and the number of photo rows drawn. onClick tells buttons apart by reference and rows
 * by the type of their tag.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.PhotoThreadsParams;
import com.bridetra.unrayo.event2.login.TiebaDetailParams;
import com.bridetra.unrayo.response.BarDetailResponse;
import com.bridetra.unrayo.response.PhotoListResponse;
import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.response.model.GameInfo;
import com.bridetra.unrayo.response.model.ThreadSummary;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.view.UnrayoPlayerCountLayout;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the unread count, the player count, the head and recommended topics with their
 * authors, the recommended games and the bar's Tieba photos. The title opens my space, the
 * messages and publishing; rows open topics, spaces, games and Tieba threads.
 */
public class HomeView extends BaseCard implements View.OnClickListener {
	/**
	 * It is taken from the inflated body view in init, and every later resource id lookup goes
	 * through it.
	 */
	Context context;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private View spaceButton, messageButton, publishButton, refreshButton, moreGameButton;
	private TextView titleText, msgHint;
	private UnrayoPlayerCountLayout playerCount;
	private LinearLayout headTopics, recTopics, recGames, tiebaPhotos;
	/**
	 * It stays null until init's data or a home reply supplies a non-empty name, and no photo
	 * request is made while it is null or empty.
	 */
	private String barName;
	/** How many Tieba photos are shown; the home data's tieba_recommend_number replaces it. */
	private int tiebaCount = 3;

	/**
	 * Must run before any other method, because it creates every view field the others use.
	 */
	public void init(Object data) {
		// page is the view type that every event from this card is sent under.
		page = ViewType.VT_MainView;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_home_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_home_content"), null);
		// Must be set before the findViewById calls below, since each id is resolved through this
		// context.
		context = bodyView.getContext();
		spaceButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		titleText = (TextView) titleView.findViewById(getViewId(context, "yx_home_title_middle"));
		messageButton = titleView.findViewById(getViewId(context, "yx_home_title_message"));
		msgHint = (TextView) titleView.findViewById(getViewId(context, "yx_home_title_icon_msg_hint"));
		publishButton = titleView.findViewById(getViewId(context, "yx_home_title_icon_edit"));
		refreshButton = titleView.findViewById(getViewId(context, "yx_home_title_refresh"));
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		playerCount = (UnrayoPlayerCountLayout) bodyView.findViewById(getViewId(context, "yx_player_count"));
		headTopics = (LinearLayout) bodyView.findViewById(getViewId(context, "yx_home_head_topic"));
		recTopics = (LinearLayout) bodyView.findViewById(getViewId(context, "yx_rec_topic_list"));
		recGames = (LinearLayout) bodyView.findViewById(getViewId(context, "yx_rec_games"));
		tiebaPhotos = (LinearLayout) bodyView.findViewById(getViewId(context, "yx_rec_tieba_list"));
		moreGameButton = bodyView.findViewById(getViewId(context, "yx_home_more_game"));
		// All five buttons share this card as their listener, and onClick tells them apart by
		// reference.
		spaceButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		moreGameButton.setOnClickListener(this);
		// The badge stays hidden until a home reply reports a positive count.
		msgHint.setVisibility(View.GONE);
		// The panel passes the bar name (possibly empty) in a BarDetailResponse.
		if (data instanceof BarDetailResponse) {
			barName = ((BarDetailResponse) data).getBarName();
		}
		// The first home selection happens before the panel listens for tabs, so the data is
		// asked for here.
		viewWrapper.showLoading();
		loadData();
	}

	/**
	 * Asks for the home data (201) and, when the bar is known, its Tieba photos (908).
	 */
	private void loadData() {
		// hashCode() identifies this card as the caller of the request.
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_MainView_RequestGetHomeData, null, hashCode());
		loadPhotos();
	}

	private void loadPhotos() {
		// An empty or missing bar name skips the request. showHome calls this again when a reply
		// first supplies a name.
		if (barName != null && barName.length() > 0) {
			PhotoThreadsParams params = new PhotoThreadsParams();
			params.setBarName(barName);
			params.setPageNum(1);
			// The page size follows tiebaCount, which is 3 until a home reply sets another
			// positive value, and showPhotos draws no more rows than that.
			params.setPageSize(tiebaCount);
			params.setPhotoSize("200");
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_MainView_RequestGetTiebaListData, params, hashCode());
		}
	}

	@Override
	public void bindData(Object data) {
		loadData();
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// A home reply is either a BarDetailResponse on success or an Integer error code, and
		// anything else is ignored.
		if (eventType == EventType.ET_MainView_RequestGetHomeData) {
			if (data instanceof BarDetailResponse) {
				viewWrapper.hideLoading();
				viewWrapper.hideError();
				showHome((BarDetailResponse) data);
			} else if (data instanceof Integer) {
				// Errors of the home data arrive here as the code.
				handleError(eventType, (Integer) data);
				// The error view only covers the page while no topics are shown, so after a failed
				// refresh the earlier rows stay visible.
				if (headTopics.getChildCount() == 0 && recTopics.getChildCount() == 0) {
					viewWrapper.hideLoading();
					viewWrapper.showError();
				}
			}
		} else if (eventType == EventType.ET_MainView_RequestGetTiebaListData && data instanceof PhotoListResponse) {
			// Photo replies that are not a PhotoListResponse reach no branch, so the earlier
			// photos stay in place.
			showPhotos((PhotoListResponse) data);
		}
	}

	private void showHome(BarDetailResponse response) {
		int msgNum = response.getMsgNum();
		msgHint.setText(String.valueOf(msgNum));
		// For example, msgNum 0 hides the badge and msgNum 5 shows "5".
		msgHint.setVisibility(msgNum > 0 ? View.VISIBLE : View.GONE);
		playerCount.setDisplayText(response.getPlayerCount());
		boolean newBar = false;
		// A reply with an empty bar name keeps the old name and title, and newBar stays false.
		if (response.getBarName() != null && response.getBarName().length() > 0) {
			// Example: if barName was null from init and the reply names a bar, newBar is true and
			// photos are requested below. The same name arriving again gives false.
			newBar = !response.getBarName().equals(barName);
			barName = response.getBarName();
			titleText.setText(barName);
		}
		// A value of zero or less keeps the previous count.
		if (response.getTiebaRecommendNumber() > 0) {
			tiebaCount = response.getTiebaRecommendNumber();
		}
		// ProfileItemAdapter turns a null list into an empty one, so a missing list just clears
		// the box.
		fill(headTopics, new ProfileItemAdapter(response.getHeadList(), "yx_head_topic_item", "yx_head_topic_"));
		fill(recTopics, new ProfileItemAdapter(response.getRecommendList(), "yx_rec_topic_item", "yx_rec_topic_"));
		// Game rows are rebuilt from scratch on every reply, and a null game list leaves the box
		// empty.
		recGames.removeAllViews();
		if (response.getRecommendGameList() != null) {
			for (GameInfo game : response.getRecommendGameList()) {
				// The row is inflated with the box as parent but attachToRoot false, so its layout
				// params apply while addView below attaches it exactly once.
				View row = inflater.inflate(getLayoutId(context, "yx_rec_game_item"), recGames, false);
				((WebImageView) row.findViewById(getViewId(context, "yx_rec_game_icon"))).setImageUrl(game.getIconUrl(), ImageLoadOptions.gameIconOptions);
				((TextView) row.findViewById(getViewId(context, "yx_rec_game_name"))).setText(game.getGameName());
				// The row and its download button both carry the game as their tag, and onClick
				// tells them apart by view id.
				row.setTag(game);
				row.setOnClickListener(this);
				View download = row.findViewById(getViewId(context, "yx_rec_game_download"));
				download.setTag(game);
				download.setOnClickListener(this);
				recGames.addView(row);
			}
		}
		// A bar name first known from this reply has its photos asked for now.
		if (newBar) {
			// This runs after tiebaCount was updated above, so the request uses the new count.
			loadPhotos();
		}
	}

	private void showPhotos(PhotoListResponse response) {
		// The box is cleared first, so a reply with a null thread list leaves the section empty.
		tiebaPhotos.removeAllViews();
		List<ThreadSummary> threads = response.getThreadList();
		if (threads == null) {
			return;
		}
		// The loop stops at whichever is smaller: for example, 5 threads with tiebaCount 3 shows 3
		// rows.
		for (int i = 0; i < threads.size() && i < tiebaCount; i++) {
			ThreadSummary thread = threads.get(i);
			// Each image URL is the response's picture prefix joined directly with the thread's
			// pic id.
			View row = inflater.inflate(getLayoutId(context, "yx_rec_tieba_pic_item"), tiebaPhotos, false);
			((WebImageView) row.findViewById(getViewId(context, "yx_rec_tieba_screen_shot"))).setImageUrl(response.getPicPrefix() + thread.getPicId(), ImageLoadOptions.defaultOptions);
			((TextView) row.findViewById(getViewId(context, "yx_rec_tieba_text"))).setText(thread.getTitle());
			row.setTag(thread);
			row.setOnClickListener(this);
			tiebaPhotos.addView(row);
		}
	}

	/**
	 * Puts every row of the adapter into the box, which scrolls with the whole page.
	 */
	private void fill(LinearLayout box, ProfileItemAdapter adapter) {
		// Rows are rebuilt rather than recycled: convertView is always passed as null here, so
		// every call inflates a new row.
		box.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			box.addView(adapter.getView(i, null, box));
		}
	}

	/**
	 * Buttons are checked first and rows after them, by tag type: BarUser for topics, GameInfo for
	 * games and downloads, and ThreadSummary for photos.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (v == spaceButton) {
			Session session = SessionManager.getInstance(context).getSession();
			// Without a session, the tap opens the login view instead of the space.
			if (session == null) {
				ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
			} else {
				MySpaceData mySpaceData = new MySpaceData();
				mySpaceData.setUserId(session.getUserId());
				ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMySpaceView, mySpaceData, hashCode());
			}
		} else if (v == messageButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMsgListView, null, hashCode());
		} else if (v == publishButton) {
			TopicListView.publish(context, page, hashCode());
		} else if (v == refreshButton) {
			// Reloads quietly, in the same way as bindData.
			loadData();
		} else if (v == moreGameButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMoreGameView, null, hashCode());
		} else if (tag instanceof BarUser) {
			// A topic row's tag is its BarUser. The author picture has its own listener, set in
			// getView.
			TopicListView.openTopic(page, ((BarUser) tag).getTopicId(), hashCode());
		} else if (tag instanceof GameInfo) {
			GameInfo game = (GameInfo) tag;
			// The download button and the row share the same tag, so the view id decides between
			// opening the game and opening its detail page.
			if (v.getId() == getViewId(context, "yx_rec_game_download")) {
				AppConfig.openGame(context, game.getPackageName(), game.getDownloadUrl());
			} else {
				AppConfig.openGameDetail(context, game.getGameId(), game.getGameName());
			}
		} else if (tag instanceof ThreadSummary) {
			// Opens the thread with its first page of 10 replies in forward order.
			TiebaDetailParams params = new TiebaDetailParams();
			params.setThreadId(((ThreadSummary) tag).getThreadId());
			params.setReplyId("0");
			params.setLoadDetail(Boolean.valueOf(true));
			params.setLoadReplies(Boolean.valueOf(true));
			params.setReverseOrder(Boolean.valueOf(false));
			params.setPage(1);
			params.setPageSize(10);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToTiebaDetailView, params, hashCode());
		}
	}

	@Override
	public void onRemoved() {
	}

	/**
	 * Rows of topics with their authors; the author's picture opens a space, the row the topic.
	 */
	class ProfileItemAdapter extends BaseAdapter {
		/**
		 * Used as the click listener for rows, so a tap on a row reaches the card's onClick.
		 */
		final HomeView homeView = HomeView.this;
		private final List<BarUser> users;
		private final String layout;
		private final String prefix;

		ProfileItemAdapter(List<BarUser> users, String layout, String prefix) {
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			this.users = users != null ? users : new ArrayList<BarUser>();
			this.layout = layout;
			this.prefix = prefix;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BarUser user = users.get(position);
			// fill always passes null, so within this card a row is inflated on every call.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, layout), parent, false);
			}
			TopicListView.showTopic(context, convertView, prefix, user.getProfileUrl(), user.getNickname(),
					user.getPublishTime(), user.getTopicText(), user.getVoiceDuration(), user.getTopicLabel(),
					user.getScreenshotUrl(), user.getPraiseCount(), user.isPraised(), user.getCommentCount());
			// A new listener carrying this row's user replaces any earlier one on the picture.
			convertView.findViewById(getViewId(context, prefix + "profile")).setOnClickListener(new HomeView$ProfileItemAdapter$1(this, user));
			// onClick reads this tag to open the topic.
			convertView.setTag(user);
			convertView.setOnClickListener(homeView);
			return convertView;
		}
	}
}
