/*
 * Holds the FollowTarget list for a batch follow; the same list object is stored and returned, not
 * copied.
 */
package com.bridetra.unrayo.event2.login;

import java.util.ArrayList;

/**
 * 批量关注的参数（506）。setTargets 写入、getFollowTargets 读出同一个列表。
 */
public class BatchFollowArgs {
	private ArrayList<FollowTarget> followTargets;

	public ArrayList<FollowTarget> getFollowTargets() {
		return followTargets;
	}

	public void setTargets(ArrayList<FollowTarget> targets) {
		this.followTargets = targets;
	}
}
