/*
 * Stand-in for the Baidu account SDK (sapi2): the account protection page, opened with the extra
 * "protect_url" when an account must be verified before it may sign in.
 */
package com.baidu.sapi2.utils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the protection page given in "protect_url"; the result stays RESULT_CANCELED until the
 * user leaves it.
 */
public class LoginProtectAcitivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		String url = getIntent().getStringExtra("protect_url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
