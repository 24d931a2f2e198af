/*
 * Keeps three tab lists and their page counters on one page and shows one tab at a time through
 * its adapter in a shared XListView. It also drives the wrapper's loading, empty and error states.
 * Requests start in onRefresh and onLoadMore through refreshTask and loadMoreTask. Replies come
 * back through handleResult, which appends to the list matching the reply's type whichever tab is
 * shown. Errors come back through handleError, which steps that tab's page counter back. msgType
 * decides which list, adapter and counter the shared helpers use, so it must be set before they
 * run.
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
import com.bridetra.unrayo.event2.login.DialoguePageParams;
import com.bridetra.unrayo.event2.login.MessagePageParams;
import com.bridetra.unrayo.event2.login.NotifyMessage;
import com.bridetra.unrayo.response.BaseResponse;
import com.bridetra.unrayo.response.DialogueListResponse;
import com.bridetra.unrayo.response.MessageListResponse;
import com.bridetra.unrayo.response.NotifyResponse;
import com.bridetra.unrayo.response.model.DialogueItem;
import com.bridetra.unrayo.response.model.MessageItem;
import com.bridetra.unrayo.response.model.NotifyItem;
import com.bridetra.unrayo.util.ConstantsHolder.LetterContentType;
import com.bridetra.unrayo.util.MessageConstants.MsgTypeKey;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The message page (VT_ShortMessage): three tabs, short messages (801), private-letter dialogues
 * (802) and notices (803), each paged by 10 with pull to refresh and load more. A dialogue row
 * opens its letters, a notice row its text, and a user's picture that user's space. Each tab keeps
 * its own list and page; a tab is loaded the first time it is shown empty, and again when the page
 * comes back on top.
 */
