/*
 * Holds one handler object for each view's logic and routes events between the view layer and
 * those handlers, through a single shared controller obtained from getInstance. Outbound calls
 * (forwardViewCommand, forwardEventWithArg, forwardEventWithInts) go straight to ViewNavigator.
 * Inbound events reach a handler through dispatchToView, which picks it by ViewType. handleEvent
 * covers the two events bound to no view: unread-message queries and screenshots. startWhenReady
 * and runLogic start the logic runner only after a network check that reads UnrayoConfig.activity,
 * so that activity must be set before either is called.
 */
package com.bridetra.unrayo.event;

import android.util.DisplayMetrics;

import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.event2.EventType;
import com.bridetra.unrayo.event2.ViewNavigator;
import com.bridetra.unrayo.event2.ViewType;
import com.bridetra.unrayo.logicinterface.TopicListViewHandler;
import com.bridetra.unrayo.logicinterface.GetLuckViewHandler;
import com.bridetra.unrayo.logicinterface.InviteContactViewHandler;
import com.bridetra.unrayo.logicinterface.PostTiebaViewHandler;
import com.bridetra.unrayo.logicinterface.LogicRunnerHandler;
import com.bridetra.unrayo.logicinterface.LoginViewHandler;
import com.bridetra.unrayo.logicinterface.MainViewHandler;
import com.bridetra.unrayo.logicinterface.MoreGameViewHandler;
import com.bridetra.unrayo.logicinterface.MsgCenterViewHandler;
import com.bridetra.unrayo.logicinterface.MyFriendsViewHandler;
import com.bridetra.unrayo.logicinterface.MyJoinedTopicListViewHandler;
import com.bridetra.unrayo.logicinterface.MySpaceViewHandler;
import com.bridetra.unrayo.logicinterface.MyTopicListViewHandler;
import com.bridetra.unrayo.logicinterface.NotifyDetailViewHandler;
import com.bridetra.unrayo.logicinterface.OtherSpaceViewHandler;
import com.bridetra.unrayo.logicinterface.PrivateDetailViewHandler;
import com.bridetra.unrayo.logicinterface.RankingsViewHandler;
import com.bridetra.unrayo.logicinterface.ScreenSaverInterface;
import com.bridetra.unrayo.logicinterface.ShortMessageViewHandler;
import com.bridetra.unrayo.logicinterface.TaTopicListViewHandler;
import com.bridetra.unrayo.logicinterface.TiebaDetailViewHandler;
import com.bridetra.unrayo.logicinterface.TiebaVcodeViewHandler;
import com.bridetra.unrayo.logicinterface.TiebaMainViewHandler;
import com.bridetra.unrayo.logicinterface.TiebaMessageViewHandler;
import com.bridetra.unrayo.logicinterface.TopicDetailViewHandler;
import com.bridetra.unrayo.logicinterface.TopicEditViewHandler;
import com.bridetra.unrayo.net.NetworkTypeProvider;
import com.bridetra.unrayo.tools.BitmapSaver;
import com.bridetra.unrayo.tools.JniTools;
import com.bridetra.unrayo.tools.Logger;

public final class LogicController {

	/**
	 * Created lazily by getInstance and null until its first call.
	 */
	private static LogicController instance = null;

	private Logger logger = Logger.getLogger(LogicController.class.getName());

	/**
	 * Every handler is built in a field initializer, so the first getInstance call constructs all
	 * of them at once. Each then lives as long as the controller and is shared by all callers.
	 */
	private MainViewHandler mainView = new MainViewImpl(); // 主界面

	private TopicListViewHandler topicListView = new TopicListViewImpl(); // 话题列表界面

	private RankingsViewHandler rankingsView = new RankingsViewImpl(); // 排行榜界面

	private TopicDetailViewHandler topicDetailView = new TopicDetailViewImpl(); // 话题详细界面

	private TopicEditViewHandler topicEditView = new TopicPublisher(); // 话题发布界面

	/**
	 * Driven only by startWhenReady and runLogic below, and both skip it when the network check
	 * fails.
	 */
	private LogicRunnerHandler logicRunner = new LogicRunnerImpl();

	private MySpaceViewHandler mySpaceView = new ProfileRequestHandler(); // 我的空间界面

	private OtherSpaceViewHandler otherSpaceView = new FriendRequestHandler(); // 他人空间界面

	private MyFriendsViewHandler myFriendsView = new MyFriendsViewImpl(); // 我的好友

	private GetLuckViewHandler getLuckView = new GetLuckViewImpl(); // 强运界面

	private InviteContactViewHandler inviteContactView = new InviteContactManager(); // 邀请通讯录好友

	private MyJoinedTopicListViewHandler myJoinedTopicListView = new MyJoinedTopicListViewImpl(); // 我参与的话题列表

	private TaTopicListViewHandler taTopicListView = new TaTopicListViewImpl(); // 他人的话题列表

	private ShortMessageViewHandler shortMessageView = new MsgListHandler(); // 私信列表

