/*
 * Names the targets of ViewNavigator.showView: VT_Panel rebuilds the panel itself, and each other
 * constant selects one page card, cached for tab pages and new for the rest.
 */
package com.bridetra.unrayo.event2;

public enum ViewType {
    VT_Panel,
    VT_MainView,
    VT_TopicListView,
    VT_RankingsListView,
    VT_MySpace,
    VT_MySpaceSingle,
    VT_OtherSpace,
    VT_TopicDetailView,
    VT_TiebaMainView,
    VT_TopicEditView,
    VT_MyFriends,
    VT_GetLuck,
    VT_InviteContact,
    VT_MyJoinedTopicList,
    VT_MsgCenter,
    VT_ShortMessage,
    VT_TaTopicList,
    VT_MyTopicList,
    VT_NotifyDetail,
    VT_MoreGame,
    VT_PrivateDetail,
    VT_LoginView,
    VT_FillUname,
    VT_PostTiebaView,
    VT_TiebaDetailView,
    VT_TiebaVcodeView,
    VT_TiebaMessageView
}
