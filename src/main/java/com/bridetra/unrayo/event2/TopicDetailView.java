/*
 * Loads one topic and its comments through ViewNavigator events and shows them in an XListView
 * whose two headers are the topic head and a no-comments notice. loadPage records pageNumber and
 * sends the request; showDetail then replaces the comments for page 0 or appends later pages, and
 * refresh and load-more just call loadPage. Most head and bar actions wait until a reply has set
 * topic. A comment goes out as text from the send button, or as voice recorded between a long
 * press and the finger's lift. replyTo, set from a row's reply button, turns the next comment into
 * a reply until one is published.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.audio.VoiceRecorder;
import com.bridetra.unrayo.event2.login.CommentPublishParams;
import com.bridetra.unrayo.event2.login.PraiseTopicRequest;
import com.bridetra.unrayo.event2.login.TopicIdParams;
import com.bridetra.unrayo.event2.login.TopicPageParams;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.CommentResponse;
import com.bridetra.unrayo.response.TopicDetailResponse;
import com.bridetra.unrayo.response.model.BarUser;
import com.bridetra.unrayo.response.model.CommentItem;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ConstantsHolder;
import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;

/**
 * A topic with its comments, page by page. The bottom bar praises the topic and sends a text or
 * voice comment, or a reply to the comment whose reply button was tapped. Pictures open spaces.
 */
public class TopicDetailView extends BaseCard implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, XListView.IXListViewListener {
	private Context context;
	private LayoutInflater inflater;
	private String topicId;
	/**
	 * Null until a reply carries a topic; until then, taps on the head and the bar are ignored and
	 * a failed load shows the error view.
	 */
	private BarUser topic;
	private ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
	/**
	 * Zero-based: page 0 means replace the comments, any higher page means append.
	 */
	private int pageNumber;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private CommentAdapter adapter;
	private View headView, noCommentView, backButton, sendButton;
	private TextView praiseButton;
	private ImageView modeSwitch;
	private EditText commentEdit;
	private TextView speakButton;
	/**
	 * True while the bar shows the speak button instead of the text box and send button.
	 */
	private boolean voiceMode;
	private VoiceRecorder recorder;
	/**
	 * Set by a long press and cleared on release or removal, so each recording is stopped only
	 * once.
	 */
	private boolean recording;
	/** The comment being replied to, or null for a comment on the topic. */
	private CommentItem replyTo;

	public void init(Object data) {
		page = ViewType.VT_TopicDetailView;
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_topicdetail_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_topicdetail_content"), null);
		context = bodyView.getContext();
		// Every sender passes the topic id in a TopicIdParams.
		if (data instanceof TopicIdParams) {
			topicId = ((TopicIdParams) data).getTopicId();
		}
		backButton = titleView.findViewById(getViewId(context, "yx_topicdetail_title_left"));
		backButton.setOnClickListener(this);
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_topicdetail_list"));
		headView = inflater.inflate(getLayoutId(context, "yx_topicdetail_head"), null);
		headView.findViewById(getViewId(context, "yx_topiclist_profile")).setOnClickListener(this);
		noCommentView = inflater.inflate(getLayoutId(context, "yx_layout_no_comment"), null);
		// Headers are added before setAdapter, which older Android ListView versions require;
		// passing false keeps them from being selectable rows.
		listView.addHeaderView(headView, null, false);
		listView.addHeaderView(noCommentView, null, false);
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		praiseButton = (TextView) bodyView.findViewById(getViewId(context, "yx_topicdetail_praise"));
		modeSwitch = (ImageView) bodyView.findViewById(getViewId(context, "yx_comment_in"));
		commentEdit = (EditText) bodyView.findViewById(getViewId(context, "yx_comment_text"));
		speakButton = (TextView) bodyView.findViewById(getViewId(context, "yx_comment_speak"));
		sendButton = bodyView.findViewById(getViewId(context, "yx_comment_send"));
		praiseButton.setOnClickListener(this);
		modeSwitch.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		speakButton.setOnLongClickListener(this);
		speakButton.setOnTouchListener(this);
		// The head keeps its space but stays hidden until showTopic fills it.
		headView.setVisibility(View.INVISIBLE);
		viewWrapper.showLoading();
		// Loading starts here, because bindData does nothing.
		onRefresh();
	}

