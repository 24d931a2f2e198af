/*
 * Builds the card where a user writes a topic. The user attaches a screenshot or picture, enters
 * text or records a voice clip, picks one of five tags, and publishes through ViewNavigator.
 * initView inflates the title and body, wires every listener and creates or adopts the TopicDraft
 * that all listeners write into, so it must run before any other method here. Publishing and tag
 * refreshes are sent as events tagged with this card's hashCode, and their outcomes return through
 * handleResult or handleError. Voice capture runs on a VoiceRecorder thread: a long press starts
 * it, lifting the finger stops it, and recordHandler learns when it has ended.
 */
package com.bridetra.unrayo.event2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.game.DKGameSDK;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.activity.FetchPicActivity;
import com.bridetra.unrayo.audio.VoicePlayer;
import com.bridetra.unrayo.audio.VoiceRecorder;
import com.bridetra.unrayo.data.model.LabelItem;
import com.bridetra.unrayo.event2.login.CropProfileRequest;
import com.bridetra.unrayo.event2.login.TopicDraft;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.response.LabelListResponse;
import com.bridetra.unrayo.response.TextLabelListResponse;
import com.bridetra.unrayo.response.TopicResponse;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.tools.BitmapSaver;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ConstantsHolder;
import com.bridetra.unrayo.util.ConstantsHolder.TopicContentType;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.TagPreferences;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This card is for writing a topic. titleView holds the title bars and bodyView the content.
 * Title bar one goes with the text and voice page, and title bar two with the tag page and
 * publishing.
 */
public class TopicEditView extends BaseCard implements OnClickListener {

	private Context context;
	private LayoutInflater layoutInflater;
	//< 输入框获取焦点或开始录音时保存内容区在窗口中的位置
	private int[] locationInWindow = new int[2];

	/** 提示录音时长和正在录音的Panel,只需要显示与隐藏即可 **/
	private RelativeLayout voicePanel;//< 包括提示录音时长和语音播放按钮
	private TextView voiceSecondsText;//< 提示录音时长和语音播放按钮
	private TextView voiceHintText;//< 提示按住说话
	private ImageView recordAnimView;//< 录音时的提示动画

	private AnimationDrawable recordAnimation;//< 录音时的动画
	/**
	 * True while the VoicePlayer is playing the take; playbackHandler sets it back to false when
	 * the player posts its message.
	 */
	private boolean playing;
	/**
	 * Length in seconds of the current take; only values from 1 to 60 are kept, and a rejected
	 * take resets it to 0.
	 */
	private int voiceSeconds;

	/** 声音播放器 **/
	private VoicePlayer player = null;

	/**
	 * Both are created inside initView, so their handleMessage bodies run on the thread that
	 * called initView.
	 */
	private Handler recordHandler,playbackHandler;
	private InputMethodManager inputMethodManager;
	private WebImageView screenshotView;//< 截图View
	private ProgressDialog progressDialog;
	/**
	 * Mirrors which input is shown: false for the text box, true for the record button; only the
	 * modeSwitch listener toggles it.
	 */
	private Boolean inVoiceMode;

	private Handler delayHandler;
	private RelativeLayout titleBarOne,titleBarTwo;
	private TextView titleLeftOne,titleLeftTwo,titleRightOne,titleRightTwo;
	/**
	 * Single draft shared by every listener; its content type, picture, voice and tag fields are
	 * what publishing sends.
	 */
	private TopicDraft draft;//草稿

	private Button cameraButton,albumButton,recordButton;

	View voiceTagPanel, textTagPanel;
	private View voiceContentPanel;
	private View textContentPanel;
	private View tagContentPanel;

	private EditText contentEdit;