	private NotifyDetailViewHandler notifyDetailView = new NotifyDetailViewImpl(); // 通知详细

	private MoreGameViewHandler moreGameView = new MoreGameViewImpl(); // 更多游戏

	private PrivateDetailViewHandler privateDetailView = new PrivateMessageManager(); // 私信详细

	private MsgCenterViewHandler msgCenterView = new MsgCenterViewImpl(); // 消息中心

	private MyTopicListViewHandler myTopicListView = new TopicRequestHandler(); // 我的话题

	private TiebaMainViewHandler tiebaMainView = new TiebaMainViewImpl();

	private LoginViewHandler loginView = new LoginViewImpl();
	
	private PostTiebaViewHandler postTiebaView = new PostTiebaViewImpl();
	
	private TiebaDetailViewHandler tiebaDetailView = new TiebaDetailViewImpl();
	
	private TiebaVcodeViewHandler tiebaVcodeView = new TiebaVcodeViewImpl();
	
	private TiebaMessageViewHandler tiebaMessageView = new TiebaMessageViewImpl();

	/**
	 * Private, so getInstance is the only way to obtain the controller and its handlers.
	 */
	private LogicController() {
	}

	/**
	 * When non-null, captureScreen delegates to it and bypasses the native capture path entirely,
	 * including the UnrayoConfig.started check.
	 */
	private ScreenSaverInterface screenSaver; // 截屏接口，设置后优先使用

	/**
	 * Passing null restores the native fallback in captureScreen.
	 */
	public void setScreenSaver(ScreenSaverInterface screenSaver) {
		this.screenSaver = screenSaver;
	}
	
	public TiebaVcodeViewHandler getTiebaVcodeView() {
		return tiebaVcodeView;
	}

	public TiebaDetailViewHandler getTiebaDetailView() {
		return tiebaDetailView;
	}

	public PostTiebaViewHandler getPostTiebaView() {
		return postTiebaView;
	}

	public MyTopicListViewHandler getMyTopicListView() {
		return myTopicListView;
	}

	public InviteContactViewHandler getInviteContactView() {
		return inviteContactView;
	}

	public MoreGameViewHandler getMoreGameView() {
		return moreGameView;
	}

	public TaTopicListViewHandler getTaTopicListView() {
		return taTopicListView;
	}

	public MyJoinedTopicListViewHandler getMyJoinedTopicListView() {
		return myJoinedTopicListView;
	}

	public GetLuckViewHandler getGetLuckView() {
		return getLuckView;
	}

	public MyFriendsViewHandler getMyFriendsView() {
		return myFriendsView;
	}

	public OtherSpaceViewHandler getOtherSpaceView() {
		return otherSpaceView;
	}

	public MySpaceViewHandler getMySpaceView() {
		return mySpaceView;
	}

	public TopicDetailViewHandler getTopicDetailView() {
		return topicDetailView;
	}

