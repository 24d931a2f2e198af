package com.bridetra.unrayo.event2.login;

/**
 * 我的好友页发出的同一个分页请求（509），读法同 MyFriendsParams。
 */
public class FriendsRequest extends MyFriendsParams {
}
