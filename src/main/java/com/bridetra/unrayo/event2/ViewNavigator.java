/*
 * A singleton that lays the SDK's slide-out panel over the host activity's window and decides
 * which page card the panel's main region shows. showView with VT_Panel inflates the panel, adds
 * it to the decor view, and wires a badge listener and a tab switch listener. Every other view
 * type creates or reuses a card, makes it the main region's page model and pushes it on a stack.
 * Tab pages are cached in fields and clear the stack first, while other pages are built fresh and
 * stack on top. Results and errors come back through dispatchEvent and dispatchError, matched to a
 * card by hashCode, and the panel's open and close callbacks update a flag and notify listeners.
 */
package com.bridetra.unrayo.event2;

import static com.bridetra.unrayo.UnrayoConfig.activity;
import static com.bridetra.unrayo.UnrayoConfig.appId;
import static com.bridetra.unrayo.UnrayoConfig.appSecret;
import static com.bridetra.unrayo.UnrayoConfig.listener;
import static com.bridetra.unrayo.UnrayoConfig.sdkVersion;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridetra.game.DKGameSDK;
import com.bridetra.unrayo.Unrayo;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.session.SessionManager;
import com.bridetra.unrayo.session.model.Session;
import com.bridetra.unrayo.control.Panel;
import com.bridetra.unrayo.animation.PanelAnimation;
import com.bridetra.unrayo.animation.PanelTypes;
import com.bridetra.unrayo.event.LogicController;
import com.bridetra.unrayo.event2.login.MySpaceData;
import com.bridetra.unrayo.event2.login.TabVisibility;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.f.callbacks.IntEvents;
import com.bridetra.unrayo.response.BarDetailResponse;
import com.bridetra.unrayo.tools.Logger;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.view.TabUtil;
import com.bridetra.unrayo.view.UnrayoMainRegion;

import java.util.ArrayList;
import java.util.Stack;

public class ViewNavigator implements Panel.PanelListener {

    /**
     * Builds the instance on the first call only, and only then sets up the analytics SDK with the
     * activity, the app id as channel and the SDK version; later calls return the same object.
     * Being synchronized keeps two threads from both creating it.
     */
    public static synchronized ViewNavigator getInstance() {
        if (instance == null) {
            instance = new ViewNavigator();
            DKGameSDK.init(activity, "YOUR_DK_APP_KEY");
            DKGameSDK.setAppChannel(activity, appId, true, "YOUR_DK_APP_KEY");
            DKGameSDK.setAppVersionName(sdkVersion, "YOUR_DK_APP_KEY");
        }
        return instance;
    }

    /**
     * Callbacks fanned out by notifyPanelOpened and notifyPanelClosed to every entry of the
     * listeners list, in list order.
     */
    public interface OpenCloseListener {
        public abstract void onClosed();

        public abstract void onOpened();
    }

    /**
     * Assigned once by getInstance; the static onAppPause, onAppResume and isPanelOpen read it
     * directly, so getInstance must have run before them.
     */
    private static ViewNavigator instance = null;

    /**
     * Seeds six profile keys with empty strings when prefs have no "username" key. Each value is
     * committed on its own, and once "username" exists nothing here is reset.
     */
    private ViewNavigator() {
        SharedPreferences pref = AppConfig.getPrefs(activity);
        if (!pref.contains("username")) {
            AppConfig.getPrefs(activity).edit().putString("uid", "").commit();
            AppConfig.getPrefs(activity).edit().putString("username", "").commit();
            AppConfig.getPrefs(activity).edit().putString("displayname", "").commit();
            AppConfig.getPrefs(activity).edit().putString("phone", "").commit();
            AppConfig.getPrefs(activity).edit().putString("email", "").commit();
            AppConfig.getPrefs(activity).edit().putString("bduss", "").commit();
        }
    }

