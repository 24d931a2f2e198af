/*
 * Drives a chat page through ViewNavigator events keyed by its hashCode: init builds the views and
 * issues the first load, handleResult and handleError take the answers, and onRemoved tears down.
 * The letters list, the adapter's rows and the players and animations maps all index by row
 * position, so showLetters rebuilds the maps whenever the list is replaced. Playback state is
 * package-visible and shared with the LetterAdapter click handlers. Recording runs on its own
 * thread, and its end returns through recordHandler on the main looper.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.audio.VoicePlayer;
import com.bridetra.unrayo.audio.VoiceRecorder;
import com.bridetra.unrayo.event2.login.DialoguePageParams;
import com.bridetra.unrayo.event2.login.LetterSendParams;
import com.bridetra.unrayo.response.DialogueIdResponse;
import com.bridetra.unrayo.response.LetterListResponse;
import com.bridetra.unrayo.response.model.LetterItem;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.util.ConstantsHolder;
import com.bridetra.unrayo.util.ConstantsHolder.LetterContentType;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;
import com.bridetra.unrayo.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The letters of one dialogue (VT_PrivateDetail, 804), oldest on top, and sending a text, a
 * picture (picked, uploaded, then sent) or a voice clip (held to record, uploaded, then sent)
 * (805). Each load asks for the newest pages * 10 letters at once, so pulling down for older
 * letters and the timed refresh (every 5 s, skipped while a clip plays) both replace the list
 * with one consistent answer. Tapping a voice letter plays or stops it, a picture opens the
 * image viewer, a head the sender's space.
 */
