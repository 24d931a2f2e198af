/*
 * Every lookup goes through get, which asks the context's resources for an identifier of the given
 * type in the app's own package; the public methods only fix the type, and several are aliases of
 * each other.
 */
package com.bridetra.unrayo.util;

import android.content.Context;

/**
 * Looks resources up by name in the package they were merged into, so the SDK's code needs no R
 * class of its own.
 */
public class ResourceUtil {

	private static int get(Context context, String name, String type) {
		// Returns 0 when no resource has that name and type, and a 0 passed on to a view or to
		// getString fails there.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getLayoutRes(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getIdRes(Context context, String name) {
		return getId(context, name);
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return get(context, name, "color");
	}

	public static int getDimenId(Context context, String name) {
		return get(context, name, "dimen");
	}
}