    private Logger logger = Logger.getLogger(ViewNavigator.class.getName());
    /**
     * Root layout inflated by createPanel and added to decorView; detachPanel removes it, and
     * onAppPause and onAppResume move it in and out of the window.
     */
    private FrameLayout panelView = null;
    private Panel panel;
    /**
     * Looked up from panelView in createPanel; every page case of showView and the token-out
     * branch of handleEvent use it, so a VT_Panel call must come first.
     */
    private UnrayoMainRegion mainRegion;
    /**
     * The window's decor view that hosts the panel; while it is null, onAppPause and onAppResume
     * leave the window alone.
     */
    private ViewGroup decorView;
    private ViewGroup.LayoutParams decorParams;
    private ImageView panelNewBadge;
    /**
     * Kept so the next createPanel can unregister the previous badge listener before registering a
     * new one.
     */
    private IntEvents.IntListener badgeListener;

    /**
     * The top card is the one on screen. Example: on the home tab, opening a topic detail and then
     * an editor gives [home, detail, editor]; going back shows detail and pops editor.
     */
    private Stack<BaseCard> viewStack = new Stack<BaseCard>();

    /**
     * Each page case hands data to the card's own setup method, sets the card as the main region's
     * model, then pushes it. Cases that call clearViews first act as tab roots; the rest stack on
     * whatever is showing.
     */
    public void showView(ViewType viewType, Object data) {
        switch (viewType) {
            case VT_Panel:
                // Removes a panel built earlier before a new one is inflated; on the very first
                // call this only captures the decor view.
                detachPanel();
                createPanel(data);
                break;
            case VT_MainView:
                // Empties the stack, calling onRemoved on each card, then reuses the cached home
                // card, so init(data) runs only when the card is first built and later data is
                // ignored.
                clearViews();
                if (homeView == null) {
                    homeView = new HomeView();
                    homeView.init(data);
                }

                mainRegion.setPageModel(homeView);
                pushView(homeView);
                DKGameSDK.onEvent(activity, "home_view_enter", "进入首页", "YOUR_DK_APP_KEY");
                break;
            case VT_TopicListView:
                clearViews();
                if (topicListView == null) {
                    topicListView = new TopicListView();
                    topicListView.init(data);
                }

                mainRegion.setPageModel(topicListView);
                pushView(topicListView);
                DKGameSDK.onEvent(activity, "topic_view_enter", "进入话题列表", "YOUR_DK_APP_KEY");
                break;
            case VT_RankingsListView:
                clearViews();
                if (rankingsView == null) {
                    rankingsView = new RankingsView();
                    rankingsView.init(data);
                }

                mainRegion.setPageModel(rankingsView);
                pushView(rankingsView);
                DKGameSDK.onEvent(activity, "rank_view_enter", "进入排行", "YOUR_DK_APP_KEY");
                break;
            case VT_MySpace:
                // Unlike VT_MySpaceSingle, this case keeps the stack and builds a new card on
                // every call.
                PushedMySpaceView pushedMySpaceView = new PushedMySpaceView();
                pushedMySpaceView.showView(data);

                mainRegion.setPageModel(pushedMySpaceView);
                pushView(pushedMySpaceView);
                DKGameSDK.onEvent(activity, "space_view_enter", "进入个人中心", "YOUR_DK_APP_KEY");
                break;
            case VT_MySpaceSingle:
                clearViews();

                if (mySpaceSingleView == null) {
                    // The cached single my-space card is built from the uid of the current
                    // session.
                    Session session = SessionManager.getInstance(activity).getSession();
                    // With no session, the switch exits after the stack was cleared, so nothing is
                    // pushed, and the page is built on a later visit.
                    if (session == null) {
                        break;
                    }
                    String uid = session.getUid();
                    MySpaceData mySpaceData = new MySpaceData();
                    mySpaceData.setUid(uid);
                    MySpaceView mySpaceView = new MySpaceView();
                    mySpaceView.setup(mySpaceData);
                    mySpaceSingleView = mySpaceView;
                }

                // Reached both when the card was cached and when it was just built.
                mainRegion.setPageModel(mySpaceSingleView);
                pushView(mySpaceSingleView);
                DKGameSDK.onEvent(activity, "space_view_enter", "进入个人中心", "YOUR_DK_APP_KEY");
                break;
            case VT_OtherSpace:
                // A new card per call, stacked on the current page without clearing.
                OtherSpaceView otherSpaceView = new OtherSpaceView();
                otherSpaceView.setup(data);

                mainRegion.setPageModel(otherSpaceView);
                pushView(otherSpaceView);
                break;
            case VT_TopicDetailView:
                // Detail pages are new per call and pushed on top, so back returns to the list
                // that opened them.
                TopicDetailView topicDetailView = new TopicDetailView();
                topicDetailView.init(data);

                mainRegion.setPageModel(topicDetailView);
                pushView(topicDetailView);
                DKGameSDK.onEvent(activity, "topic_detail_view_enter", "进入话题详情", "YOUR_DK_APP_KEY");
                break;
            case VT_TiebaMainView:
                clearViews();

                if (tiebaMainView == null) {
                    tiebaMainView = new TiebaMainView();
                    tiebaMainView.init(data);
                }

                mainRegion.setPageModel(tiebaMainView);
                pushView(tiebaMainView);
                DKGameSDK.onEvent(activity, "tieba_view_enter", "进入贴吧列表", "YOUR_DK_APP_KEY");
                break;
            case VT_TopicEditView:
                TopicEditView topicEditView = new TopicEditView();
                topicEditView.initView(data);

                mainRegion.setPageModel(topicEditView);
                pushView(topicEditView);
                break;
            case VT_MyFriends:
                logger.debug("进我的好友页面");
                MyFriendsView myFriendsView = new MyFriendsView();
                myFriendsView.show(data);

                mainRegion.setPageModel(myFriendsView);
                pushView(myFriendsView);
                break;
            case VT_GetLuck:
                GetLuckView getLuckView = new GetLuckView();
                getLuckView.openView(data);

                mainRegion.setPageModel(getLuckView);
                pushView(getLuckView);
                break;
            case VT_InviteContact:
                InviteContactView inviteContactView = new InviteContactView();
                inviteContactView.initView(data);

                mainRegion.setPageModel(inviteContactView);
                pushView(inviteContactView);
                break;
            case VT_MyJoinedTopicList:
                MyJoinedTopicListView myJoinedTopicListView = new MyJoinedTopicListView();
                myJoinedTopicListView.init(data);

                mainRegion.setPageModel(myJoinedTopicListView);
                pushView(myJoinedTopicListView);
                break;
            case VT_MsgCenter:
                MsgCenterView msgCenterView = new MsgCenterView();
                msgCenterView.initView(data);

                mainRegion.setPageModel(msgCenterView);
                pushView(msgCenterView);
                break;
            case VT_ShortMessage:
                MessageListView shortMessageView = new MessageListView();
                shortMessageView.init(data);

                mainRegion.setPageModel(shortMessageView);
                pushView(shortMessageView);
                DKGameSDK.onEvent(activity, "msg_view_enter", "进入消息中心", "YOUR_DK_APP_KEY");
                break;
            case VT_TaTopicList:
                TaTopicListView taTopicListView = new TaTopicListView();
                taTopicListView.init(data);

                mainRegion.setPageModel(taTopicListView);
                pushView(taTopicListView);
                break;
            case VT_MyTopicList:
                MyTopicListView myTopicListView = new MyTopicListView();
                myTopicListView.init(data);

                mainRegion.setPageModel(myTopicListView);
                pushView(myTopicListView);
                break;
            case VT_NotifyDetail:
                NotifyDetailView notifyDetailView = new NotifyDetailView();
                notifyDetailView.init(data);

                mainRegion.setPageModel(notifyDetailView);
                pushView(notifyDetailView);
                break;
            case VT_MoreGame:
                MoreGameView moreGameView = new MoreGameView();
                moreGameView.init(data);

                mainRegion.setPageModel(moreGameView);
                pushView(moreGameView);
                break;
            case VT_PrivateDetail:
                PrivateLetterView privateDetailView = new PrivateLetterView();
                privateDetailView.init(data);

                mainRegion.setPageModel(privateDetailView);
                pushView(privateDetailView);
                break;
            case VT_LoginView:
                LoginView loginView = new LoginView();
                loginView.initView(data);

                mainRegion.setPageModel(loginView);
                pushView(loginView);
                break;
            case VT_FillUname:
                FillUnameView fillUnameView = new FillUnameView();
                fillUnameView.show(data);

                mainRegion.setPageModel(fillUnameView);
                pushView(fillUnameView);
                break;
            case VT_PostTiebaView:
                TiebaPostView tiebaPostView = new TiebaPostView();
                tiebaPostView.initView(data);

                mainRegion.setPageModel(tiebaPostView);
                pushView(tiebaPostView);
                break;
            case VT_TiebaDetailView:
                TiebaDetailView tiebaDetailView = new TiebaDetailView();
                tiebaDetailView.init(data);

                mainRegion.setPageModel(tiebaDetailView);
                pushView(tiebaDetailView);
                break;
            case VT_TiebaVcodeView:
                TiebaVcodeView tiebaVcodeView = new TiebaVcodeView();
                tiebaVcodeView.init(data);

                mainRegion.setPageModel(tiebaVcodeView);
                pushView(tiebaVcodeView);
                break;
            case VT_TiebaMessageView:
                TiebaMessageView tiebaMessageView = new TiebaMessageView();
                tiebaMessageView.createView(data);

                mainRegion.setPageModel(tiebaMessageView);
                pushView(tiebaMessageView);
                break;
            default:
                break;
        }
    }