	private void loadPage(int number) {
		// pageNumber is recorded before the request so showDetail and onLoadMore see the page
		// being loaded; after pages 0, 1 and 2, the next load-more asks for 3.
		pageNumber = number;
		TopicPageParams params = new TopicPageParams();
		params.setTopicId(topicId);
		params.setPageNumber(number);
		// The page size comes from TopicListView.PAGE_COUNT, which showDetail also uses to decide
		// whether another page may exist.
		params.setPageCount(TopicListView.PAGE_COUNT);
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_TopicDetailView_RequestGetTopicDetail, params, hashCode());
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
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		switch (eventType) {
		case ET_TopicDetailView_RequestGetTopicDetail:
			if (data instanceof TopicDetailResponse) {
				showDetail((TopicDetailResponse) data);
			}
			break;
		case ET_TopicDetailView_PublishComment:
			if (data instanceof CommentResponse) {
				ToastUtil.showToast("yx_publish_success");
				// After a successful send, the text box, the reply target and the list are all
				// reset, so the new comment shows up in a fresh first page.
				commentEdit.setText("");
				setReplyTo(null);
				onRefresh();
			}
			break;
		default:
			// The praise reply (a SimpleAcceptResponse) needs nothing: the count was raised on the
			// tap.
			break;
		}
	}

	private void showDetail(TopicDetailResponse response) {
		viewWrapper.hideLoading();
		viewWrapper.hideError();
		// Stops refresh and load-more and sets the update time through TopicListView's shared
		// helper.
		TopicListView.stopLoading(listView, response.getAcceptTime());
		// A reply without a topic keeps any topic already shown and still adds its comments. Only
		// when no topic was ever shown is the topic treated as deleted, and then the comments are
		// left untouched.
		if (response.getTopic() != null) {
			topic = response.getTopic();
			showTopic();
		} else if (topic == null) {
			// No topic in the reply: it has been deleted.
			viewWrapper.showEmptyMessage(getStringRes(context, "yx_topic_is_deleted"));
			return;
		}
		if (pageNumber == 0) {
			comments.clear();
		}
		comments.addAll(response.getComments());
		// A full page of PAGE_COUNT comments may have a successor, so load-more stays on; a
		// shorter page is taken as the last.
		listView.setPullLoadEnable(response.getComments().size() >= TopicListView.PAGE_COUNT);
		// The no-comments header depends on the whole list, not just this page.
		noCommentView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void showTopic() {
		headView.setVisibility(View.VISIBLE);
		// Fills the head through TopicListView's shared layout code using the yx_topiclist_ id
		// prefix; the praise button's text and selected state then follow isPraised.
		TopicListView.showTopic(context, headView, "yx_topiclist_", topic.getProfileUrl(), topic.getNickname(),
				topic.getPublishTime(), topic.getTopicText(), topic.getVoiceDuration(), topic.getTopicLabel(),
				topic.getScreenshotUrl(), topic.getPraiseCount(), topic.isPraised(), topic.getCommentCount());
		praiseButton.setText(getStringRes(context, topic.isPraised() ? "yx_topic_detail_praised" : "yx_topic_detail_praise"));
		praiseButton.setSelected(topic.isPraised());
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		// Base handling runs for every event before the cases below.
		super.handleError(eventType, errorCode);
		switch (eventType) {
		case ET_TopicDetailView_RequestGetTopicDetail:
			listView.stopRefresh();
			listView.stopLoadMore();
			// Once a topic is on screen, a failed load leaves it and its comments in place.
			if (topic == null) {
				viewWrapper.hideLoading();
				viewWrapper.showError();
			}
			break;
		case ET_TopicDetailView_PublishComment:
			// 902: the voice upload stalled or failed (901, a lost upload, is the network toast).
			if (errorCode == 902) {
				ToastUtil.showToast("yx_upload_failed");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tags are checked first: profile pictures and reply buttons in comment rows carry their
		// CommentItem, so they work even before topic is set.
		Object tag = v.getTag();
		if (v == backButton) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, hashCode());
		} else if (tag instanceof CommentItem) {
			CommentItem comment = (CommentItem) tag;
			// The reply button sets the reply target; any other tagged view is a profile picture
			// and opens that user's space.
			if (v.getId() == getViewId(context, "yx_comment_reply")) {
				setReplyTo(comment);
			} else {
				TopicListView.openSpace(context, page, comment.getUserId(), hashCode());
			}
		} else if (topic == null) {
			// The bar and the head act only once the topic is shown.
			return;
		} else if (v.getId() == getViewId(context, "yx_topiclist_profile")) {
			TopicListView.openSpace(context, page, topic.getUserId(), hashCode());
		} else if (v == praiseButton) {
			praise();
		} else if (v == modeSwitch) {
			// Each tap flips between text and voice input, swapping which controls are visible and
			// which drawable the switch shows.
			voiceMode = !voiceMode;
			commentEdit.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
			sendButton.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
			speakButton.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
			modeSwitch.setImageResource(getDrawableRes(context, voiceMode ? "yx_btg_text_selector" : "yx_btg_voice_selector"));
		} else if (v == sendButton && !AppConfig.isFastClick()) {
			// Whitespace-only text is rejected. The 200-character limit counts the untrimmed text,
			// so 198 letters plus 3 spaces are refused.
			String text = commentEdit.getText().toString();
			if (text.trim().length() == 0) {
				ToastUtil.showToast("yx_no_text");
			} else if (text.length() > 200) {
				ToastUtil.showToast(context, "内容不能超过200字");
			} else {
				publishComment(TopicContentType.TYPE_TEXT, text, 0);
			}
		}
	}

	private void praise() {
		// Checks run in order (session, already praised, network), and the praise is sent only
		// after all three pass.
		if (SessionManager.getInstance(context).getSession() == null) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
		} else if (topic.isPraised()) {
			ToastUtil.showToast(context, "您已经赞过了！");
		} else if (!NetworkTypeProvider.isNetworkAvailable(context)) {
			ToastUtil.showToast("yx_net_error");
		} else {
			// The count goes up at once; the reply only confirms it.
			topic.setPraiseCount(topic.getPraiseCount() + 1);
			topic.setPraised(true);
			// showTopic redraws both the head's count and the bar button from the updated topic.
			showTopic();
			PraiseTopicRequest request = new PraiseTopicRequest();
			request.setTopicId(topicId);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_TopicDetailView_PraiseTopic, request, hashCode());
		}
	}

	private void setReplyTo(CommentItem comment) {
		replyTo = comment;
		// The hint names the comment's author in reply mode and falls back to the plain prompt
		// when the target is null.
		commentEdit.setHint(comment == null ? context.getString(getStringRes(context, "yx_publish_comment"))
				: context.getString(getStringRes(context, "yx_reply_text"), comment.getNickname()));
	}

	/**
	 * Sends a text comment, or the voice recorded at VOICE_PATH, which the handler uploads first.
	 */
	private void publishComment(TopicContentType type, String text, int seconds) {
		// Without a session the user is sent to login and nothing is published; the typed text and
		// the reply target are kept.
		if (SessionManager.getInstance(context).getSession() == null) {
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, null, hashCode());
			return;
		}
		CommentPublishParams params = new CommentPublishParams();
		params.setTopicId(topicId);
		params.setContentType(type);
		// A voice comment carries only the recording's path and length; a text comment carries
		// only the text.
		if (type == TopicContentType.TYPE_VOICE) {
			params.setVoicePath(ConstantsHolder.VOICE_PATH);
			params.setVoiceDuration(seconds);
		} else {
			params.setCommentText(text);
		}
		// When replyTo is set, its author's id and comment id are added so the comment becomes a
		// reply.
		params.setReply(replyTo != null);
		if (replyTo != null) {
			params.setReplyUid(replyTo.getUserId());
			params.setReplyCommentId(replyTo.getCommentId());
		}
		ViewNavigator.getInstance().handleEvent(page, EventType.ET_TopicDetailView_PublishComment, params, hashCode());
	}

	@Override
	public boolean onLongClick(View v) {
		// Holding the speak button records until it is let go (onTouch).
		recording = true;
		// The recorder runs on its own thread, and the Handler is created here on the thread
		// handling the long click. Returning true consumes the long press.
		speakButton.setPressed(true);
		recorder = new VoiceRecorder(ConstantsHolder.VOICE_PATH, new Handler());
		new Thread(recorder).start();
		recorder.setRecording(true);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP ends a recording only if a long press started one. Returning false leaves the
		// button's normal press and long-click handling in place.
		if (event.getAction() == MotionEvent.ACTION_UP && recording) {
			recording = false;
			recorder.setRecording(false);
			// The length is read after recording stops: 0 seconds is too short, 61 is too long,
			// and 1 to 60 is published as voice.
			int seconds = recorder.getSeconds();
			// Only recordings of 1 to 60 seconds are sent.
			if (seconds > 60) {
				ToastUtil.showToast("yx_voice_too_long");
			} else if (seconds <= 0) {
				ToastUtil.showToast("yx_voice_too_short");
			} else {
				publishComment(TopicContentType.TYPE_VOICE, null, seconds);
			}
		}
		return false;
	}

	@Override
	public void onRemoved() {
		// Stops a recording left running when the card is removed mid-press; nothing is published.
		if (recording) {
			recording = false;
			recorder.setRecording(false);
		}
	}

	/**
	 * The comment rows: picture (opens the space), name, time, text or voice length, reply button.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No holder is kept, so every child view is looked up again on each call, including
			// for recycled rows.
			CommentItem comment = comments.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, "yx_comment_item"), null);
			}
			WebImageView profile = (WebImageView) convertView.findViewById(getViewId(context, "yx_commentlist_profile"));
			profile.setImageUrl(comment.getProfileUrl(), ImageLoadOptions.profileOptions);
			// The picture and the reply button both carry the comment as their tag and route
			// clicks to the outer onClick, which tells them apart by view id.
			profile.setTag(comment);
			profile.setOnClickListener(TopicDetailView.this);
			((TextView) convertView.findViewById(getViewId(context, "yx_commentlist_nickname"))).setText(comment.getNickname());
			((TextView) convertView.findViewById(getViewId(context, "yx_comment_time"))).setText(TopicListView.formatTime(comment.getCommentTime()));
			// A positive voice duration shows the voice label followed by the seconds, so 12 shows
			// the label, 12 and a seconds mark; a duration of 0 shows the comment text instead.
			int seconds = comment.getVoiceDuration();
			((TextView) convertView.findViewById(getViewId(context, "yx_commentlist_topic_text"))).setText(seconds > 0 ? "[语音] " + seconds + "\"" : comment.getCommentText());
			View reply = convertView.findViewById(ResourceUtil.getId(context, "yx_comment_reply"));
			reply.setTag(comment);
			reply.setOnClickListener(TopicDetailView.this);
			return convertView;
		}
	}
}
