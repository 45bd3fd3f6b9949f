package com.ixsano.lightapp.pwmdpc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixsano.lightapp.pwmdpc.UdeeCmsApplication;
import com.ixsano.lightapp.pwmdpc.entity.Site;

/**
 * Main screen: shows the site's light app, stored by SplanActivity, in a WebView; without site
 * data, the site URL from the manifest.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launch.openMain finds this WebView as the content view's first child.
		WebView webView = new WebView(this);
		setContentView(webView);
		Site site = UdeeCmsApplication.getInstance().getSite();
		// No site data, as after a failed CMS answer, loads the site URL instead.
		webView.loadUrl(site != null ? site.light_app_url : UdeeCmsApplication.getInstance().getSiteUrl());
	}
}