    /**
     * Errors reach only cards on the stack; a hash code of zero or less, or one that matches no
     * stacked card, drops the error, and there is no fallback to the cached tab cards.
     */
    public void dispatchError(EventType eventName, int errorCode, int viewHashcode) {
        if (viewHashcode > 0) {
            BaseCard card = findStackedView(viewHashcode);
            if (card != null) {
                card.handleError(eventName, errorCode);
            }
        }
    }

    /**
     * A result goes to the stacked card with this hash code, or else to a cached tab card with it;
     * a hash code of zero or less delivers nothing.
     */
    public void dispatchEvent(EventType eventName, Object message, int viewHashcode) {
        if (viewHashcode > 0) {
            BaseCard card = findStackedView(viewHashcode);
            if (card != null) {
                card.handleResult(eventName, message);
            } else {
                card = findFixedView(viewHashcode);
                if (card != null) {
                    card.handleResult(eventName, message);
                }
            }
        }
    }

    /**
     * Scans from the bottom of the stack, so if two cards share a hash code the lower one is
     * returned; null when none matches.
     */
    private BaseCard findStackedView(int viewHashcode) {
        BaseCard card = null;
        for (BaseCard c : this.viewStack) {
            if (c.hashCode() == viewHashcode) {
                card = c;
                break;
            }
        }
        return card;
    }

