/*
 * Shows another user's profile card: a back button, avatar, names, follow button, topic and chat
 * entries and a grid of that user's games. setup inflates the views, registers a dialogue-id
 * listener and a message-count listener, and sends a user-info request through ViewNavigator
 * tagged with this.hashCode(). The answer comes back through handleResult or handleError.
 * handleResult fills the profile once and then keeps the follow button in step with follow and
 * unfollow results. onClick turns taps into navigator events, and onRemoved unregisters the two
 * listeners that setup added.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.game.DKGameSDK;
import com.bridetra.unrayo.UnrayoConfig;
import com.bridetra.unrayo.f.callbacks.EventRegistry;
import com.bridetra.unrayo.f.callbacks.IntEvents;
import com.bridetra.unrayo.f.callbacks.StringEvents;
import com.bridetra.unrayo.event2.login.BatchFollowArgs;
import com.bridetra.unrayo.event2.login.CancelFollowArgs;
import com.bridetra.unrayo.event2.login.DialoguePageParams;
import com.bridetra.unrayo.event2.login.FollowTarget;
import com.bridetra.unrayo.event2.login.UserTopicListArgs;
import com.bridetra.unrayo.event2.login.OtherSpaceArgs;
import com.bridetra.unrayo.response.FollowResponse;
import com.bridetra.unrayo.response.UnfollowResponse;
import com.bridetra.unrayo.response.UserInfoResponse;
import com.bridetra.unrayo.response.model.GameInfo;
import com.bridetra.unrayo.util.AppConfig;
import com.bridetra.unrayo.util.ConstantsHolder;
import com.bridetra.unrayo.util.ImageLoadOptions;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;
import com.bridetra.unrayo.view.UnrayoViewWrapper;
import com.bridetra.unrayo.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field that holds a view inside the profile area stays null until the first
 * ET_RequestGetUserInfo result reaches bindUserInfo.
 */
