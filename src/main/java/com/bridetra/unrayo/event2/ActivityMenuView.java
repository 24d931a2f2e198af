/*
 * Inflates the two-row activity menu and sets its click listeners in the constructor, so getView
 * returns a view that is ready to use.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridetra.unrayo.util.ResourceUtil;

/**
 * The two activity rows of the rankings page: Get Luck and Invite Contacts. It is a component of
 * the page, not a card; its rows send their events under the page's view type.
 */
public class ActivityMenuView {
	ViewType viewType;
	private View menuView;

	public ActivityMenuView(Context context, ViewType viewType) {
		this.viewType = viewType;
		// It is inflated with no parent, so the layout root's layout params only take effect once
		// a caller attaches the view.
		menuView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yx_ranking_listview_add"), null);
		// The holder is not kept, because constructing it is enough to set the listeners. It must
		// run after menuView is inflated, since it looks the rows up inside it.
		new MenuHolder(context);
	}

	public View getView() {
		return menuView;
	}

	/**
	 * Looks the two rows up and sets their listeners.
	 */
	class MenuHolder {
		final ActivityMenuView view = ActivityMenuView.this;

		MenuHolder(Context context) {
			menuView.findViewById(ResourceUtil.getId(context, "yx_my_add_friends")).setOnClickListener(new ActivityMenuView$MenuHolder$1(this));
			menuView.findViewById(ResourceUtil.getId(context, "yx_my_invitation_friends")).setOnClickListener(new ActivityMenuView$MenuHolder$2(this));
		}
	}
}