	public TopicEditViewHandler getTopicEditView() {
		return topicEditView;
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot both see null and build two
	 * controllers with separate handler sets. The price is taking the lock on every call, even
	 * after creation.
	 */
	public static synchronized LogicController getInstance() {
		if (instance == null) {
			instance = new LogicController();
		}
		return instance;
	}

	public ShortMessageViewHandler getShortMessageView() {
		return shortMessageView;
	}

	public NotifyDetailViewHandler getNotifyDetailView() {
		return notifyDetailView;
	}

	public PrivateDetailViewHandler getPrivateDetailView() {
		return privateDetailView;
	}

	public LoginViewHandler getLoginView() {
		return loginView;
	}

	/**
	 * Asks ViewNavigator to show a view. param is passed through untouched, so its expected type
	 * depends on viewType.
	 */
	public void forwardViewCommand(ViewType viewType, Object param) {
		ViewNavigator.getInstance().showView(viewType, param);
	}

	/**
	 * Sends an event with an arbitrary payload to ViewNavigator. callerHash is forwarded unchanged
	 * alongside it.
	 */
	public void forwardEventWithArg(EventType eventType, Object param, int callerHash) {
		ViewNavigator.getInstance().dispatchEvent(eventType, param, callerHash);
	}

	/**
	 * Variant of forwardEventWithArg that carries an int error code instead of an object and goes
	 * through dispatchError.
	 */
	public void forwardEventWithInts(EventType eventType, int errorCode, int callerHash) {
		ViewNavigator.getInstance().dispatchError(eventType, errorCode, callerHash);
	}

	/**
	 * Hands eventType, param and callerHash unchanged to the handler that owns viewType.
	 */
	public void dispatchToView(ViewType viewType, EventType eventType,
			Object param, int callerHash) {
		switch (viewType) {
		case VT_MainView:
			mainView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TopicListView:
			topicListView.handleEvent(eventType, param, callerHash);
			break;
		case VT_RankingsListView:
			rankingsView.handleEvent(eventType, param, callerHash);
			break;
		case VT_MySpace:
			mySpaceView.handleEvent(eventType, param, callerHash);
			break;
		// Reuses mySpaceView. The view type itself is not passed on, so this call gives the
		// handler no way to tell VT_MySpaceSingle from VT_MySpace.
		case VT_MySpaceSingle:
			mySpaceView.handleEvent(eventType, param, callerHash);
			break;
		case VT_OtherSpace:
			otherSpaceView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TopicDetailView:
			topicDetailView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TopicEditView:
			topicEditView.handleEvent(eventType, param, callerHash);
			break;
		case VT_MyFriends:
			myFriendsView.handleEvent(eventType, param, callerHash);
			break;
		case VT_GetLuck:
			getLuckView.handleEvent(eventType, param, callerHash);
			break;
		case VT_InviteContact:
			inviteContactView.handleEvent(eventType, param, callerHash);
			break;
		case VT_MyJoinedTopicList:
			myJoinedTopicListView.handleEvent(eventType, param, callerHash);
			break;
		case VT_MsgCenter:
			msgCenterView.handleEvent(eventType, param, callerHash);
			break;
		case VT_ShortMessage:
			shortMessageView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TaTopicList:
			taTopicListView.handleEvent(eventType, param, callerHash);
			break;
		case VT_MyTopicList:
			myTopicListView.handleEvent(eventType, param, callerHash);
			break;
		case VT_NotifyDetail:
			notifyDetailView.handleEvent(eventType, param, callerHash);
			break;
		case VT_MoreGame:
			moreGameView.handleEvent(eventType, param, callerHash);
			break;
		case VT_PrivateDetail:
			privateDetailView.handleEvent(eventType, param, callerHash);
			break;
		case VT_LoginView:
			loginView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TiebaMainView:
			tiebaMainView.handleEvent(eventType, param, callerHash);
			break;
		case VT_PostTiebaView:
			postTiebaView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TiebaDetailView:
			tiebaDetailView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TiebaVcodeView:
			tiebaVcodeView.handleEvent(eventType, param, callerHash);
			break;
		case VT_TiebaMessageView:
			tiebaMessageView.handleEvent(eventType, param, callerHash);
			break;
		// Any ViewType without a case above is dropped silently, with no log. A view type needs
		// its own case here before its handler receives events.
		default:
			break;
		}
	}

	/**
	 * Handles events that belong to no particular view. Every event type other than the two below
	 * is ignored.
	 */
	public void handleEvent(EventType eventType, Object param) {
		switch (eventType) {
		case ET_GetNoReadMessage:
			// callerHash is fixed at 0 because this path has no caller hash to pass on.
			msgCenterView.handleEvent(eventType, param, 0);
			break;
		case ET_SaveScreenShot:
			// Runs the capture synchronously on the calling thread.
			captureScreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the logic runner only when the network is available and both screen dimensions are at
	 * least 320 pixels. If a check fails, nothing starts and this method makes no retry. When
	 * offline a line is logged; when the screen is too small, for example 240x320, it returns
	 * without logging.
	 */
	public void startWhenReady() {
		if(!NetworkTypeProvider.isNetworkAvailable(UnrayoConfig.activity)) {
			logger.info("HAM, Seems like some things wrong with net");
		} else {
			final DisplayMetrics metrics = UnrayoConfig.activity.getResources().getDisplayMetrics();
			// Both width and height must reach 320, so orientation does not matter: 320x480 and
			// 480x320 both pass, while 240x400 fails on width.
			if (metrics.heightPixels >= 320 && metrics.widthPixels >= 320) {
				logger.info("Bingo, Start Unrayo Logic");
				logicRunner.start();
			}
		}
	}

	/**
	 * Prefers the externally supplied screenSaver. Otherwise it captures through JniTools, but
	 * only while UnrayoConfig.started is true.
	 */
	public void captureScreen() {
		if (screenSaver != null) {
			screenSaver.saveScreen();
		} else {
			// UnrayoConfig.started acts as a one-shot flag. It is cleared after a capture, so a
			// repeated ET_SaveScreenShot does nothing until something sets the flag to true again.
			if (UnrayoConfig.started) {
				JniTools jni = new JniTools();
				final DisplayMetrics metrics = UnrayoConfig.activity
						.getResources().getDisplayMetrics();
				// The native capture is sized to the current display in pixels, and the returned
				// buffer goes directly to BitmapSaver along with the activity.
				byte[] returnbuffer = jni.getScreenShot(metrics.widthPixels,
						metrics.heightPixels);
				BitmapSaver.save(UnrayoConfig.activity, returnbuffer);
				// Cleared only after the save call returns. If getScreenShot or save throws, the
				// flag stays true.
				UnrayoConfig.started = false;
			}
		}
	}

	/**
	 * Same network gate as startWhenReady but without the screen-size check. milliSec is passed to
	 * the runner unchanged, and when offline the call only logs.
	 */
	public void runLogic(int milliSec) {
		if (!NetworkTypeProvider
				.isNetworkAvailable(UnrayoConfig.activity)) {
			logger.info("HAM, Seems like some things wrong with net");
		} else {
			logicRunner.runLogic(milliSec);
		}
	}
}
