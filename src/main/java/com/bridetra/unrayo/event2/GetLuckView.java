/*
 * Shows a card of recommended players, lets the user tick some and follow them in one batch, or
 * ask for a fresh batch. Requests go out through ViewNavigator.handleEvent tagged with this card's
 * hashCode, and handleResult and handleError react by event type. The list widgets are built
 * lazily on the first recommendation reply. The adapter reads the shared players list, which
 * replies replace and checkbox taps mutate, and batchPending blocks a second follow request until
 * a result or error for it arrives.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.event2.login.BatchFollowArgs;
import com.bridetra.unrayo.event2.login.FollowTarget;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.FollowResponse;
import com.bridetra.unrayo.response.RecommendResponse;
import com.bridetra.unrayo.response.model.FriendItem;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;

import java.util.ArrayList;

public class GetLuckView extends BaseCard implements View.OnClickListener {

	Logger log = Logger.getLogger(GetLuckView.class.getName());

	private Context context;

	private ListView playerList;
	private PlayerListAdapter playerAdapter;
	/**
	 * Replaced wholesale by each recommendation reply; the checked flag lives on each item, so a
	 * selection survives row recycling but is lost when a new batch arrives.
	 */
	private ArrayList<FriendItem> players = new ArrayList<FriendItem>();
	private UnrayoViewWrapper viewWrapper;
	private Button friendsChangeButton;
	private Button friendsAddButton;
	private TextView titleLeft;
	private LayoutInflater inflater;

	/**
	 * Set just before a batch follow is sent and cleared by a FollowResponse result or by any
	 * ET_BatchMakingFriends error; while true, the add button does nothing.
	 */
	private boolean batchPending = false;
	/**
	 * Snapshot of the checked players sent with the last batch, kept so the success hint can name
	 * the first one and count them all.
	 */
	private ArrayList<FollowTarget> selectedPlayers;
	/** 当前推荐的玩家数量 */
	private int playerCount = 0;

	@Override
	public void onRemoved() {
	}

	/**
	 * Must run before bindData or any reply, since it sets page and viewWrapper; the list, buttons
	 * and adapter are not created here but on the first recommendation result.
	 */
	public void openView(Object args) {
		this.page = ViewType.VT_GetLuck;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_get_luck_title"),
				null);
		bodyView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity,
				"yx_get_luck_content"), null);

		context = bodyView.getContext();
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		titleLeft = (TextView) titleView.findViewById(getViewId(context, "yx_home_title_left"));
		titleLeft.setOnClickListener(this);
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_GetLuckView_GetRecFriendList, null, hashCode());
		viewWrapper.showLoading();
		viewWrapper.hideError();
		viewWrapper.hideEmpty();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// Runs once, from handleResult, when playerList is still null.
		friendsChangeButton = (Button) bodyView
				.findViewById(getViewId(context, "yx_btn_friends_change"));
		friendsChangeButton.setOnClickListener(this);
		friendsAddButton = (Button) bodyView.findViewById(getViewId(context, "yx_btn_friends_add"));
		friendsAddButton.setOnClickListener(this);

		playerList = (ListView) bodyView.findViewById(getViewId(context, "yx_random_player_list"));
		playerAdapter = new PlayerListAdapter();
		playerList.setAdapter(playerAdapter);
	}

	/**
	 * 配对成功提示
	 */
	private void showMakingFriendsSuccessHint(ArrayList<FollowTarget> list) {

		// The toast is prefix + quoted first nickname + middle text + count + postfix, so three
		// selected players starting with Ann give the prefix, "Ann", the middle text, 3 and the
		// postfix. A null or empty list shows nothing and stays on this view.
		if (list != null && list.size() > 0) {
			String firstFriendName = list.get(0).getNickname();
			String notice = getStringValue(context, "yx_make_friends_hint_add") + "\""
					+ firstFriendName + "\"" + getStringValue(context, "yx_make_friends_hint_etc") + list.size()
					+ getStringValue(context, "yx_make_friends_hint_postfix");
			ToastUtil.show(context, notice);
			// 添加好友成功后,应该刷新friendsView页面上的数据
			MyFriendsView.needRefresh = true;
			RankingsView.needRefresh = true;
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
		}
	}

	@Override
	public void handleResult(EventType eventType, Object response) {

		switch (eventType) {

		// 换一批返回的好友数据
		case ET_GetLuckView_GetRecFriendList:
			// 隐藏 loading
			viewWrapper.hideLoading();
			viewWrapper.hideError();
			// Must come before notifyDataSetChanged, because playerAdapter is null until initViews
			// runs.
			if (playerList == null)
				initViews();
			if (response instanceof RecommendResponse) {
				// A zero-size list shows the empty panel; a response of another type only hides
				// loading and error.
				players = ((RecommendResponse) response).getRecommendations();
				playerCount = players.size();
				playerAdapter.notifyDataSetChanged();
				if (playerCount <= 0)
					viewWrapper.showEmpty();
			}
			break;
		// 添加好友后返回的数据
		case ET_BatchMakingFriends:
			if (response instanceof FollowResponse) {
				// A result of another type leaves batchPending set, so further add taps stay
				// ignored.
				batchPending = false;
				showMakingFriendsSuccessHint(selectedPlayers);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeft) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
		} else if (view == friendsChangeButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_GetLuckView_GetRecFriendList, null, hashCode());
			viewWrapper.showLoading();
			viewWrapper.hideError();
			viewWrapper.hideEmpty();
		} else if (view == friendsAddButton) {
			if (batchPending)
				return;

			// 获取当前被选中的好友 id 集合
			selectedPlayers = new ArrayList<FollowTarget>();
			for (FriendItem player : players) {
				if (player.isChecked()) {
					FollowTarget target = new FollowTarget();
					target.setNickname(player.getNickname());
					target.setUserId(player.getUserId());
					selectedPlayers.add(target);
				}
			}

			if (selectedPlayers != null) {
				if (selectedPlayers.size() > 0) {
					BatchFollowArgs args = new BatchFollowArgs();
					args.setTargets(selectedPlayers);
					// Set before the event goes out, so repeated taps cannot send a second batch.
					batchPending = true;
					ViewNavigator.getInstance().handleEvent(page, EventType.ET_BatchMakingFriends, args, hashCode());
				} else {
					ToastUtil.showRes("yx_no_player_selected");
				}
			}
		}
	}

	class ViewHolder {
		public TextView nicknameView;
		public TextView scoreView;
		public WebImageView profileImage;
		public CheckBox checkBox;
	}

	class PlayerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return players.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither items nor ids are exposed here; code needing a row's data reads players by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			if (view == null) {
				view = inflater.inflate(getLayoutId(context, "yx_get_luck_list_item"), null);
				holder = new ViewHolder();

				holder.checkBox = (CheckBox) view.findViewById(getViewId(context,
						"yx_getluck_list_checkbox"));
				holder.profileImage = (WebImageView) view.findViewById(getViewId(context,
						"yx_getluck_list_profile"));
				holder.nicknameView = (TextView) view.findViewById(getViewId(context,
						"yx_getluck_list_nickname"));
				holder.scoreView = (TextView) view.findViewById(getViewId(context,
						"yx_getluck_list_score"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// When the config is not ready the row is returned unbound, so a recycled row keeps
			// whatever it showed before.
			if (AppConfig.isReady(context)) {
				final FriendItem friendItem = players.get(position);

				// 设置头像; an empty address shows the placeholder, not the picture a recycled row
				// last showed
				String profileUrl = friendItem.getAvatarUrl();
				holder.profileImage.loadImage(profileUrl, ImageLoadOptions.PROFILE);
				holder.profileImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						log.debug("click left");
						String targetId = friendItem.getUserId();
						Session session = SessionManager.getInstance(context).getSession();
						String myId = null;
						if (session != null) {
							myId = session.getUserId();
						}
						// Without a session user id the tap does nothing; tapping your own entry
						// opens your own space instead of the other-space view.
						if (myId != null) {
							// A tap on the signed-in user's own entry opens their own space with
							// their id; any other id opens the other-space view.
							if (!myId.equals(targetId)) {
								OtherSpaceArgs otherArgs = new OtherSpaceArgs();
								otherArgs.setUserId(targetId);
								ViewNavigator.getInstance()
										.handleEvent(page, EventType.ET_ToOtherSpaceView,
												otherArgs, GetLuckView.this.hashCode());
							} else {
								MySpaceData mySpaceData = new MySpaceData();
								mySpaceData.setUserId(myId);
								ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMySpaceView,
										mySpaceData, GetLuckView.this.hashCode());
							}
						}
					}
				});
				// 设置昵称
				holder.nicknameView.setText(friendItem.getNickname());
				// 设置影响力分数

				String score = friendItem.getScore();
				// The grey colour span covers the whole score string, from 0 to its length.
				SpannableString scoreSpan = new SpannableString(score);
				scoreSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(
						getColorRes(context, "yx_6b6b6b"))), 0, score.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.scoreView.setText(scoreSpan);

				// 设置复选框
				holder.checkBox.setChecked(friendItem.isChecked());
				// A new listener is set on each bind, so position always refers to the row's
				// current item, and the flag it writes is what the add button later reads.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;

						if (cb.isChecked()) {
							players.get(position).setChecked(true);
						} else {
							players.get(position).setChecked(false);
						}
					}
				});
			}

			return view;
		}
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		// The base handling runs first. A batch error of any code re-enables the add button, and
		// only code 901 adds a toast.
		super.handleError(eventType, errorCode);
		switch (eventType) {
		case ET_BatchMakingFriends:
			batchPending = false;
			if (errorCode == 901) {
				ToastUtil.showRes("yx_net_error");
			}
			break;
		case ET_GetLuckView_GetRecFriendList:
			// For a recommendation request only these three codes switch to the error panel; any
			// other code leaves the loading indicator showing.
			switch (errorCode) {
			case 1000:
			case 504:
			case 901:
				viewWrapper.showError();
				viewWrapper.hideLoading();
				viewWrapper.hideEmpty();
				break;
			}
			break;
		}
	}

	@Override
	public void bindData(Object data) {
		// Requests a new batch exactly as the change button does, ignoring data.
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_GetLuckView_GetRecFriendList, null, hashCode());
		viewWrapper.showLoading();
		viewWrapper.hideError();
		viewWrapper.hideEmpty();
	}
}