    // falls back to the cached tab views
    private BaseCard findFixedView(int viewHashcode) {
        BaseCard card = null;
        if (homeView != null && viewHashcode == homeView.hashCode()) {
            card = homeView;
        } else if (tiebaMainView != null && viewHashcode == tiebaMainView.hashCode()) {
            card = tiebaMainView;
        } else if (topicListView != null && viewHashcode == topicListView.hashCode()) {
            card = topicListView;
        } else if (rankingsView != null && viewHashcode == rankingsView.hashCode()) {
            card = rankingsView;
        } else if (mySpaceSingleView != null && viewHashcode == mySpaceSingleView.hashCode()) {
            card = mySpaceSingleView;
        }
        return card;
    }

    /**
     * Handles back and token-out here; every other event is passed on to LogicController with its
     * source and target hash code.
     */
    public void handleEvent(ViewType source, EventType eventName, Object data, int viewHashcode) {
        if (EventType.ET_BackToLastView == eventName) {
            logger.debug(viewStack.toString());
            // The card below the top is shown and re-bound before the top is popped. Example:
            // [home, detail] shows home and pops detail; with one card nothing is shown but the
            // pop still runs.
            BaseCard lastView = peekPreviousView();
            if (null != lastView) {
                mainRegion.setPageModel(lastView);
                lastView.bindData(null);
            }
            popView();
            logger.debug(viewStack.toString());
        } else if (EventType.ET_TokenOut_ToMainView == eventName) {
            // When the first tab is already selected, the home page is rebuilt and re-bound here;
            // otherwise only the selected index is set to 0.
            if (mainRegion.getSelectedIndex() == 0) {
                showView(ViewType.VT_MainView, null);
                // homeView is non-null here because the VT_MainView case creates it when missing.
                homeView.bindData(null);
            } else {
                mainRegion.setSelectedIndex(0);
            }
        } else {
            LogicController.getInstance().dispatchToView(source, eventName, data, viewHashcode);
        }
    }

