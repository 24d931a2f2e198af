/*
 * Shows recommended games in a pull-to-refresh list that loads one page at a time. init inflates
 * the views, wires the list and calls onRefresh. loadPage records pageNumber and sends
 * ET_MoreGameView_GetMoreGames through ViewNavigator, and the answer arrives in handleResult or
 * handleError. pageNumber links each request to its answer: it decides whether the answer replaces
 * the games or is appended to them. The adapter reads games directly, so every change to that list
 * is followed by notifyDataSetChanged.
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
import com.bridetra.unrayo.event2.login.PagedParams;
import com.bridetra.unrayo.response.RecommendGameResponse;
import com.bridetra.unrayo.response.model.GameInfo;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * Recommended games, page by page. A row opens the game's detail, its download area opens or
 * downloads the game.
 */
public class MoreGameView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private GameAdapter adapter;
	/**
	 * Backs the adapter. It is cleared only when a page-0 answer arrives; every other answer is
	 * appended to it.
	 */
	private ArrayList<GameInfo> games = new ArrayList<GameInfo>();
	private View backButton;
	/**
	 * The page last asked for. It is set before the request goes out, and handleResult reads it to
	 * tell a refresh (0) from a further page.
	 */
	private int pageNumber;

	public void init(Object data) {
		page = ViewType.VT_MoreGame;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_more_game_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_more_game_content"), null);
		context = bodyView.getContext();
		backButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		backButton.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_game_list"));
		adapter = new GameAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Load-more stays off until an answer shows that a full page came back.
		listView.setPullLoadEnable(false);
		viewWrapper.showLoading();
		// The loading view set just above stays until the first answer or error hides it.
		onRefresh();
	}

	private void loadPage(int number) {
		pageNumber = number;
		PagedParams params = new PagedParams();
		params.setPageNumber(number);
		params.setPageCount(TopicListView.PAGE_COUNT);
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_MoreGameView_GetMoreGames, params, hashCode());
	}

	@Override
	public void onRefresh() {
		loadPage(0);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one requested, so successive calls ask for pages 1, 2,
		// 3 after a refresh.
		loadPage(pageNumber + 1);
	}

	@Override
	public void bindData(Object data) {
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// Only a RecommendGameResponse is handled and the event type is not checked; any other
		// data leaves the views unchanged.
		if (!(data instanceof RecommendGameResponse)) {
			return;
		}
		RecommendGameResponse response = (RecommendGameResponse) data;
		viewWrapper.hideLoading();
		viewWrapper.hideError();
		TopicListView.stopLoading(listView, response.getAcceptTime());
		// A page-0 answer replaces the list, so pulling to refresh doesn't duplicate rows.
		if (pageNumber == 0) {
			games.clear();
		}
		games.addAll(response.getRecommendGameList());
		// An answer with exactly PAGE_COUNT games enables load-more, and one with a single game
		// fewer disables it, because a short page is taken as the last.
		listView.setPullLoadEnable(response.getRecommendGameList().size() >= TopicListView.PAGE_COUNT);
		adapter.notifyDataSetChanged();
		if (games.isEmpty()) {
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
		// Rows already shown stay on screen; the error view only covers an empty list.
		if (games.isEmpty()) {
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
		} else if (v.getTag() instanceof GameInfo) {
			GameInfo game = (GameInfo) v.getTag();
			AppConfig.openGame(context, game.getPackageName(), game.getDownloadUrl());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter view, and anything that isn't a GameInfo is ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof GameInfo) {
			GameInfo game = (GameInfo) item;
			AppConfig.openGameDetail(context, game.getGameId(), game.getGameName());
		}
	}

	/**
	 * Rows of icon, name and download area.
	 */
	class GameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GameInfo game = games.get(position);
			// A recycled row is reused as is; icon, name and tag are all rebound below, so nothing
			// from its earlier game stays.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_more_game_list_item"), null);
			}
			((WebImageView) convertView.findViewById(getViewId(context, "yx_icon"))).setImageUrl(game.getIconUrl(), ImageLoadOptions.gameIconOptions);
			((TextView) convertView.findViewById(getViewId(context, "yx_name"))).setText(game.getGameName());
			View download = convertView.findViewById(getViewId(context, "yx_download_area"));
			// The tag is rewritten on every bind, so a recycled row's download area always refers
			// to the game now at this position.
			download.setTag(game);
			download.setOnClickListener(MoreGameView.this);
			return convertView;
		}
	}
}
