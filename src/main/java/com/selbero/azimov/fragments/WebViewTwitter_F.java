/*
 * Opens a link in the inherited web view, but rewrites Twitter URLs to the mobile site and sets a
 * mobile user agent before loading them.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;

public class WebViewTwitter_F extends WebView_F {

	@Override
	protected void initDataset(Bundle savedInstanceState) {

		// get the URL from the bundle and initialize mWebView
		super.initDataset(savedInstanceState);

		// The superclass has already loaded the raw URL. The prepareNewUrl call below clears it
		// and loads the rewritten URL as a GET, because its post data is null.
		Bundle args = this.getArguments();
		if (args != null) {
			if (args.containsKey(WebView_F.EXTRA_URL)) {

				String url = args.getString(WebView_F.EXTRA_URL);

				String twitt = "twitter.com";
				if (url.contains(twitt)) {
					url = "http://mobile.twitter.com/" + url.substring(url.indexOf(twitt) + twitt.length());
					if (url.contains("//#!/")) {
						url = url.replace("//#!/", "/");
					}
					String userAgent = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
					mWebView.getSettings().setUserAgentString(userAgent);
				}

				prepareNewUrl(url, null);
			}
		}
	}
}
