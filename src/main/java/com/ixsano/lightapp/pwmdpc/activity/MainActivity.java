package com.ixsano.lightapp.pwmdpc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixsano.lightapp.pwmdpc.UdeeCmsApplication;

/**
 * Main screen: shows the site's light app, stored by SplanActivity, in a WebView.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(UdeeCmsApplication.getInstance().getSite().light_app_url);
	}
}