public class OtherSpaceView extends BaseCard implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    private WebImageView profileImage;
    private String profileUrl;
    private String nickname;
    private TextView nicknameView;
    private TextView baiduNameView;
    /**
     * Stays null until a UserInfoResponse arrives. The dialogue-id listener writes into it after
     * that.
     */
    private UserInfoResponse userProfile;
    private RelativeLayout myTopicLayout;
    private RelativeLayout chatLayout;
    private RelativeLayout followLayout;
    private TextView followText;
    private List<GameInfo> recGames;
    private GridView recGameGrid;
    private RecGameAdapter gameAdapter;
    private TextView backButton;
    /**
     * Matches what the follow button shows. onClick reads it to choose between a cancel request
     * and a follow request.
     */
    private boolean following;
    private StringEvents.StringListener dialogueIdListener;
    private IntEvents.IntListener msgCountListener;
    private String userId;
    /**
     * Starts at IntEvents.first and then holds the last value passed to the listener's onFirst.
     */
    private int msgCount;
    private UnrayoViewWrapper viewWrapper;

    /**
     * Reads the outer recGames field on every call. bindUserInfo attaches this adapter only when
     * that list is non-null and non-empty.
     */
    class RecGameAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            if(AppConfig.isLandscape(context))
            {
                return recGames.size();
            }
            else
            {
                // Portrait has room for four games. For example, 6 games give 6 cells in
                // landscape and 4 in portrait; 1 game gives 1 cell in both.
                return Math.min(recGames.size(), 4);
            }
            
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GameViewHolder holder;
            // A new cell is inflated only when the grid has no recycled view to hand over. The
            // holder saves a findViewById on every later bind.
            if (convertView == null) 
            {
                convertView = inflater.inflate(getLayoutId(context,"yx_space_rec_games_grid_item"), null);
                holder = new GameViewHolder();
                holder.icon = (WebImageView)convertView.findViewById(getViewId(context, "yx_rec_game_icon"));
                convertView.setTag(holder);
            }
            else
            {
                holder = (GameViewHolder)convertView.getTag();
            }
            
            String iconUrl = recGames.get(position).getIconUrl();
            // A null or empty URL skips the image load.
            if(iconUrl != null && !iconUrl.equals(""))
            {
                holder.icon.loadImage(iconUrl, ImageLoadOptions.GAME_ICON);
            }
            // The listener is set again on each bind so that it uses this call's position. It
            // looks up the game in recGames when the tap happens, not when the view is bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    GameInfo game = recGames.get(position);
                    AppConfig.openGame(context,game.getGameUrl(), game.getGameId());
                    // Records an analytics event against the shared activity as well as opening
                    // the game.
                    DKGameSDK.onEvent(UnrayoConfig.activity, "game_url_click", "他人主页推荐游戏", "09e10197ad");
                }
            });
            
            return convertView;
        }
        
        class GameViewHolder{
            public WebImageView icon;
        }
        
    }

    /**
     * Builds the title and content views, registers both listeners and starts the user-info
     * request. onRemoved removes those listeners again.
     */
    public void setup(Object data) {
        // page is set first because every navigator call made by this card passes it.
        page = ViewType.VT_OtherSpace;
        inflater = UnrayoConfig.activity.getLayoutInflater();
        titleView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_other_space_title"), null);
        bodyView = inflater.inflate(ResourceUtil.getLayoutId(UnrayoConfig.activity, "yx_other_space_content"), null);
        // Resource ids in this class and in the adapter are resolved against this context.
        context = bodyView.getContext();
        viewWrapper = (UnrayoViewWrapper)bodyView.findViewById(getViewId(context, "yx_view_wrapper"));
        dialogueIdListener = new StringEvents.StringListener() {
            
            @Override
            public void onString(String data) {
                // A dialogue id that arrives before the profile has loaded is dropped.
                if(userProfile != null)
                {
                    userProfile.setDialogueId(data);
                }
            }
            
        };
        EventRegistry.addStringListener(dialogueIdListener);
        backButton = (TextView)titleView.findViewById(getViewId(context, "yx_home_title_left"));
        backButton.setOnClickListener(this);
        // userId is set only when data is OtherSpaceArgs. Otherwise it stays null, and the topic,
        // follow and cancel requests send null.
        if(data instanceof OtherSpaceArgs)
        {
            OtherSpaceArgs args = (OtherSpaceArgs)data;
            userId = args.getUserId();
        }
        // The hashCode tag identifies this card in the request. Results come back through
        // handleResult and failures through handleError.
        ViewNavigator.getInstance().handleEvent(page, EventType.ET_RequestGetUserInfo, data, this.hashCode());
        
        // The loading view stays up until a user-info result arrives or one of the error codes
        // checked in handleError does.
        viewWrapper.showLoading();
        viewWrapper.hideError();
        
        msgCount = IntEvents.first;
        
        // Only onFirst does anything. The other three callbacks are left empty on purpose.
        msgCountListener = new IntEvents.IntListener() {
            
            @Override
            public void onThird(int value) {
            }
            
            @Override
            public void onSecond(int value) {
            }
            
            @Override
            public void onFourth(int value) {
            }
            
            @Override
            public void onFirst(int value) {
                msgCount = value;
            }
        };
        EventRegistry.addIntListener(msgCountListener);
    }

    @Override
    public void bindData(Object data) {
        
    }

    @Override
    public void handleResult(EventType type, Object params) {
        // A user-info result returns early. Cancel and batch-follow results break out of the
        // switch and reach the FollowResponse check below. Any other type returns without doing
        // anything.
        switch (type) {
            case ET_RequestGetUserInfo:
                // profileImage is non-null once binding has run, so only the first user-info
                // result is bound. Later ones just hide the loading and error views.
                if(profileImage == null)
                {
                    bindUserInfo(params);
                }
                viewWrapper.hideLoading();
                viewWrapper.hideError();
                return;
            case ET_CancelConcerned:
                if(params instanceof UnfollowResponse)
                {
                    UnfollowResponse shareResponse = (UnfollowResponse)params;
                    // Only error code 0 moves the button to the not-followed state. Any other code
                    // leaves the button and the following flag as they were.
                    switch (shareResponse.getErrorCode()) {
                        case 0:
                            followText.setText("未关注");
                            followLayout.setBackgroundResource(getDrawableRes(context, "yx_btn_follow_no"));
                            following = false;
                            // Sets these flags so the rankings and friends views reload, since the
                            // follow relation has changed.
                            RankingsView.needRefresh = true;
                            MyFriendsView.needRefresh = true;
                            break;

                        default:
                            break;
                    }
                }
                break;
            case ET_BatchMakingFriends:
                // break, not return, so a follow result reaches the FollowResponse check after the
                // switch.
                break;
            default:
                return;
        }

        // Results of follow and cancel-follow requests both reach this check
        if(params instanceof FollowResponse && ((FollowResponse)params).getErrorCode() == 0)
        {
            followText.setText("已关注");
            followLayout.setBackgroundResource(getDrawableRes(context, "yx_btn_follow_yes"));
            following = true;
            RankingsView.needRefresh = true;
            MyFriendsView.needRefresh = true;
        }
    }

    /**
     * The views are looked up and click listeners set before the type check. So even a params that
     * is not a UserInfoResponse wires up the buttons, but it fills no data.
     */
    private void bindUserInfo(Object params) {
        profileImage = (WebImageView)bodyView.findViewById(getViewId(context, "yx_other_space_profile"));
        nicknameView = (TextView)bodyView.findViewById(getViewId(context, "yx_other_space_nickname"));
        baiduNameView = (TextView)bodyView.findViewById(getViewId(context, "yx_other_space_baidu_username"));
        myTopicLayout = (RelativeLayout)bodyView.findViewById(getViewId(context, "yx_other_space_my_topic"));
        myTopicLayout.setOnClickListener(this);
        followLayout = (RelativeLayout)bodyView.findViewById(getViewId(context, "yx_other_space_be_friend"));
        followLayout.setOnClickListener(this);
        followText = (TextView)bodyView.findViewById(getViewId(context, "yx_other_space_be_friend_txt"));
        chatLayout = (RelativeLayout)bodyView.findViewById(getViewId(context, "yx_other_space_chat"));
        chatLayout.setOnClickListener(this);
        if(params instanceof UserInfoResponse)
        {
            userProfile = (UserInfoResponse)params;
            // The button starts in the follow state the server reports. After that, only
            // handleResult changes it.
            following = userProfile.isConcerned();
            if(following)
            {
                followText.setText("已关注");
                followLayout.setBackgroundResource(getDrawableRes(context, "yx_btn_follow_yes"));
            }
            else
            {
                followText.setText("未关注");
                followLayout.setBackgroundResource(getDrawableRes(context, "yx_btn_follow_no"));
            }
            profileUrl = userProfile.getProfileUrl();
            // An empty URL skips the avatar load.
            if(!profileUrl.equals(""))
            {
                profileImage.loadImage(profileUrl, ImageLoadOptions.PROFILE_IMAGE);
            }
            nickname = userProfile.getNickname();
            nicknameView.setText(nickname);
            // A null name leaves the view as the layout defines it. An empty name hides it, and
            // any other value is shown.
            if(userProfile.getBaiduUsername() != null)
            {
                if(userProfile.getBaiduUsername().equals(""))
                {
                    baiduNameView.setVisibility(View.GONE);
                }
                else
                {
                    baiduNameView.setText(userProfile.getBaiduUsername());
                    baiduNameView.setVisibility(View.VISIBLE);
                }
            }
            recGames = userProfile.getPlayingList();
            recGameGrid = (GridView)bodyView.findViewById(getViewId(context, "yx_rec_game_grid"));
            // With a null or empty list, no adapter is set and the grid stays blank.
            if(recGames != null && recGames.size() > 0)
            {
                gameAdapter = new RecGameAdapter();
                recGameGrid.setAdapter(gameAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by reference against the stored views to tell which control
        // was tapped.
        if(v == backButton)
        {
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_BackToLastView, null, this.hashCode());
        }
        else if(v == myTopicLayout)
        {
            // Opens the topic list in third-party mode, passing the nickname and avatar URL for
            // the list to show.
            UserTopicListArgs args = new UserTopicListArgs();
            args.setUserId(userId);
            args.setListMode(ConstantsHolder.ListMode.MODE_THIRDPARTY);
            args.setNickname(nickname);
            args.setProfileUrl(profileUrl);
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_TaTopicListView, args, this.hashCode());
        }
        else if(v == followLayout)
        {
            // The tap only sends a request. following and the label change later, when
            // handleResult receives a success code. An unfollowed user is followed through a batch
            // request that holds a single target.
            if(following)
            {
                CancelFollowArgs args = new CancelFollowArgs();
                args.setUserId(userId);
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_CancelConcerned, args, this.hashCode());
            }
            else
            {
                BatchFollowArgs args = new BatchFollowArgs();
                ArrayList<FollowTarget> targets = new ArrayList<FollowTarget>();
                FollowTarget target = new FollowTarget();
                target.setUserId(userId);
                targets.add(target);
                args.setTargets(targets);
                ViewNavigator.getInstance().handleEvent(page, EventType.ET_BatchMakingFriends, args, this.hashCode());
            }
        }
        else if(v == chatLayout)
        {
            // The chat page starts at page index 0 with 10 items per page. The dialogue id may
            // come from the listener rather than from the first response.
            DialoguePageParams params = new DialoguePageParams();
            params.setDialogueId(userProfile.getDialogueId());
            params.setNickname(userProfile.getNickname());
            params.setQueryUid(userProfile.getQueryUid());
            params.setPageSize(10);
            params.setPageIndex(0);
            ViewNavigator.getInstance().handleEvent(page, EventType.ET_MsgList_ToPrivateMsgDetailView, params, this.hashCode());
        }
        
    }

    @Override
    public void onRemoved() {
        // Null checks cover removal before setup has created the listeners.
        if(msgCountListener != null)
        {
            EventRegistry.removeIntListener(msgCountListener);
        }
        if(dialogueIdListener != null)
        {
            EventRegistry.removeStringListener(dialogueIdListener);
        }
    }

    @Override
    public void handleError(EventType type, int errorCode) {
        // The base class handles the error first, then this card adds its own view changes.
        super.handleError(type, errorCode);
        switch (type) {
            case ET_RequestGetUserInfo:
                // Only these three codes swap the loading view for the error view. Any other code
                // leaves the loading view showing.
                if(errorCode == 1000 || errorCode == 504 || errorCode == 901){
                    viewWrapper.showError();
                    viewWrapper.hideLoading();
                }
                break;

            default:
                // For every other request type, code 901 shows a toast looked up by its resource
                // name. Other codes show nothing here.
                if(errorCode == 901)
                {
                    ToastUtil.show("yx_net_error");
                }
                break;
        }
    }

}