public class MessageListView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	/**
	 * Used both as the dialogue page size sent on opening letters and in hasMore's full-page test.
	 */
	static final int PAGE_SIZE = 10;

	Context context;
	/**
	 * init also assigns this to page, and every event from this page is sent under it.
	 */
	ViewType viewType = ViewType.VT_ShortMessage;
	/** The tab shown. */
	MsgTypeKey msgType;
	/** The last page asked for, per tab. */
	int shortMsgPage, privateMsgPage, notifyPage;
	/**
	 * Replies are appended to these lists, so a refresh must empty a list first or its rows would
	 * repeat.
	 */
	List<MessageItem> shortMsgList = new ArrayList<MessageItem>();
	List<DialogueItem> privateMsgList = new ArrayList<DialogueItem>();
	List<NotifyItem> notifyList = new ArrayList<NotifyItem>();
	/** Reused for every list request. */
	MessagePageParams pageParams = new MessagePageParams();
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private View backButton, shortMsgTab, privateMsgTab, notifyTab;
	private ShortMsgAdapter shortMsgAdapter;
	private DialogueAdapter dialogueAdapter;
	private NotifyAdapter notifyAdapter;
	/**
	 * Each task is created once per page with this page as its outer instance.
	 */
	private final Runnable refreshTask = new MessageListView$4(this);
	private final Runnable loadMoreTask = new MessageListView$5(this);

	/**
	 * Builds the page. data may name the tab to show first (MsgCenterView does); otherwise short
	 * messages come first.
	 */
	public void init(Object data) {
		// page must be set before any event is sent, because selectTab below may start a request.
		page = viewType;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_msglist_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_msglist_content"), null);
		context = bodyView.getContext();
		backButton = titleView.findViewById(getViewId(context, "yx_msglist_title_left"));
		backButton.setOnClickListener(this);
		shortMsgTab = bodyView.findViewById(getViewId(context, "yx_msglist_tab_shortmsg"));
		privateMsgTab = bodyView.findViewById(getViewId(context, "yx_msglist_tab_letter"));
		notifyTab = bodyView.findViewById(getViewId(context, "yx_msglist_tab_notice"));
		shortMsgTab.setOnClickListener(this);
		privateMsgTab.setOnClickListener(this);
		notifyTab.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_msglist_list"));
		// The page is both the refresh listener and the item listener of the one list that all
		// tabs share.
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		shortMsgAdapter = new ShortMsgAdapter();
		dialogueAdapter = new DialogueAdapter();
		notifyAdapter = new NotifyAdapter();
		// selectTab runs last because it uses the tabs, the list, the wrapper and the adapters set
		// above.
		selectTab(data instanceof MsgTypeKey ? (MsgTypeKey) data : MsgTypeKey.TYPE_SHORT_MSG);
	}

	/**
	 * Shows the tab's list, and loads its first page when it holds nothing yet.
	 */
	private void selectTab(MsgTypeKey type) {
		// msgType is set first because currentAdapter, currentList and hasMore all switch on it.
		msgType = type;
		shortMsgTab.setSelected(type == MsgTypeKey.TYPE_SHORT_MSG);
		privateMsgTab.setSelected(type == MsgTypeKey.TYPE_PRIVATE_LETTER);
		notifyTab.setSelected(type == MsgTypeKey.TYPE_NOTIFY);
		// Swapping the adapter is what switches the visible tab, while the other tabs' lists stay
		// in memory.
		listView.setAdapter(currentAdapter());
		viewWrapper.hideError();
		viewWrapper.hideEmpty();
		if (currentList().isEmpty()) {
			// Load more stays off until the first page answers, so it cannot run before page 0 has
			// arrived.
			listView.setPullLoadEnable(false);
			viewWrapper.showLoading();
			onRefresh();
		} else {
			viewWrapper.hideLoading();
			listView.setPullLoadEnable(hasMore());
		}
	}

	private BaseAdapter currentAdapter() {
		// Any type other than the two named falls back to short messages, the same as in
		// currentList and hasMore.
		switch (msgType) {
		case TYPE_PRIVATE_LETTER:
			return dialogueAdapter;
		case TYPE_NOTIFY:
			return notifyAdapter;
		default:
			return shortMsgAdapter;
		}
	}

	private List<?> currentList() {
		switch (msgType) {
		case TYPE_PRIVATE_LETTER:
			return privateMsgList;
		case TYPE_NOTIFY:
			return notifyList;
		default:
			return shortMsgList;
		}
	}

	/**
	 * A tab whose pages so far all came back full may have more.
	 */
	private boolean hasMore() {
		int pageNumber;
		switch (msgType) {
		case TYPE_PRIVATE_LETTER:
			pageNumber = privateMsgPage;
			break;
		case TYPE_NOTIFY:
			pageNumber = notifyPage;
			break;
		default:
			pageNumber = shortMsgPage;
			break;
		}
		// Example: page 1 with 20 items gives 20 >= 20, so true. If the second page held only 7
		// items, 17 < 20 gives false and load more turns off.
		return currentList().size() >= (pageNumber + 1) * PAGE_SIZE;
	}

	@Override
	public void onRefresh() {
		// The task empties the tab's list before asking for page 0.
		refreshTask.run();
		// The adapter is notified right after the task, so the list on screen shows the emptied
		// list at once.
		currentAdapter().notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// No notify is needed here, because the rows appear when handleResult appends them.
		loadMoreTask.run();
	}

	/**
	 * Back on top (a dialogue or a notice was read, a letter sent): the tab shown is loaded again.
	 */
	@Override
	public void bindData(Object data) {
		// data is ignored. Only the tab shown is reloaded, and the other tabs keep their rows
		// until they are selected.
		onRefresh();
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		// A reply must match both the event type and the response class, and a mismatch returns
		// without any change.
		MsgTypeKey type;
		if (eventType == EventType.ET_MsgListView_GetShortMsgList && data instanceof MessageListResponse) {
			type = MsgTypeKey.TYPE_SHORT_MSG;
			shortMsgList.addAll(((MessageListResponse) data).getMessages());
			shortMsgAdapter.notifyDataSetChanged();
		} else if (eventType == EventType.ET_MsgListView_GetPrivateMsgList && data instanceof DialogueListResponse) {
			type = MsgTypeKey.TYPE_PRIVATE_LETTER;
			privateMsgList.addAll(((DialogueListResponse) data).getDialogues());
			dialogueAdapter.notifyDataSetChanged();
		} else if (eventType == EventType.ET_MsgListView_GetNotifyList && data instanceof NotifyResponse) {
			type = MsgTypeKey.TYPE_NOTIFY;
			notifyList.addAll(((NotifyResponse) data).getNotifyList());
			notifyAdapter.notifyDataSetChanged();
		} else {
			return;
		}
		// The list of a tab left meanwhile is filled, but the states shown belong to the tab shown.
		if (type != msgType) {
			return;
		}
		viewWrapper.hideLoading();
		viewWrapper.hideError();
		listView.setPullLoadEnable(hasMore());
		// Ends the pull or load-more gesture and passes along the reply's accept time.
		TopicListView.stopLoading(listView, ((BaseResponse) data).getAcceptTime());
		if (currentList().isEmpty()) {
			viewWrapper.showEmpty();
		} else {
			viewWrapper.hideEmpty();
		}
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		// The base handling runs for every error, including errors for tabs that are not shown.
		super.handleError(eventType, errorCode);
		// The page that failed is asked for again by the next load more.
		MsgTypeKey type;
		switch (eventType) {
		case ET_MsgListView_GetShortMsgList:
			type = MsgTypeKey.TYPE_SHORT_MSG;
			// The counter holds the last page requested and never drops below 0. For example, a
			// failed page 2 sets it back to 1, while a failed page 0 stays at 0.
			if (shortMsgPage > 0) {
				shortMsgPage--;
			}
			break;
		case ET_MsgListView_GetPrivateMsgList:
			type = MsgTypeKey.TYPE_PRIVATE_LETTER;
			if (privateMsgPage > 0) {
				privateMsgPage--;
			}
			break;
		case ET_MsgListView_GetNotifyList:
			type = MsgTypeKey.TYPE_NOTIFY;
			if (notifyPage > 0) {
				notifyPage--;
			}
			break;
		default:
			return;
		}
		if (type != msgType) {
			return;
		}
		// Both are stopped, because the error may belong to either gesture.
		listView.stopRefresh();
		listView.stopLoadMore();
		// When rows are already shown, a failed page keeps them and no error view covers them.
		if (currentList().isEmpty()) {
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
			ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_BackToLastView, null, hashCode());
		} else if (v == shortMsgTab && msgType != MsgTypeKey.TYPE_SHORT_MSG) {
			selectTab(MsgTypeKey.TYPE_SHORT_MSG);
		} else if (v == privateMsgTab && msgType != MsgTypeKey.TYPE_PRIVATE_LETTER) {
			selectTab(MsgTypeKey.TYPE_PRIVATE_LETTER);
		} else if (v == notifyTab && msgType != MsgTypeKey.TYPE_NOTIFY) {
			selectTab(MsgTypeKey.TYPE_NOTIFY);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's header and footer count as positions, so the item is read through the list.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof DialogueItem) {
			DialogueItem dialogue = (DialogueItem) item;
			DialoguePageParams params = new DialoguePageParams();
			// The letters open at page 0, with the same page size as these lists.
			params.setDialogueId(dialogue.getDialogueId());
			params.setNickname(dialogue.getNickname());
			params.setQueryUid(dialogue.getUserId());
			params.setPageSize(PAGE_SIZE);
			params.setPageIndex(0);
			ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_MsgList_ToPrivateMsgDetailView, params, hashCode());
		} else if (item instanceof NotifyItem) {
			NotifyItem notify = (NotifyItem) item;
			NotifyMessage message = new NotifyMessage();
			// The time is formatted here, so the detail view receives text rather than the raw
			// value.
			message.setTime(TopicListView.formatTime(notify.getTime()));
			message.setUrl(notify.getUrl());
			ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_MsgList_ToNotifyDetailView, message, hashCode());
		}
	}

	/**
	 * Rows of the short-message tab; the sender's picture opens the sender's space.
	 */
	class ShortMsgAdapter extends BaseAdapter {
		/**
		 * The row listener reads the page's hashCode through this field.
		 */
		final MessageListView view = MessageListView.this;

		@Override
		public int getCount() {
			return shortMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return shortMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MessageItem item = shortMsgList.get(position);
			if (convertView == null) {
				// The row is inflated with no parent, so layout params from the item's root are
				// dropped.
				convertView = inflater.inflate(getLayoutId(context, "yx_msglist_shortmsg_item"), null);
			}
			// Only the picture, name, time and text are given. The remaining showTopic arguments
			// are passed as zero, null or false.
			TopicListView.showTopic(context, convertView, "yx_shortmsglist_", item.getProfileUrl(), item.getNickname(),
					item.getTime(), item.getMsgText(), 0, null, null, 0, false, 0);
			// A new listener on each bind captures this position's item, so a recycled row opens
			// the correct sender.
			convertView.findViewById(getViewId(context, "yx_shortmsglist_profile")).setOnClickListener(
					v -> TopicListView.openSpace(context, viewType, item.getUserId(), view.hashCode()));
			return convertView;
		}
	}

	/**
	 * Rows of the dialogue tab: the other user and the last letter. The picture opens that user's
	 * space (MessageListView$DialogueAdapter$1), the row the letters.
	 */
	class DialogueAdapter extends BaseAdapter {
		final MessageListView view = MessageListView.this;

		@Override
		public int getCount() {
			return privateMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return privateMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DialogueItem item = privateMsgList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_msglist_private_letter_item"), null);
			}
			// Voice length is passed only for voice letters, and other letter types pass 0.
			int voiceSeconds = item.getLetterType() == LetterContentType.TYPE_VOICE.ordinal() ? item.getVoiceDuration() : 0;
			// Picture letters show a fixed placeholder instead of the letter text.
			String text = item.getLetterType() == LetterContentType.TYPE_PICTURE.ordinal() ? "[图片]" : item.getLetterText();
			TopicListView.showTopic(context, convertView, "yx_privatemsglist_", item.getProfileUrl(), item.getNickname(),
					item.getTime(), text, voiceSeconds, null, null, 0, false, 0);
			// The listener is created on each bind with this row's item.
			convertView.findViewById(getViewId(context, "yx_privatemsglist_profile")).setOnClickListener(
					new MessageListView$DialogueAdapter$1(this, item));
			return convertView;
		}
	}

	/**
	 * Rows of the notice tab: title and time.
	 */
	class NotifyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return notifyList.size();
		}

		@Override
		public Object getItem(int position) {
			return notifyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotifyItem item = notifyList.get(position);
			if (convertView == null) {
				// Only the title and time are shown, and the time goes through the same formatter
				// used for the notice detail.
				convertView = inflater.inflate(getLayoutId(context, "yx_msglist_notice_item"), null);
			}
			((TextView) convertView.findViewById(getViewId(context, "yx_noticelist_title"))).setText(item.getNotifyTitle());
			((TextView) convertView.findViewById(getViewId(context, "yx_noticelist_time"))).setText(TopicListView.formatTime(item.getTime()));
			return convertView;
		}
	}
}
