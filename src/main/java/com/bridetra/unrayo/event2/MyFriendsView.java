/*
 * Shows a paged friend list with pull-to-refresh and load-more inside a card, plus title and body
 * buttons that send navigation events. show() inflates the layouts and sends the first page
 * request through ViewNavigator; handleResult and handleError handle the answer to that event
 * type. The first result builds the list widgets, and each result merges its page into the shared
 * friends list and refreshes the adapter. pageIndex is shared by the request methods and both
 * handlers: page 0 replaces the list, later pages append, and a failed request steps it back. The
 * adapter puts one friend per row on small screens or two on large ones, and tapping an avatar
 * opens either the user's own space or the friend's.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.event2.login.FriendsRequest;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.FriendListResponse;
import com.bridetra.unrayo.response.model.FriendItem;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的好友
 */
public class MyFriendsView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener {
	// 右侧按钮
	private View titleRight;
	// 左侧按钮	
	private TextView titleLeft;
	// 好友列表展示控件
	private XListView friendsList;
	// 好友列表适配器
	private FriendsAdapter adapter;
	// 好友列表数据
	private ArrayList<FriendItem> friends;
	/**
	 * Found in initViews; a click on it sends the invite-contacts event.
	 */
	private Button telButton;
	/**
	 * Set in show() from the activity and reused by the adapter to inflate rows.
	 */
	private LayoutInflater inflater;
    Logger logger = Logger.getLogger(MyFriendsView.class.getName());
	// 当前页数
	private int pageIndex = 0;
	// 每页数量
	private int pageSize = 6;
	
	/**
	 * Mirrors friends.size() after each handled page; getView uses it to decide whether a
	 * large-screen row has a right-hand friend.
	 */
	private int friendCount = 0;
	/**
	 * Taken from the inflated body in show(); resource lookups, the screen-size check and the
	 * session lookup all use it.
	 */
	private Context context;
	private UnrayoViewWrapper viewWrapper;
	private Handler handler;

	public void show(Object data) {
		page = ViewType.VT_MyFriends;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_my_friends_title"), null);
		bodyView = inflater.inflate(ResourceUtil.getLayoutRes(UnrayoConfig.activity, "yx_my_friends_content"), null);
		context = bodyView.getContext();
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		titleLeft = (TextView)titleView.findViewById(getViewId(context,"yx_home_title_left"));
		titleLeft.setOnClickListener(this);
		// Paging is reset, so reopening the view always starts from the first page, and the list
		// is built again on the new layouts when the first result arrives.
		pageIndex = 0;
		friendsList = null;
		pageSize = 6;
		loadFriends(pageIndex, pageSize);
		// The loading panel goes up after the request is sent; handleResult hides it when the list
		// is built, and handleError may swap it for the error panel.
		viewWrapper.showLoading();
		viewWrapper.hideError();
	}