    /**
     * Passes the event to LogicController with no target view.
     */
    public void forwardEvent(EventType eventType, Object data) {
        LogicController.getInstance().handleEvent(eventType, data);
    }

    /**
     * onRemoved is called on every card leaving the stack, both here and in clearViews. The stack is
     * empty after the no-session my-space path, and then nothing is popped.
     */
    private void popView() {
        if (!viewStack.isEmpty()) {
            viewStack.pop().onRemoved();
        }
    }

    /**
     * Tab cards are pushed only after clearViews, so each appears at most once; other cards are
     * new objects on every push.
     */
    private void pushView(BaseCard card) {
        viewStack.push(card);
    }

    /**
     * Pops from the top, so onRemoved runs on the topmost card first.
     */
    private void clearViews() {
        while (!viewStack.isEmpty()) {
            viewStack.pop().onRemoved();
        }
    }

    /**
     * Cached tab cards, built on first visit and kept across stack clears; findFixedView matches
     * them and the tab switch listener re-binds them.
     */
    HomeView homeView;
    TiebaMainView tiebaMainView;
    TopicListView topicListView;
    RankingsView rankingsView;
    MySpaceView mySpaceSingleView;

    /**
     * The first call only captures the decor view and full-size params. Later calls remove
     * panelView from its parent and null the field, but a panelView with no parent is left in the
     * field.
     */
    private void detachPanel() {
        if (decorView == null) {
            decorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView = (ViewGroup) activity.getWindow()
                    .getDecorView();
        } else if (panelView != null) {
            ViewParent viewParent = panelView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(panelView);
                this.panelView = null;
            }
        }
    }

    private void createPanel(Object data) {
        // The decor view and params are read again on every build.
        decorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Alignment picks the layout and the panel id; both sides look up the badge by the same
        // id.
        if (UnrayoConfig.alignment == Unrayo.UIAlignment.Left) {
            panelView = (FrameLayout) inflater.inflate(ResourceUtil.getLayoutRes(activity, "yx_panel_left"), null);
            panel = (Panel) panelView.findViewById(ResourceUtil.getIdRes(activity, "leftPanel"));
            panelNewBadge = (ImageView) panelView.findViewById(ResourceUtil.getIdRes(activity, "panelNew"));
        } else if (UnrayoConfig.alignment == Unrayo.UIAlignment.Right) {
            panelView = (FrameLayout) inflater.inflate(ResourceUtil.getLayoutRes(activity, "yx_panel_right"), null);
            panel = (Panel) panelView.findViewById(ResourceUtil.getIdRes(activity, "rightPanel"));
            panelNewBadge = (ImageView) panelView.findViewById(ResourceUtil.getIdRes(activity, "panelNew"));
        } else if (UnrayoConfig.alignment == Unrayo.UIAlignment.Bottom) {
        }

        // Registers this navigator for the panel's open and close callbacks.
        panel.setListener(this);
        panel.setAnimation(new PanelAnimation(PanelTypes.Direction.OUT));
        // Shows the badge when the pending count is above 0 and hides it at 0 or below. The other
        // callbacks are ignored. The listener of an earlier panel is dropped first.
        EventRegistry.removeIntListener(badgeListener);
        EventRegistry.addIntListener(badgeListener = new IntEvents.IntListener() {
            @Override
            public void onFirst(int currentPending) {
                if (currentPending > 0) {
                    panelNewBadge.setVisibility(View.VISIBLE);
                } else {
                    panelNewBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSecond(int state) {

            }

            @Override
            public void onThird(int state) {

            }

            @Override
            public void onFourth(int state) {

            }
        });
        // Added with MATCH_PARENT on both axes, so the panel layout spans the whole window.
        decorView.addView(panelView, decorParams);
        mainRegion = (UnrayoMainRegion) panelView.findViewById(ResourceUtil.getIdRes(activity, "main_region"));

        // Bar name from TabVisibility data, else empty; declared final so the switch listener can
        // reuse it for the HOME and TIEBA tabs, and it is also sent with the first main view
        // command.
        final BarDetailResponse barDetail = new BarDetailResponse();
        if (data instanceof TabVisibility) {
            TabVisibility tabVisibility = (TabVisibility) data;
            mainRegion.updateTabVisibility(tabVisibility);
            barDetail.setBarName(tabVisibility.getBarName());
        } else {
            barDetail.setBarName("");
        }

        // Each switch re-runs showView for the target tab, which clears the stack, then re-binds
        // the cached card. ME checks for null because without a session mySpaceSingleView stays
        // unset.
        mainRegion.addSwitchListener(new UnrayoMainRegion.OnSwitchListener() {
            @Override
            public void onSwitch(TabUtil.TabState fromState, TabUtil.TabState toState) {
                switch (toState) {
                    case HOME:
                        showView(ViewType.VT_MainView, barDetail);
                        homeView.bindData(null);
                        break;
                    case TOPIC:
                        showView(ViewType.VT_TopicListView, null);
                        topicListView.bindData(null);
                        break;
                    case RANK:
                        showView(ViewType.VT_RankingsListView, null);
                        rankingsView.bindData(null);
                        break;
                    case TIEBA:
                        showView(ViewType.VT_TiebaMainView, barDetail);
                        tiebaMainView.bindData(null);
                        break;
                    case ME:
                        showView(ViewType.VT_MySpaceSingle, null);
                        if (mySpaceSingleView != null) {
                            mySpaceSingleView.bindData(null);
                        }
                        break;
                }
            }
        });

        // Runs only after the panel is in the window and both listeners are wired, so the main
        // view command and the unread count request have a region and badge to update.
        LogicController.getInstance().forwardViewCommand(ViewType.VT_MainView, barDetail);
        LogicController.getInstance().handleEvent(EventType.ET_GetNoReadMessage, null);
    }

    /**
     * Returns the card second from the top, or null with fewer than two cards. Example: size 3
     * gives index 1.
     */
    private BaseCard peekPreviousView() {
        BaseCard lastView = null;
        int count = viewStack.size();
        if (count > 1) {
            lastView = viewStack.get(count - 2);
        }
        return lastView;
    }

    /**
     * Reports the pause with both keys, then takes the panel out of the window once a decor view
     * has been captured.
     */
    public static void onAppPause() {
        DKGameSDK.onPause(activity, "YOUR_DK_APP_KEY");
        DKGameSDK.onPause(activity, appSecret);
        if (instance.decorView != null) {
            ViewParent viewParent = instance.panelView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(instance.panelView);
            }
        }
    }

    /**
     * Reports the resume, detaches the panel from any parent, then appends it to decorView as the
     * last child.
     */
    public static void onAppResume() {
        DKGameSDK.onResume(activity, "YOUR_DK_APP_KEY");
        DKGameSDK.onResume(activity, appSecret);
        if (instance.decorView != null) {
            ViewParent viewParent = instance.panelView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(instance.panelView);
            }
            instance.decorView.addView(instance.panelView);
        }
    }

    /**
     * Receives panel open and close notifications in insertion order.
     */
    private ArrayList<OpenCloseListener> listeners = new ArrayList<>();

    public void notifyPanelClosed() {
        for (OpenCloseListener listener : listeners) {
            listener.onClosed();
        }
    }

    public void notifyPanelOpened() {
        for (OpenCloseListener listener : listeners) {
            listener.onOpened();
        }
    }


    /**
     * True between onPanelOpened and onPanelClosed; false before the first open.
     */
    private Boolean panelOpen = false;

    public static Boolean isPanelOpen() {
        return instance.panelOpen;
    }

    @Override
    public void onPanelClosed(Panel panel) {
        logger.info("onPanel closed() !");
        panelOpen = false;
        notifyPanelClosed();
        listener.unrayoViewDisappear();
    }

    @Override
    public void onPanelOpened(Panel panel) {
        logger.info("onPanel opened() !");
        panelOpen = true;
        notifyPanelOpened();
        listener.unrayoViewAppear();
        DKGameSDK.onEvent(activity, "panel_open", "SDK面板拉出", "YOUR_DK_APP_KEY");
    }
}