public class PrivateLetterView extends BaseCard implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Letters per page; a load asks for pages * PAGE_SIZE, so after two pulls for older letters it
	 * asks for 30.
	 */
	static final int PAGE_SIZE = 10;
	/**
	 * Milliseconds between timed refreshes.
	 */
	private static final int REFRESH_DELAY = 5000;

	/**
	 * Taken from the inflated body view; the adapter and its click handlers use it for resources
	 * and the session.
	 */
	Context context;
	ViewType viewType = ViewType.VT_PrivateDetail;
	/** True while the clip of the row at playingPosition plays. */
	boolean playing;
	/** Players and voice-icon animations by row position (as a string). */
	Map<String, VoicePlayer> players = new HashMap<String, VoicePlayer>();
	Map<String, AnimationDrawable> animations = new HashMap<String, AnimationDrawable>();
	/**
	 * playingPosition is the row whose clip last started; selectedPosition is the row chosen to
	 * play and is read only by playSelectedClip.
	 */
	int playingPosition, selectedPosition;
	private DialoguePageParams params;
	private String myUserId;
	/** Oldest first. */
	private List<LetterItem> letters = new ArrayList<LetterItem>();
	/**
	 * How many pages the next load covers. onRefresh raises it, and handleError lowers it by one
	 * when that older load fails.
	 */
	private int pages = 1;
	/**
	 * Set when onRefresh raised pages; showLetters uses it to keep the reading position, and
	 * handleError uses it to undo the raise.
	 */
	private boolean loadingOlder;
	private LayoutInflater inflater;
	private UnrayoViewWrapper viewWrapper;
	private XListView listView;
	private LetterAdapter adapter;
	private View backButton, sendButton, pictureButton, modeSwitch, speakButton, recordHint;
	private EditText textInput;
	/**
	 * Toggled by modeSwitch; true shows the speak button in place of the text box and the send
	 * button.
	 */
	private boolean inVoiceMode;
	private VoiceRecorder recorder;
	private boolean recording;
	/** The length of the clip just recorded, until its file is written; then of the clip uploading. */
	private int recordedSeconds, voiceSeconds;
	/**
	 * All three run on the main looper, so their callbacks touch the views and playback fields on
	 * the UI thread.
	 */
	private Handler playbackHandler, recordHandler, refreshHandler;
	/**
	 * Kept as one instance so onRemoved removes exactly the callback that was posted.
	 */
	private final Runnable timedRefresh = this::timedRefresh;

	public void init(Object data) {
		page = viewType;
		// Without dialogue params a blank set is used, so the rest of the page never works with
		// null params.
		params = data instanceof DialoguePageParams ? (DialoguePageParams) data : new DialoguePageParams();
		inflater = UnrayoConfig.activity.getLayoutInflater();
		titleView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_msglist_privateletter_detail_title"), null);
		bodyView = inflater.inflate(getLayoutId(UnrayoConfig.activity, "yx_msglist_privateletter_detail_content"), null);
		context = bodyView.getContext();
		Session session = SessionManager.getInstance(context).getSession();
		// Without a session myUserId stays null, and every row is then drawn as the other user's.
		myUserId = session != null ? session.getUserId() : null;
		backButton = titleView.findViewById(getViewId(context, "yx_home_title_left"));
		backButton.setOnClickListener(this);
		((TextView) titleView.findViewById(getViewId(context, "yx_home_title_middle"))).setText(params.getNickname());
		viewWrapper = (UnrayoViewWrapper) bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
		listView = (XListView) bodyView.findViewById(getViewId(context, "yx_private_letter_list"));
		adapter = new LetterAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		textInput = (EditText) bodyView.findViewById(getViewId(context, "yx_private_letter_text"));
		sendButton = bodyView.findViewById(getViewId(context, "yx_private_letter_send"));
		pictureButton = bodyView.findViewById(getViewId(context, "yx_private_letter_picture"));
		modeSwitch = bodyView.findViewById(getViewId(context, "yx_private_letter_in"));
		speakButton = bodyView.findViewById(getViewId(context, "yx_private_letter_speak"));
		recordHint = bodyView.findViewById(getViewId(context, "yx_privatemsg_mid"));
		sendButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		modeSwitch.setOnClickListener(this);
		// A long press starts recording; lifting the finger ends it and sends the clip.
		speakButton.setOnLongClickListener(v -> {
			startRecording();
			return true;
		});
		// Returning false lets the touch go on to the view's own handling, which includes the long
		// press that starts recording.
		speakButton.setOnTouchListener((v, event) -> {
			int action = event.getAction();
			if (recording && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
				stopRecording();
			}
			return false;
		});
		// msg.obj is compared by identity with the player now at playingPosition, so only a
		// message carrying that player ends playback.
		playbackHandler = new Handler(Looper.getMainLooper(), msg -> {
			onPlaybackEnd(msg.obj);
			return true;
		});
		recordHandler = new Handler(Looper.getMainLooper(), msg -> {
			onRecordEnd();
			return true;
		});
		refreshHandler = new Handler(Looper.getMainLooper());
		viewWrapper.showLoading();
		load();
		// The first timed refresh comes 5 s after the first load; timedRefresh then posts itself
		// again.
		refreshHandler.postDelayed(timedRefresh, REFRESH_DELAY);
	}

	/**
	 * Asks for the newest pages * 10 letters. A dialogue without an id has no letter yet.
	 */
	private void load() {
		if (params.getDialogueId() == null || params.getDialogueId().length() == 0) {
			loadingOlder = false;
			listView.stopRefresh();
			viewWrapper.hideLoading();
			viewWrapper.showEmpty();
			return;
		}
		// Always page 0 with a growing size, so older pages come back together with the newest:
		// with pages 3 the request is index 0, size 30.
		params.setPageIndex(0);
		params.setPageSize(pages * PAGE_SIZE);
		ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_PrivateMsgDetailView_GetDetail, params, hashCode());
	}

	private void timedRefresh() {
		// A new answer could move the rows under a playing clip.
		if (!playing) {
			load();
		}
		// Posted again even when the load was skipped, so the cycle runs until onRemoved removes
		// it.
		refreshHandler.postDelayed(timedRefresh, REFRESH_DELAY);
	}

	/**
	 * Pulling down at the top adds the next older page, when the last answer was full.
	 */
	@Override
	public void onRefresh() {
		// A short last answer means there are no older letters: with pages 2 and 14 letters, the
		// list just reloads at size 20.
		if (letters.size() >= pages * PAGE_SIZE) {
			pages++;
			loadingOlder = true;
		}
		load();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	/**
	 * Plays the clip of the row at selectedPosition and redraws the rows, so that its voice icon
	 * animates.
	 */
	void playSelectedClip() {
		// selectedPosition must be a valid row; the click handlers set it from a bound row's tag.
		LetterItem letter = letters.get(selectedPosition);
		String url = letter.getVoiceUrl();
		if (url == null || url.length() == 0) {
			ToastUtil.showRes("yx_no_voice");
		} else {
			String key = String.valueOf(selectedPosition);
			VoicePlayer player = players.get(key);
			// Players are cached per row key, so replaying a row reuses its VoicePlayer until
			// showLetters clears the map.
			if (player == null) {
				player = new VoicePlayer(url);
				player.setHandler(playbackHandler);
				players.put(key, player);
			}
			player.play();
			playing = true;
			playingPosition = selectedPosition;
		}
		// Redrawn also for a letter without a clip, which leaves playing as it was.
		adapter.notifyDataSetChanged();
	}

	/**
	 * A clip ended by itself; one stopped or replaced meanwhile changes nothing.
	 */
	private void onPlaybackEnd(Object player) {
		String key = String.valueOf(playingPosition);
		// Example: row 2 plays, then row 4 starts; a late end message from row 2's player does not
		// match players.get("4") and is dropped.
		if (playing && players.get(key) == player) {
			playing = false;
			AnimationDrawable animation = animations.get(key);
			if (animation != null) {
				animation.stop();
				animation.selectDrawable(0);
			}
		}
	}

	/**
	 * Unlike onPlaybackEnd it acts on no message: it stops the player at playingPosition and
	 * resets that row's icon, and does nothing when idle.
	 */
	private void stopPlaying() {
		if (playing) {
			String key = String.valueOf(playingPosition);
			VoicePlayer player = players.get(key);
			if (player != null) {
				player.stop();
			}
			AnimationDrawable animation = animations.get(key);
			if (animation != null) {
				animation.stop();
				animation.selectDrawable(0);
			}
			playing = false;
		}
	}

	private void startRecording() {
		// A playing clip is stopped first, so it is not heard while recording.
		stopPlaying();
		recording = true;
		recordedSeconds = 0;
		recordHint.setVisibility(View.VISIBLE);
		// Every clip is written to the same VOICE_PATH, which onRecordEnd then hands on for
		// upload.
		recorder = new VoiceRecorder(ConstantsHolder.VOICE_PATH, recordHandler);
		new Thread(recorder).start();
		recorder.setRecording(true);
	}

	/**
	 * Ends the clip. One of 1 to 60 seconds is uploaded once the recorder has written its file.
	 */
	private void stopRecording() {
		recording = false;
		recordHint.setVisibility(View.GONE);
		recorder.setRecording(false);
		// Example: 0 s shows the too-short toast and 61 s the too-long one; both leave
		// recordedSeconds at 0, so onRecordEnd uploads nothing.
		int seconds = recorder.getSeconds();
		if (seconds > 60) {
			ToastUtil.showRes("yx_voice_too_long");
		} else if (seconds <= 0) {
			ToastUtil.showRes("yx_voice_too_short");
		} else {
			recordedSeconds = seconds;
		}
	}

	private void onRecordEnd() {
		// recordedSeconds is consumed here, so one recorder end uploads the clip once;
		// voiceSeconds keeps the length for the later SendVoice answer.
		if (recordedSeconds > 0) {
			voiceSeconds = recordedSeconds;
			recordedSeconds = 0;
			LetterSendParams letter = newLetter(LetterContentType.TYPE_VOICE);
			// This first SendVoice event carries the file path for upload; its answer, the
			// uploaded URL, returns to handleResult under the same event type.
			letter.setFilePath(ConstantsHolder.VOICE_PATH);
			letter.setVoiceDuration(voiceSeconds);
			ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_PrivateDetailView_SendVoice, letter, hashCode());
		}
	}

	private LetterSendParams newLetter(LetterContentType type) {
		LetterSendParams letter = new LetterSendParams();
		// Every letter is addressed to the dialogue's queryUid.
		letter.setSendToUid(params.getQueryUid());
		letter.setLetterType(type);
		return letter;
	}

	private void send(LetterSendParams letter) {
		ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_SendPrivateLetter, letter, hashCode());
	}

	@Override
	public void bindData(Object data) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		switch (eventType) {
		case ET_PrivateMsgDetailView_GetDetail:
			if (data instanceof LetterListResponse) {
				showLetters((LetterListResponse) data);
			}
			break;
		case ET_SendPrivateLetter:
			// The first letter of a dialogue creates it; then the list shows the letter sent.
			if (data instanceof DialogueIdResponse) {
				String dialogueId = ((DialogueIdResponse) data).getDialogueId();
				if (dialogueId != null && dialogueId.length() > 0) {
					params.setDialogueId(dialogueId);
				}
				load();
			}
			break;
		case ET_PrivateDetailView_Uploading:
			ToastUtil.showRes("yx_letter_uploading");
			break;
		// data is the uploaded image URL, sent as a one-entry image array.
		case ET_PrivateDetailView_SendPicture: {
			LetterSendParams letter = newLetter(LetterContentType.TYPE_PICTURE);
			letter.setImageUrls(new String[] { (String) data });
			send(letter);
			break;
		}
		case ET_PrivateDetailView_SendVoice: {
			LetterSendParams letter = newLetter(LetterContentType.TYPE_VOICE);
			letter.setVoiceUrl((String) data);
			letter.setVoiceDuration(voiceSeconds);
			send(letter);
			break;
		}
		default:
			break;
		}
	}

	private void showLetters(LetterListResponse response) {
		int before = letters.size();
		// The playing row's URL is read before the list is replaced, so it can be checked
		// afterwards whether the same clip is still at that row.
		String clip = playing ? letters.get(playingPosition).getVoiceUrl() : null;
		letters.clear();
		List<LetterItem> received = response.getLetters();
		// The answer lists the newest letter first.
		for (int i = received.size() - 1; i >= 0; i--) {
			letters.add(received.get(i));
		}
		// The players belong to the rows as they were: a clip plays on only where its row stays.
		VoicePlayer player = players.get(String.valueOf(playingPosition));
		if (clip == null || playingPosition >= letters.size() || !clip.equals(letters.get(playingPosition).getVoiceUrl())) {
			stopPlaying();
		}
		// Other players and animations are dropped; getView refills animations, and
		// playSelectedClip recreates players for the new rows.
		players.clear();
		animations.clear();
		if (playing) {
			players.put(String.valueOf(playingPosition), player);
		}
		adapter.notifyDataSetChanged();
		viewWrapper.hideLoading();
		viewWrapper.hideError();
		if (letters.isEmpty()) {
			viewWrapper.showEmpty();
		} else {
			viewWrapper.hideEmpty();
		}
		TopicListView.stopLoading(listView, response.getAcceptTime());
		// Older letters come in above the rows read; new ones are scrolled to.
		if (loadingOlder) {
			// Example: 10 rows before and 20 now, so selecting row 10 after the headers keeps the
			// old top letter at the top.
			listView.setSelection(listView.getHeaderViewsCount() + Math.max(0, letters.size() - before));
		} else if (letters.size() != before) {
			// Example: 12 rows before and 13 now, so the newest, row 12, is scrolled to; an
			// unchanged count leaves the scroll alone.
			listView.setSelection(listView.getHeaderViewsCount() + letters.size() - 1);
		}
		loadingOlder = false;
	}

	@Override
	public void handleError(EventType eventType, int errorCode) {
		super.handleError(eventType, errorCode);
		switch (eventType) {
		case ET_PrivateMsgDetailView_GetDetail:
			if (loadingOlder) {
				// The failed older page is given back, so the next pull asks for the same size
				// again.
				pages--;
				loadingOlder = false;
			}
			listView.stopRefresh();
			// With letters already shown, a failed load keeps them and only ends the pull.
			if (letters.isEmpty()) {
				viewWrapper.hideLoading();
				viewWrapper.showError();
			}
			break;
		case ET_SendPrivateLetter:
			// Network codes and 2009 were answered above.
			if (errorCode != 901 && errorCode != 504 && errorCode != 1000 && errorCode != 2009) {
				ToastUtil.showRes("yx_send_failed");
			}
			break;
		case ET_PrivateDetailView_UploadError:
			ToastUtil.showRes("yx_upload_failed");
			break;
		default:
			break;
		}
	}

	/**
	 * Leaving the page ends the timed refresh, the clip playing and a recording.
	 */
	@Override
	public void onRemoved() {
		refreshHandler.removeCallbacks(timedRefresh);
		stopPlaying();
		// The recorder is told to stop, but stopRecording is not called, so recordedSeconds stays
		// 0 and nothing is uploaded when it ends.
		if (recording) {
			recording = false;
			recordHint.setVisibility(View.GONE);
			recorder.setRecording(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			ViewNavigator.getInstance().handleEvent(viewType, EventType.ET_BackToLastView, null, hashCode());
		} else if (v == sendButton) {
			// Trimmed, so text of only spaces sends nothing and leaves the box as it is.
			String text = textInput.getText().toString().trim();
			if (text.length() > 0) {
				LetterSendParams letter = newLetter(LetterContentType.TYPE_TEXT);
				letter.setLetterText(text);
				send(letter);
				// Cleared at once, without waiting for the send's answer.
				textInput.setText("");
			}
		} else if (v == pictureButton) {
			// The album; FetchPicActivity answers with ET_CROP_PROFILE_SUCCESS, which the handler
			// uploads.
			Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
			intent.putExtra("intent_key_fetch_pic_mode", 1);
			intent.putExtra("intent_key_view_type", viewType);
			intent.putExtra("intent_key_viewid", hashCode());
			UnrayoConfig.activity.startActivity(intent);
		} else if (v == modeSwitch) {
			inVoiceMode = !inVoiceMode;
			textInput.setVisibility(inVoiceMode ? View.GONE : View.VISIBLE);
			sendButton.setVisibility(inVoiceMode ? View.GONE : View.VISIBLE);
			speakButton.setVisibility(inVoiceMode ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The rows: the other user's letters on the left, mine on the right. A letter shows its text,
	 * its first picture or its clip's length.
	 */
	class LetterAdapter extends BaseAdapter {
		/**
		 * Gives the $1 to $3 click handlers access to the view's package-visible state.
		 */
		final PrivateLetterView view = PrivateLetterView.this;

		@Override
		public int getCount() {
			return letters.size();
		}

		@Override
		public Object getItem(int position) {
			return letters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the left and right layouts apart when rows are recycled, so a
			// reused convertView has the layout for its row's sender.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isMine(letters.get(position)) ? 1 : 0;
		}

		private boolean isMine(LetterItem item) {
			return myUserId != null && myUserId.equals(item.getUserId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LetterItem item = letters.get(position);
			// Only a new row is inflated; a recycled one already matches isMine through
			// getItemViewType.
			if (convertView == null) {
				convertView = inflater.inflate(getLayoutId(context, isMine(item)
						? "yx_msglist_privateletter_detail_rightitem" : "yx_msglist_privateletter_detail_leftitem"), null);
			}
			WebImageView head = (WebImageView) convertView.findViewById(getViewId(context, "yx_private_letterdetail_userhead"));
			head.setImageUrl(item.getProfileUrl(), ImageLoadOptions.profileOptions);
			// A new listener on every bind holds the item of the row now shown.
			head.setOnClickListener(new PrivateLetterView$LetterAdapter$1(this, item));
			((TextView) convertView.findViewById(getViewId(context, "yx_private_letterdetail_sendtime")))
					.setText(TopicListView.formatTime(item.getTime()));
			LinearLayout bubble = (LinearLayout) convertView.findViewById(getViewId(context, "yx_private_letterdetail_chatcontent"));
			TextView content = (TextView) convertView.findViewById(getViewId(context, "yx_private_letterdetail_content"));
			WebImageView picture = (WebImageView) convertView.findViewById(getViewId(context, "yx_private_letterdetail_picture"));
			ImageView voiceIcon = (ImageView) convertView.findViewById(getViewId(context, "yx_voice_small_icon"));
			TextView voiceText = (TextView) convertView.findViewById(getViewId(context, "yx_private_letterdetail_voice_text"));
			// getLetterType is an int matched against the enum's ordinal, so the enum's order
			// decides which number means voice or picture.
			boolean voice = item.getLetterType() == LetterContentType.TYPE_VOICE.ordinal();
			// A picture letter with no URLs falls back to showing its text; getImageUrls must not
			// be null for a picture letter.
			boolean hasPicture = item.getLetterType() == LetterContentType.TYPE_PICTURE.ordinal()
					&& item.getImageUrls().length > 0;
			content.setVisibility(voice || hasPicture ? View.GONE : View.VISIBLE);
			content.setText(item.getLetterText());
			picture.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
			if (hasPicture) {
				picture.setImageUrl(item.getImageUrls()[0], ImageLoadOptions.defaultOptions);
				picture.setOnClickListener(new PrivateLetterView$LetterAdapter$2(this, item));
			}
			voiceIcon.setVisibility(voice ? View.VISIBLE : View.GONE);
			voiceText.setVisibility(voice ? View.VISIBLE : View.GONE);
			// The icon's drawable must be an AnimationDrawable, since it is cast without a check.
			AnimationDrawable animation = (AnimationDrawable) voiceIcon.getDrawable();
			if (voice) {
				// A 12-second clip reads 12".
				voiceText.setText(item.getVoiceDuration() + "\"");
				// Registered again on every bind, so after showLetters clears the map the drawn
				// rows fill it again.
				animations.put(String.valueOf(position), animation);
				if (playing && position == playingPosition) {
					animation.start();
				} else {
					animation.stop();
					animation.selectDrawable(0);
				}
				// The tag carries the position for the shared $3 handler, since one handler class
				// serves every bubble.
				bubble.setTag(Integer.valueOf(position));
				bubble.setOnClickListener(new PrivateLetterView$LetterAdapter$3(this));
			} else {
				// A recycled bubble that last held a voice letter loses its listener and stops
				// taking taps.
				bubble.setOnClickListener(null);
				bubble.setClickable(false);
			}
			return convertView;
		}
	}
}
