/*
 * Stand-in for the Baidu Tieba SDK: the web view that the captcha page runs in.
 */
package com.baidu.tiebasdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		super(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
