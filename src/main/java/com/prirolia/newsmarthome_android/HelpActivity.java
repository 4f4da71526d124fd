package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.brasavik.smart.R;

/**
 * Help page, opened from the settings tab: answers to common problems, shown in a web view.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must stay before setContentView; requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		WebView helpWeb = (WebView) findViewById(R.id.helpWeb);
		// The HTML comes from the help string resource. With a null base URL, relative links in it
		// do not resolve.
		helpWeb.loadDataWithBaseURL(null, getString(R.string.help), "text/html", "utf-8", null);
	}
}
