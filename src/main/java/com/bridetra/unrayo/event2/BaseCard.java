/*
 * Base for list cards that holds the title view, an optional body view and the source page. It
 * reacts to request error codes with a toast or a relogin navigation, and it looks up Android
 * resource ids by name through ResourceUtil for subclasses.
 */
package com.bridetra.unrayo.event2;

import android.content.Context;
import android.view.View;

import com.bridetra.unrayo.event2.login.LoginArgs;
import com.bridetra.unrayo.util.ResourceUtil;
import com.bridetra.unrayo.util.ToastUtil;

/**
 * Base for list cards. It keeps the title view, an optional body view, and the page used as
 * the source of navigation events.
 */
public abstract class BaseCard {
	protected View titleView;
	protected View bodyView;
	protected ViewType page;
	public View getTitleView(){
		return titleView;
	}
	public View getBodyView(){
		return bodyView;
	}

	public abstract void onRemoved();

	public abstract void handleResult(EventType eventType, Object object);

	public abstract void bindData(Object object);

	/**
	 * Codes 901, 504 and 1000 all show the same network-error toast. Code 2009 asks ViewNavigator
	 * to open the login view with relogin set, using page as the source and this card's hashCode
	 * as the tag. Any other code is ignored.
	 */
	public void handleError(EventType eventType, int errorCode) {
		switch (errorCode) {
		case 901:
		case 504:
			ToastUtil.showRes("yx_net_error");
			break;
		case 1000:
			ToastUtil.showRes("yx_net_error");
			break;
		case 2009:
			LoginArgs loginParams=new LoginArgs();
			loginParams.setRelogin(true);
			ViewNavigator.getInstance().handleEvent(page, EventType.ET_ToLoginView, loginParams, hashCode());
			break;
		default:
			break;
		}
	}

	public int getViewId(Context context, String name) {
		return ResourceUtil.getId(context, name);
	}

	/**
	 * Same lookup as getViewId, since both go through ResourceUtil.getId.
	 */
	public int getResId(Context context, String name) {
		return ResourceUtil.getId(context, name);
	}

	public int getLayoutId(Context context, String name) {
		return ResourceUtil.getLayoutId(context, name);
	}

	public int getStringRes(Context context, String name) {
		return ResourceUtil.getStringId(context, name);
	}

	/**
	 * Resolves the name to a string id first, then reads the text from the context's resources.
	 */
	public String getStringValue(Context context, String name) {
		return context.getResources().getString(getStringRes(context, name));
	}

	public int getDrawableRes(Context context, String name) {
		return ResourceUtil.getDrawableId(context, name);
	}

	public int getColorRes(Context context, String name){
		return ResourceUtil.getColorId(context,name);
	}

	public int getDimenRes(Context context, String name){
		return ResourceUtil.getDimenId(context,name);
	}
}
