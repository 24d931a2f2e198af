/*
 * A closed set of three placeholder choices, which WebImageView reads through getPlaceholder and
 * resolves to a drawable with ResourceUtil.
 */
package com.bridetra.unrayo.util;

/**
 * How a WebImageView shows a picture while it loads: the name of the drawable shown until the
 * picture arrives. The upper-case names are the same instances as the lower-case ones.
 */
public class ImageLoadOptions {

	public static final ImageLoadOptions defaultOptions = new ImageLoadOptions("yx_web_image_default");
	public static final ImageLoadOptions profileOptions = new ImageLoadOptions("yx_profile_90x90");
	public static final ImageLoadOptions gameIconOptions = new ImageLoadOptions("yx_space_rec_game_icon_default_90x90");

	public static final ImageLoadOptions PROFILE = profileOptions;
	public static final ImageLoadOptions PROFILE_IMAGE = profileOptions;
	public static final ImageLoadOptions GAME_ICON = gameIconOptions;

	private final String placeholder;

	/**
	 * The constructor is private, so the static instances are the only ones there are and options
	 * can be compared by identity.
	 */
	private ImageLoadOptions(String placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * The drawable's name, looked up with ResourceUtil.
	 */
	public String getPlaceholder() {
		return placeholder;
	}
}