	Logger logger = Logger.getLogger(TopicEditView.class.getName());
	private Drawable emptyDrawable;
	/** 声音录音器 **/
	private VoiceRecorder recorder = null;
	/**
	 * Set by the long press and cleared on ACTION_UP, so a short tap that never became a long
	 * press does nothing on lift.
	 */
	private boolean isRecording = false;
	private ArrayList<LabelItem> voiceTags = new ArrayList<LabelItem>();
	private ArrayList<LabelItem> textTags = new ArrayList<LabelItem>();

	/**
	 * Parallel arrays indexed 0..4; entry i is bound to the layout ids ending in i+1 (yx_btn1,
	 * yx_txt1, yx_check1 for i=0).
	 */
	private RelativeLayout[] voiceLayouts = new RelativeLayout[5];
	private RelativeLayout[] textLayouts = new RelativeLayout[5];
	private TextView[] voiceTexts = new TextView[5];
	private TextView[] textTexts = new TextView[5];
	private ImageView[] voiceChecks = new ImageView[5];
	private ImageView[] textChecks = new ImageView[5];
	/**
	 * Set by recordHandler once a recording ends; decides whether switching to voice mode shows
	 * the duration panel.
	 */
	private boolean hasVoice = false;
	/**
	 * A null data starts a fresh text draft; otherwise data must be a TopicDraft, and its fields
	 * are reused as they are.
	 */
	public void initView(Object data){
		this.page = ViewType.VT_TopicEditView;
		voiceSeconds = 0;
		layoutInflater = UnrayoConfig.activity.getLayoutInflater();

		titleView = layoutInflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_topic_edit_title"), null);
		bodyView = layoutInflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_topic_edit_content"), null);

		context = bodyView.getContext();

		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		//< 截图部分初始化
		screenshotView = (WebImageView) bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_screenshot"));
		voiceSecondsText = (TextView)bodyView.findViewById(ResourceUtil.getId(context, "yx_luyin"));
		voicePanel = (RelativeLayout) bodyView.findViewById(ResourceUtil.getId(context, "yx_luyin_layout"));
		voiceHintText = (TextView)bodyView.findViewById(ResourceUtil.getId(context, "yx_luyin_txt"));
		voicePanel.setVisibility(View.INVISIBLE);
		emptyDrawable = screenshotView.getDrawable();

		voiceContentPanel = bodyView.findViewById(ResourceUtil.getId(context, "yx_record_sy_content"));
		AppConfig.getItemBackground();
		hasVoice = false;
		recordAnimView = (ImageView)bodyView.findViewById(ResourceUtil.getId(context, "yx_record_sy"));
		// The layout must give this ImageView an AnimationDrawable, or the cast fails while the
		// card is being built.
		recordAnimation = (AnimationDrawable) recordAnimView.getDrawable();
		voiceContentPanel.setVisibility(View.INVISIBLE);
		//< 拍照按钮的点击监听
		cameraButton = (Button)bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_camera"));

		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
				// Mode 0 opens the camera and mode 1 (album button) opens the picture picker; the
				// hashCode passed along is the same id this card gives ViewNavigator.
				intent.putExtra("intent_key_fetch_pic_mode", 0);
				intent.putExtra("intent_key_view_type", ViewType.VT_TopicEditView);

				intent.putExtra("intent_key_viewid",TopicEditView.this.hashCode());
				UnrayoConfig.activity.startActivity(intent);
			}
		});
		//< 相册按钮的点击监听
		albumButton = (Button)bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_album"));
		albumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UnrayoConfig.activity, FetchPicActivity.class);
				intent.putExtra("intent_key_fetch_pic_mode", 1);
				intent.putExtra("intent_key_view_type", ViewType.VT_TopicEditView);
				intent.putExtra("intent_key_viewid",TopicEditView.this.hashCode());
				UnrayoConfig.activity.startActivity(intent);
			}
		});

		contentEdit = (EditText)bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_edit"));
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					bodyView.getLocationInWindow(locationInWindow);
					inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);

				}else{
					inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				}
			}
		});
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){//< 完成键点击
					// With the done key on a blank or whitespace-only entry, the user is warned
					// and the box is cleared; returning false leaves the key's default handling in
					// place.
					if(v.getText()==null||"".equals(v.getText().toString().trim())){
						ToastUtil.showToast("yx_no_text");
						v.setText("");
					}
				}
				return false;
			}
		});

		// Runs when the recorder thread posts its message: it hides the recording animation,
		// whichever way the take ended.
		recordHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				voiceContentPanel.setVisibility(View.INVISIBLE);
				recordAnimation.stop();
				// only a kept take counts: a rejected one has cleared the draft's voice path
				hasVoice = draft.getVoicePath() != null;
			}
		};

		titleLeftOne = (TextView)titleView.findViewById(getViewId(context,"yx_topicedit_title_left1"));

		titleLeftTwo = (TextView)titleView.findViewById(getViewId(context,"yx_topicedit_title_left2"));
		titleRightOne = (TextView)titleView.findViewById(getViewId(context,"yx_topicedit_title_right1"));
		titleRightTwo = (TextView)titleView.findViewById(getViewId(context,"yx_topicedit_title_right2"));

		titleBarOne = (RelativeLayout)titleView.findViewById(getViewId(context,"yx_topic_title1"));
		titleBarTwo = (RelativeLayout)titleView.findViewById(getViewId(context,"yx_topic_title2"));

		textContentPanel = bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_content1"));
		tagContentPanel = bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_content2"));



		titleLeftOne.setOnClickListener(this);
		titleLeftTwo.setOnClickListener(this);
		titleRightOne.setOnClickListener(this);
		titleRightTwo.setOnClickListener(this);
		textContentPanel.setVisibility(View.VISIBLE);
		tagContentPanel.setVisibility(View.INVISIBLE);

		titleBarOne.setVisibility(View.VISIBLE);
		titleBarTwo.setVisibility(View.INVISIBLE);



		// A new draft defaults to text, matching the text box that is visible when the card opens.
		if(data==null){
			draft = new TopicDraft();
			draft.setContentType(TopicContentType.TYPE_TEXT);
		}else{
			draft = (TopicDraft)data;
		}
		recordButton = (Button)bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_record"));

		// Long press switches the draft to voice, shows the animation and starts a recorder thread
		// that writes to the fixed VOICE_PATH, so each new take replaces the last one on disk.
		recordButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isRecording = true;
				bodyView.getLocationInWindow(locationInWindow);
				contentEdit.setVisibility(View.INVISIBLE);
				draft.setContentType(TopicContentType.TYPE_VOICE);
				voiceContentPanel.setVisibility(View.VISIBLE);
				recordAnimation.start();
				recorder = new VoiceRecorder(ConstantsHolder.VOICE_PATH,recordHandler);
				new Thread(recorder).start();
				recorder.setRecording(true);
				return true;
			}
		});
		voiceHintText.setVisibility(View.VISIBLE);
		playbackHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				playing = false;
				voiceSecondsText.setVisibility(View.VISIBLE);
			}
		};

		// Only ACTION_UP does anything; returning false lets the button keep its own touch
		// handling, which the long press depends on.
		class VoiceTouchListener implements android.view.View.OnTouchListener{
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						if(isRecording){
							recordAnimation.stop();
							voiceContentPanel.setVisibility(View.INVISIBLE);
							isRecording = false;
							recorder.setRecording(false);
							voiceSeconds = recorder.getSeconds();
							// A take must last 1 to 60 seconds: 0 is rejected as too short and 61
							// as too long, and both clear the draft's voice path.
							if(voiceSeconds>0&&voiceSeconds<=60){
								recordButton.setText("按住重新录音");
								draft.setVoiceSeconds(voiceSeconds);
								draft.setVoicePath(ConstantsHolder.VOICE_PATH);
								voicePanel.setVisibility(View.VISIBLE);
								voiceSecondsText.setText(voiceSeconds+"\"");
								// The player is made once and reused, because every take is saved
								// to the same path; tapping the duration text while playing stops
								// playback instead.
								voiceSecondsText.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(playing){//< 已经在播放了，此时停止播放即可。
											if(player != null){
												player.stop();
											}
											playing = false;
										}else if(voiceSeconds>0 && voiceSeconds <= 60){
											if(player == null){
												player = new VoicePlayer(ConstantsHolder.VOICE_PATH);
												player.setHandler(playbackHandler);
											}
											player.play();
											playing = true;
										}
									}
								});
							}else{
								if(voiceSeconds>60){//< 录音太长.
									draft.setVoicePath(null);
									ToastUtil.showToast("yx_voice_too_long");
									voiceSeconds = 0;
								}else{//< 录音太短
									draft.setVoicePath(null);
									ToastUtil.showToast("yx_voice_too_short");
									voiceSeconds = 0;
								}
							}
							break;
						}
				}
				return false;
			}
		}
		recordButton.setOnTouchListener(new VoiceTouchListener());
		// The card opens in text mode; the switch flips between the text box and the record
		// button.
		inVoiceMode = false;
		modeSwitch = (ImageView) bodyView.findViewById(ResourceUtil.getId(context, "yx_topicedit_in"));
		modeSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(inVoiceMode==false){
					inVoiceMode = true;
					contentEdit.setVisibility(View.INVISIBLE);
					recordButton.setVisibility(View.VISIBLE);
					draft.setContentType(TopicContentType.TYPE_VOICE);
					modeSwitch.setImageResource(ResourceUtil.getDrawableId(context,"yx_btg_text_selector"));
					// The duration panel comes back only if a kept take exists, so switching modes
					// does not show a stale or empty duration.
					if(hasVoice){
						voicePanel.setVisibility(View.VISIBLE);
					}else{
						voicePanel.setVisibility(View.INVISIBLE);
					}
					// Each mode shows its own tag panel, and the draft's content type decides
					// which tag publishing checks.
					textTagPanel.setVisibility(View.INVISIBLE);
					voiceTagPanel.setVisibility(View.VISIBLE);
				}else{
					inVoiceMode = false;
					contentEdit.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.INVISIBLE);
					draft.setContentType(TopicContentType.TYPE_TEXT);
					voicePanel.setVisibility(View.INVISIBLE);
					modeSwitch.setImageResource(ResourceUtil.getDrawableId(context,"yx_btg_voice_selector"));
					textTagPanel.setVisibility(View.VISIBLE);
					voiceTagPanel.setVisibility(View.INVISIBLE);
				}

			}
		});


		UnrayoConfig.started = true;

		// Asks for the screen to be saved, then tries to load the screenshot one second later;
		// showPicture acts only if the file exists by then, otherwise no picture is attached and
		// the draft keeps no image path.
		ViewNavigator.getInstance().forwardEvent(EventType.ET_SaveScreenShot, null);
		delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				showPicture(ConstantsHolder.SCREENSHOT_PATH);
			}
		}, 1000);
		// The dialog cannot be cancelled, so only handleResult or handleError closes it after a
		// publish request.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在发送中。。。。");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		// These run last, but they still assign textTagPanel and voiceTagPanel before any click
		// can reach the mode switch that uses them.
		setupVoiceTags();
		setupTextTags();

	}

	/**
	 * Works like a single-choice toggle: selecting tag 4 while tag 2 is selected clears all five
	 * marks, then marks 4 and stores its id and name; tapping 4 again clears it from the draft.
	 * Taps that AppConfig counts as too fast are ignored.
	 */
	private void selectTextTag(LabelItem item, int index) {
		if(!AppConfig.isFastClick()){
			if(!textLayouts[index].isSelected()){
				for(int i=0;i<textLayouts.length;i++){
					textChecks[i].setVisibility(View.INVISIBLE);
					textLayouts[i].setSelected(false);
				}
				textLayouts[index].setSelected(true);
				textChecks[index].setVisibility(View.VISIBLE);
				if(item != null){
					draft.setTextTagId(item.getId());
					draft.setTextTagName(item.getName());
				}
			}else{
				textLayouts[index].setSelected(false);
				textChecks[index].setVisibility(View.INVISIBLE);
				if(item != null){
					draft.setTextTagId(null);
					draft.setTextTagName(null);
				}
			}
		}
	}

	/**
	 * Same single-choice toggle as selectTextTag, but it writes the voice tag fields of the draft.
	 */
	private void selectVoiceTag(LabelItem item, int index) {
		if(!AppConfig.isFastClick()){
			if(!voiceLayouts[index].isSelected()){
				for(int i=0;i<voiceLayouts.length;i++){
					voiceChecks[i].setVisibility(View.INVISIBLE);
					voiceLayouts[i].setSelected(false);
				}
				voiceLayouts[index].setSelected(true);
				voiceChecks[index].setVisibility(View.VISIBLE);
				if(item != null){
					draft.setVoiceTagId(item.getId());
					draft.setVoiceTagName(item.getName());
				}
			}else{
				voiceLayouts[index].setSelected(false);
				voiceChecks[index].setVisibility(View.INVISIBLE);
				if(item != null){
					draft.setVoiceTagId(null);
					draft.setVoiceTagName(null);
				}
			}
		}
	}

	private ImageView modeSwitch;
	@Override
	public void onClick(View v) {
		if(!AppConfig.isFastClick()){

			inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			if(v==titleLeftOne){
				ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null,hashCode());
			}else if(v==titleLeftTwo){
				textContentPanel.setVisibility(View.VISIBLE);
				tagContentPanel.setVisibility(View.INVISIBLE);
				titleBarOne.setVisibility(View.VISIBLE);
				titleBarTwo.setVisibility(View.INVISIBLE);
			}else if(v==titleRightOne){
				tagContentPanel.setVisibility(View.VISIBLE);
				textContentPanel.setVisibility(View.INVISIBLE);
				titleBarTwo.setVisibility(View.VISIBLE);
				titleBarOne.setVisibility(View.INVISIBLE);
				tagContentPanel.requestFocus();
			}else if(v==titleRightTwo){
				//< 发送话题之前的检查

				//< 判断是否有网络连接
				if(!NetworkTypeProvider.isNetworkAvailable(context)){
					ToastUtil.showToast("yx_net_error");
				}else{

					//< 检查是否有截图或者图片
					if(draft.getImagePath()!=null&&draft.getImagePath().length()>0){
						File file = new File(draft.getImagePath());
						//< 图片文件太大
						if(file.length() > 5242880L){
							ToastUtil.showToast("yx_upload_file_too_large");
						}else if(0 == file.length()){//< 图片损坏
							ToastUtil.showToast("yx_picture_error");
						}else{
							switch(draft.getContentType()){
								case TYPE_TEXT:
									String text = contentEdit.getText().toString();
									//< 有内容，防止发送纯空格
									if(!"".equals(text.trim())){
										// The 200-character limit counts the untrimmed text, so
										// leading or trailing spaces count toward it; break leaves
										// the switch without publishing.
										if(text.length() > 200){
											ToastUtil.showToast(context, "内容不能超过200字");
											break;
										}
									}
									if(!"".equals(contentEdit.getText().toString().trim())){
										draft.setTextContent(contentEdit.getText().toString());
										ViewNavigator.getInstance().handleEvent(page, EventType.ET_TopicEditView_PublishTopic, draft, hashCode());
										progressDialog.show();
									}else{
										ToastUtil.showToast("yx_no_text");
										contentEdit.setText("");
									}
									break;
								case TYPE_VOICE:
									// A voice topic needs both a voice tag and a recorded take;
									// the tag is checked first, so a draft with neither shows only
									// the tag prompt.
									if(draft.getVoiceTag()!= null&&draft.getVoiceTag().length()>0){
										if(draft.getVoicePath()==null||draft.getVoicePath().equals("")){
											ToastUtil.showToast("yx_no_voice");
										}else{
											ViewNavigator.getInstance().handleEvent(page, EventType.ET_TopicEditView_PublishTopic, draft, hashCode());
											progressDialog.show();
										}
									}else{
										ToastUtil.showToast("yx_input_tag");
									}
									break;
							}
						}
					}else{
						ToastUtil.showToast("yx_no_image");
					}
				}


			}
		}

	}


	@Override
	public void handleError(EventType eventType, int errorCode) {
		super.handleError(eventType, errorCode);
		switch (eventType) {
			case ET_TopicEditView_PublishTopic:
				// Error 3002 is reported as a sensitive word and any other publish error as a
				// network error, unless BaseCard.handleError has shown that already (901, 504,
				// 1000). Both branches dismiss the non-cancellable progress dialog.
				if (errorCode == 3002) {
					progressDialog.dismiss();
					ToastUtil.showToast("yx_sensitive_word");
				} else {
					progressDialog.dismiss();
					if (errorCode != 901 && errorCode != 504 && errorCode != 1000) {
						ToastUtil.showToast("yx_net_error");
					}
				}
				break;
			default:
				// For other events BaseCard.handleError has shown the network error.
				break;
		}
	}

	/**
	 * 显示指定路径下的图片，解码时按照截图控件的尺寸缩放
	 * @param path
	 */
	public void showPicture(String path){
		File file = new File(path);
		if(file.exists()){
			// The path is stored before decoding, so the publish checks see the picture even if
			// decoding returns no bitmap.
			draft.setImagePath(path);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			//< 只读取图片边距
			BitmapFactory.decodeFile(path, opt);
			//< 计算图片缩放比例
			opt.inSampleSize = BitmapSaver.calculateInSampleSize(opt, screenshotView.getWidth(), screenshotView.getHeight());
			opt.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(path, opt);

			screenshotView.setImageBitmap(bitmap);
			albumButton.setText("更换图片");
			cameraButton.setText("重新拍摄");
		}
	}

	/**
	 * Voice tags come from the labels saved by SessionManager; if none are saved, five
	 * placeholders named "0" to "4" fill the panel. The panel starts hidden because the card opens
	 * in text mode.
	 */
	public void setupVoiceTags(){
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

		voiceTagPanel = bodyView.findViewById(ResourceUtil.getId(context, "yx_tag_voice"));
		voiceTagPanel.setVisibility(View.INVISIBLE);
		TextView voiceTagChange = (TextView)voiceTagPanel.findViewById(ResourceUtil.getId(context, "yx_tag_change"));
		Button voiceTagCancel = (Button)voiceTagPanel.findViewById(ResourceUtil.getId(context, "yx_tag_cancel"));
		voiceTags = (ArrayList<LabelItem>) SessionManager.getInstance(UnrayoConfig.activity).loadLabels();
		if(voiceTags==null||voiceTags.size()==0){
			voiceTags = new ArrayList<LabelItem>();
			for(int i = 0;i<5;i++){
				LabelItem item = new LabelItem();
				item.setId(i+"");
				item.setName(i+"");
				voiceTags.add(item);
			}
		}
		voiceLayouts = new RelativeLayout[5];
		for(int i=0;i<voiceTags.size();i++){
			final LabelItem item = voiceTags.get(i);
			final int index = i;
			voiceLayouts[i] = (RelativeLayout)voiceTagPanel.findViewById(ResourceUtil.getId(context, "yx_btn"+(i+1)));
			voiceTexts[i] = (TextView)voiceTagPanel.findViewById(ResourceUtil.getId(context, "yx_txt"+(i+1)));
			voiceChecks[i] = (ImageView)voiceTagPanel.findViewById(ResourceUtil.getId(context, "yx_check"+(i+1)));
			voiceTexts[i].setText(trimSpaces(item.getName().trim()));
			voiceChecks[i].setVisibility(View.INVISIBLE);
			voiceLayouts[i].setBackgroundDrawable(AppConfig.getItemBackground());
			voiceLayouts[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectVoiceTag(item, index);
				}
			});
		}
		// Fetching new voice tags needs a network; the reply arrives in handleResult as a
		// LabelListResponse.
		voiceTagChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppConfig.isFastClick()){
					if(!NetworkTypeProvider.isNetworkAvailable(context)){
						ToastUtil.showToast("yx_net_error");
					}else{
						ViewNavigator.getInstance().handleEvent(page, EventType.ET_Topic_Get_Tag, null, TopicEditView.this.hashCode());
					}
				}
			}
		});
		// Cancel only shows a toast and resets voiceSeconds; the current tag selection is left as
		// it is.
		voiceTagCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showToast("yx_no_tag");
				voiceSeconds = 0;
			}
		});
	}
	/**
	 * Text tags are read from a saved comma-separated string of alternating ids and names, with
	 * placeholders if it is empty.
	 */
	public void setupTextTags(){
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

		textTagPanel = bodyView.findViewById(ResourceUtil.getId(context, "yx_tag_txt"));
		textTagPanel.setVisibility(View.VISIBLE);
		TextView textTagChange = (TextView)textTagPanel.findViewById(ResourceUtil.getId(context, "yx_tag_change"));
		Button textTagCancel = (Button)textTagPanel.findViewById(ResourceUtil.getId(context, "yx_tag_cancel"));
		//数据格式(ID,NAME,...)
		String savedTags=TagPreferences.loadTextTags(UnrayoConfig.activity);
		if(!savedTags.equals("")){

			// The loop advances i twice per pass, taking an id and a name each time:
			// "7,Food,9,Games" gives (7, Food) at i=1 and (9, Games) at i=3.
			String[] idsAndNames=savedTags.split(",");
			for(int i=0;i<idsAndNames.length;i++){
				i++;
				LabelItem item = new LabelItem();
				item.setId(idsAndNames[i-1]);
				item.setName(idsAndNames[i]);
				textTags.add(item);
			}
		}

		if(textTags==null||textTags.size()==0){
			textTags = new ArrayList<LabelItem>();
			for(int i = 0;i<5;i++){
				LabelItem item = new LabelItem();
				item.setId(i+"");
				item.setName(i+"");
				textTags.add(item);
			}
		}
		for(int i=0;i<textTags.size();i++){
			final LabelItem item = textTags.get(i);
			final int index = i;
			textLayouts[i] = (RelativeLayout)textTagPanel.findViewById(ResourceUtil.getId(context, "yx_btn"+(i+1)));
			textTexts[i] = (TextView)textTagPanel.findViewById(ResourceUtil.getId(context, "yx_txt"+(i+1)));
			textChecks[i] = (ImageView)textTagPanel.findViewById(ResourceUtil.getId(context, "yx_check"+(i+1)));
			textTexts[i].setText(trimSpaces(item.getName().trim()));
			textChecks[i].setVisibility(View.INVISIBLE);
			textLayouts[i].setBackgroundDrawable(AppConfig.getItemBackground());
			textLayouts[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTextTag(item, index);
				}
			});
		}
		// Unlike the voice panel, this request is sent without a network check; the reply arrives
		// as a TextLabelListResponse.
		textTagChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppConfig.isFastClick()){
					ViewNavigator.getInstance().handleEvent(page, EventType.ET_Topic_Get_Text_Tag, null, TopicEditView.this.hashCode());
				}
			}
		});
		textTagCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}


	/**
	 * 除去输入字符串中的所有空白字符
	 *
	 * @param inputStr
	 * @return
	 */
	public String trimSpaces(String inputStr) {
		String dest = "";
		if (inputStr != null) {
			Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = pattern.matcher(inputStr);
			dest = matcher.replaceAll("");
		}
		return dest;
	}

	@Override
	public void handleResult(EventType eventType, Object data) {
		if(data instanceof TopicResponse){
			// On success, the listener is notified and the dialog closed before returning to the
			// previous view.
			EventRegistry.notifyBoolean(true);
			progressDialog.dismiss();
			ToastUtil.showToast("yx_publish_success");
			ViewNavigator.getInstance().handleEvent(this.page, EventType.ET_BackToLastView, null,hashCode());
			// 数据统计
			DKGameSDK.onEvent(UnrayoConfig.activity,"topic_publish","发布话题","09e10197ad");
		}else if(data instanceof CropProfileRequest){
			CropProfileRequest request = (CropProfileRequest)data;
			// A picture path that is null, or a file of zero bytes, is reported as a bad picture
			// and leaves the current picture in place.
			if(request.getPicturePath()==null){
				ToastUtil.showToast("yx_picture_error");
			}else{
				File file = new File(request.getPicturePath());
				if(file.length()==0){
					ToastUtil.showToast("yx_picture_error");
				}else{
					showPicture(request.getPicturePath());
				}
			}
		}else if(data instanceof LabelListResponse){
			LabelListResponse response = (LabelListResponse)data;
			voiceTags = response.getLabels();
			// Only a list of exactly five voice tags is accepted, which matches the five slots. It
			// is saved, any selection is dropped from the view and the draft, and each slot is
			// rebound to its new item.
			if(voiceTags!=null&&voiceTags.size()==5){

				SessionManager.getInstance(UnrayoConfig.activity).saveLabels(voiceTags);
				for(int i=0;i<voiceLayouts.length;i++){
					voiceChecks[i].setVisibility(View.INVISIBLE);
				}
				draft.setVoiceTagId(null);
				draft.setVoiceTagName(null);
				for(int i=0;i<voiceTags.size();i++){
					final LabelItem item = voiceTags.get(i);
					final int index = i;
					voiceTexts[i].setText(trimSpaces(item.getName().trim()));
					voiceLayouts[i].setBackgroundDrawable(AppConfig.getItemBackground());
					voiceLayouts[i].setSelected(false);
					voiceLayouts[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectVoiceTag(item, index);
						}
					});
				}
			}
		}else if(data instanceof TextLabelListResponse){
			TextLabelListResponse response = (TextLabelListResponse)data;
			textTags = response.getLabels();
			// Only a list of exactly five text tags is accepted. Its names are shown as received,
			// without the whitespace removal the voice tags get.
			if(textTags!=null&&textTags.size()==5){
				StringBuilder tagsToSave=new StringBuilder();
				for(int i=0;i<textLayouts.length;i++){
					textChecks[i].setVisibility(View.INVISIBLE);
				}
				draft.setTextTagId(null);
				draft.setTextTagName(null);
				for(int i=0;i<textTags.size();i++){
					final LabelItem item = textTags.get(i);
					final int index = i;
					textTexts[i].setText(item.getName());
					textLayouts[i].setBackgroundDrawable(AppConfig.getItemBackground());
					textLayouts[i].setSelected(false);
					// Each tag adds "id,name,", and the last comma is removed afterwards, so two
					// tags are saved as "7,Food,9,Games", the format setupTextTags parses.
					tagsToSave.append(item.getId()+","+item.getName()+",");
					textLayouts[i].setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectTextTag(item, index);
						}
					});
				}
				tagsToSave.deleteCharAt(tagsToSave.length()-1);
				TagPreferences.saveTextTags(UnrayoConfig.activity,tagsToSave.toString());
			}
		}
	}

	@Override
	public void bindData(Object data) {
	}

	@Override
	public void onRemoved() {
		File file = new File(ConstantsHolder.SCREENSHOT_PATH);
		if (file.exists())
			file.delete();
	}

}