	// 请求获取用户好友列表数据
	private void loadFriends(final int pageIndex, final int pageSize) {
		// The request carries the page number and size, and this card's hashCode is passed along
		// with it.
		FriendsRequest request = new FriendsRequest();
		request.setPageIndex(pageIndex);
		request.setPageSize(pageSize);
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_MyFriendsView_GetMyFriendsList, request, this.hashCode());
	}
	/**
	 * Static, so every instance shares it; handleResult clears it after each list result.
	 */
	public static boolean needRefresh = false;
	
	@Override
	public void handleResult(EventType type, Object result) {
		switch (type) {
		case ET_MyFriendsView_GetMyFriendsList: //好友数据加载完毕
			// friendsList is null only until the first result after show(), so the widgets and the
			// empty friends list are built once per show().
			if (friendsList == null) {
				viewWrapper.hideLoading();
				viewWrapper.hideError();
				initViews(); //初始化控件 绑定数据
			}
		
			// handleFriendsData needs friends and friendsList, which is why the widgets are built
			// before it runs.
			handleFriendsData(result);
			adapter.notifyDataSetChanged();
			needRefresh = false;
			// An empty list hides the list view while INVISIBLE keeps its space in the layout.
			if(friends.size() == 0){
				friendsList.setVisibility(View.INVISIBLE);
			}else{
				friendsList.setVisibility(View.VISIBLE);
			}
			// Every result for this event is cast to BaseResponse here, so a result of another
			// type throws ClassCastException.
			showLastUpdate(((BaseResponse) result).getAcceptTime());
			
			break;
		default:
			break;
		}
	}
	
	// 处理好友数据
	private void handleFriendsData(Object result) {
		// Results of other types leave the list and friendCount unchanged, though handleResult
		// still refreshes the adapter.
		if (result instanceof FriendListResponse) {
			FriendListResponse response = (FriendListResponse) result;
			ArrayList<FriendItem> newFriends = response.getFriends();
			int size = newFriends.size();
			// An empty page turns off load-more and shows a toast; on page 0 it also empties the
			// list, so a refresh that finds no friends clears the old ones.
			if (size == 0) {
				friendsList.setPullLoadEnable(false);
				ToastUtil.showToast("yx_myfriend_tooless_people");
				if (pageIndex == 0) {
					friends.clear();
				}
			} else {
				if (pageIndex == 0) {
					friends.clear();
				}
				friends.addAll(friends.size(), response.getFriends());
				// A short page is taken as the last one. With pageSize 6, a page of 4 turns
				// load-more off; a page of 6 leaves it on until a later page comes back short or
				// empty.
				if (response.getFriends().size() < pageSize) {
					friendsList.setPullLoadEnable(false);
				} else {
					friendsList.setPullLoadEnable(true);
				}
			}
			friendCount = friends.size();
		}
	}
	
	//显示最后一次刷新的时间
	private void showLastUpdate(String acceptTime) {
		// Both indicators stop on every result, whichever gesture started the request.
		friendsList.stopRefresh();
		friendsList.stopLoadMore();
		if (acceptTime != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// acceptTime is read as milliseconds since the epoch and shown in the device's time
			// zone; a non-numeric value throws NumberFormatException.
			String dateString = formatter.format(new Date(Long.parseLong(acceptTime)));
			friendsList.setRefreshTime(dateString);
		} else {
			// Without a server time a fixed label is shown instead.
			friendsList.setRefreshTime("刚刚");
		}

	}
	
	/**
	 * Runs from the first result after show(); friends and adapter are created here, so they are
	 * null before that result.
	 */
	private void initViews() {
		//监听右侧按钮
		titleRight = titleView.findViewById(getViewId(context,"yx_home_title_right"));
		titleRight.setOnClickListener(this);
		// 初始化控件， 给按钮添加事件
		telButton =(Button)bodyView.findViewById(getViewId(context,"yx_tel_button"));
		telButton.setOnClickListener(this);
		//控件初始化
		friends = new ArrayList<FriendItem>();
		friendsList = (XListView) bodyView.findViewById(getViewId(context,"yx_friends_list"));
		friendsList.setXListViewListener(this); // 添加下拉刷新和上拉加载更多功能
		handler = new Handler();
		adapter = new FriendsAdapter();
		// The adapter is attached last, after the new empty friends list exists, because getCount
		// reads that list.
		friendsList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity with the fields set in show() and initViews.
		if (v == titleLeft) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, this.hashCode());
		}else if (v == titleRight){
			// 到领奖中心
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToGetLuckView, null, this.hashCode());
		}else if(v==telButton){
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToInviteContactView, null, this.hashCode());
		}
	}
	
	@Override
	public void handleError(EventType type, int error) {
		// The base handling runs first for every event type.
		super.handleError(type, error);
		switch (type) {
		case ET_MyFriendsView_GetMyFriendsList:
			// A failed load-more gives its page back, so the next one asks for it again, and both
			// indicators stop so the user can ask again.
			if (pageIndex > 0) {
				pageIndex--;
			}
			if (friendsList != null) {
				friendsList.stopRefresh();
				friendsList.stopLoadMore();
			}
			// Only these error codes show the error panel, and only before the list is built: a
			// failed load-more leaves the list in view. Any other code gets only the base class
			// handling.
			if(friendsList == null && (error == 1000 || error == 504 || error == 901)){
				viewWrapper.showError();
				viewWrapper.hideLoading();
			}
			break;
		default:
			break;
		}
	}
	
	// 适配器
	class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// On large screens each row holds two friends, so the row count is half the list
			// rounded up. For example, 5 friends give 2.5, which rounds to 3 rows, and the last row
			// has only a left slot. Small screens show one friend per row.
			if (!AppConfig.isLargeScreen(context)) {
				return friends.size();
			}
			return Math.round(friends.size()/2.0f);
		}

		@Override
		public Object getItem(int position) {
			// getView reads friends directly, so nothing is exposed through item lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag, and a recycled row reuses them, so every view below must be set again for each
			// position.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_my_friends_list_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.avatarLeft = (WebImageView) convertView.findViewById(getViewId(context, "yx_friend_profile_left"));
				viewHolder.nameLeft = (TextView) convertView.findViewById(getViewId(context,"yx_friend_nickname_left"));
				viewHolder.scoreLeft = (TextView) convertView.findViewById(getViewId(context,"yx_friend_score_left"));
				viewHolder.avatarRight = (WebImageView) convertView.findViewById(getViewId(context,"yx_friend_profile_right"));
				viewHolder.nameRight = (TextView) convertView.findViewById(getViewId(context,"yx_friend_nickname_right"));
				viewHolder.scoreRight = (TextView) convertView.findViewById(getViewId(context,"yx_friend_score_right"));
				viewHolder.itemRight = (RelativeLayout) convertView.findViewById(getViewId(context,"yx_friend_list_item_right"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 大屏幕时每行显示两个好友
			if (AppConfig.isLargeScreen(context)) {
				// Row position maps to friends at position*2 and position*2+1; for example row 2
				// shows friends 4 and 5.
				final FriendItem item = friends.get(position * 2);
				String picUrlLeft = item.getAvatarUrl();
				// An empty URL shows the placeholder, not the picture a recycled row last showed.
				viewHolder.avatarLeft.setImageUrl(picUrlLeft, ImageLoadOptions.defaultOptions);
				String nickNameLeft = item.getNickname();
				viewHolder.nameLeft.setText(nickNameLeft);
				String scoreStrLeft = getStringValue(context,"yx_most_score_semi") + item.getScore();
				SpannableString scoreSpanLeft = new SpannableString(scoreStrLeft);
				scoreSpanLeft.setSpan(new ForegroundColorSpan(context.getResources().getColor(getColorRes(context, "yx_6b6b6b"))), 0, scoreStrLeft.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.scoreLeft.setText(scoreSpanLeft);
				// A new listener replaces the recycled one and captures this row's friend. The tap
				// opens the user's own space when the friend's id matches the session user id, the
				// friend's space otherwise, and does nothing when there is no session or user id.
				viewHolder.avatarLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logger.debug("click left");
						String friendUserId = item.getUserId();
						Session session = SessionManager.getInstance(context).getSession();
						String userId = null;
						if (session != null) {
							userId = session.getUserId();
						}
						if (userId != null) {
							if (!userId.equals(friendUserId)) {
								OtherSpaceArgs friendArgs = new OtherSpaceArgs();
								friendArgs.setUserId(friendUserId);
								ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToOtherSpaceView, friendArgs, MyFriendsView.this.hashCode());
							} else {
								MySpaceData mySpaceArgs = new MySpaceData();
								mySpaceArgs.setUserId(userId);
								ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMySpaceView, mySpaceArgs, MyFriendsView.this.hashCode());
							}
						}
					}
				});
				// friendCount equals friends.size() after each page, so with 5 friends row 2 has
				// no right-hand friend and that slot is hidden.
				if (position * 2 + 1 < friendCount) {
					viewHolder.itemRight.setVisibility(View.VISIBLE);
					final FriendItem rightFriendItem = friends.get(position * 2 + 1);
					String picUrlRight = rightFriendItem.getAvatarUrl();
					viewHolder.avatarRight.setImageUrl(picUrlRight, ImageLoadOptions.defaultOptions);
					String nickNameRight = rightFriendItem.getNickname();
					viewHolder.nameRight.setText(nickNameRight);
					String scoreStrRight = getStringValue(context,"yx_most_score_semi") + rightFriendItem.getScore();
					SpannableString scoreSpanRight = new SpannableString(scoreStrRight);
					scoreSpanRight.setSpan(new ForegroundColorSpan(context.getResources().getColor(getColorRes(context, "yx_6b6b6b"))), 0,
							scoreStrRight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.scoreRight.setText(scoreSpanRight);
					// Same rule as the left tap, applied to the right-hand friend.
					viewHolder.avatarRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logger.debug("click right!");
							String friendUserId = rightFriendItem.getUserId();
							Session session = SessionManager.getInstance(context).getSession();
							String userId = null;
							if (session != null) {
								userId = session.getUserId();
							}
							if (userId != null) {
								if (!userId.equals(friendUserId)) {
									OtherSpaceArgs friendArgs = new OtherSpaceArgs();
									friendArgs.setUserId(friendUserId);
									ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToOtherSpaceView, friendArgs, MyFriendsView.this.hashCode());
								} else {
									MySpaceData mySpaceArgs = new MySpaceData();
									mySpaceArgs.setUserId(userId);
									ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMySpaceView, mySpaceArgs, MyFriendsView.this.hashCode());
								}
							}
						}
					});
				} else {
					viewHolder.itemRight.setVisibility(View.INVISIBLE);
					return convertView;
				}
			} else {
				//小屏幕时每行一个好友，仅初始化左侧控件
				final FriendItem item = friends.get(position);
				String picUrlLeft = item.getAvatarUrl();
				viewHolder.avatarLeft.setImageUrl(picUrlLeft, ImageLoadOptions.defaultOptions);
				String nickNameLeft = item.getNickname();
				viewHolder.nameLeft.setText(nickNameLeft);
				String scoreStrLeft = getStringValue(context,"yx_most_score_semi") + item.getScore();
				SpannableString scoreSpanLeft = new SpannableString(scoreStrLeft);
				scoreSpanLeft.setSpan(new ForegroundColorSpan(context.getResources().getColor(getColorRes(context, "yx_6b6b6b"))), 0, scoreStrLeft.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.scoreLeft.setText(scoreSpanLeft);
				viewHolder.avatarLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logger.debug("click left");
						String friendUserId = item.getUserId();
						Session session = SessionManager.getInstance(context).getSession();
						String userId = null;
						if (session != null) {
							userId = session.getUserId();
						}
						if (userId != null) {
							if (!userId.equals(friendUserId)) {
								OtherSpaceArgs friendArgs = new OtherSpaceArgs();
								friendArgs.setUserId(friendUserId);
								ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToOtherSpaceView, friendArgs, MyFriendsView.this.hashCode());
							} else {
								MySpaceData mySpaceArgs = new MySpaceData();
								mySpaceArgs.setUserId(userId);
								ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToMySpaceView, mySpaceArgs, MyFriendsView.this.hashCode());
							}
						}
					}
				});
			}
			return convertView;
		}
		/**
		 * Holds one row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			public WebImageView avatarLeft;
			public TextView nameLeft;
			public TextView scoreLeft;
			public WebImageView avatarRight;
			public TextView nameRight;
			public TextView scoreRight;
			public RelativeLayout itemRight;
		}
	}
	
	@Override
	public void onRefresh() {
		// Page 0 makes handleFriendsData replace the list rather than append to it.
		pageIndex = 0;
		loadFriends(pageIndex, pageSize);
	}

	@Override
	public void onLoadMore() {
		// The field is advanced before the request, because handleFriendsData reads the field, not
		// the value sent with the request; handleError steps it back if the request fails.
		pageIndex++;
		loadFriends(pageIndex, pageSize);
	}
	
	@Override
	public void bindData(Object data) {
		// Reloads from the first page but keeps the current views and paging size, unlike show().
		pageIndex = 0;
		loadFriends(pageIndex, pageSize);
	}

	@Override
	public void onRemoved() {
		
	}
}
