/*
 * Runs a browser-based authorization flow in a CustomWebView. It loads a start URL from the
 * arguments and checks every navigation until one contains the given redirect URL. The parameters
 * of that URL are parsed into a Bundle and passed to the hosting activity through
 * OnWebAuthFinishListener, which the activity must implement. Page-load progress reaches the
 * activity only if it also implements this class's OnProgressChangedListener.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbero.azimov.R;
import com.selbero.azimov.model.CustomWebView;
import com.selbero.azimov.util.Util;

public class WebAuth_F extends Azimov_F {

	public static final String KEY_URL = "com.selbero.azimov.fragments.WebAuth_F.KEY_URL";
	public static final String KEY_REDIRECT_URL = "com.selbero.azimov.fragments.WebAuth_F.KEY_REDIRECT_URL";
	public static final String TAG = "WebAuth_F";

	private CustomWebView mWebView;
	private String mUrl;
	private String mRedirectUrl;
	private OnWebAuthFinishListener mWebAuthListener;
	private OnProgressChangedListener mListenerProgress;



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The progress listener is optional, so it is checked with instanceof rather than with a
		// cast that would throw.
		if (activity instanceof OnProgressChangedListener) {
			mListenerProgress = (OnProgressChangedListener) activity;
		}

		try {
			mWebAuthListener = (OnWebAuthFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnWebAuthFinishListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		mWebView = (CustomWebView) getView().findViewById(R.id.webview);

		mWebView.setWebViewClient(new AuthWebViewClient());
		mWebView.setWebChromeClient(new AuthWebChromeClient());

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		Bundle args = getArguments();
		if (args != null) {
			// Both keys are required. If either one is missing, nothing is loaded and mRedirectUrl
			// stays null.
			if (args.containsKey(KEY_URL) && args.containsKey(KEY_REDIRECT_URL)) {

				mUrl = args.getString(KEY_URL);
				mRedirectUrl = args.getString(KEY_REDIRECT_URL);

				// Any current load, the displayed page and the back history are cleared first, so
				// the flow starts from the start URL alone.
				mWebView.stopLoading();
				mWebView.clearView();
				mWebView.clearHistory();

				mWebView.loadUrl(mUrl);

			}
		}

	}

	/******************************************************************
	 * INNER CLASSES ******************************************************************
	 */

	/**
	 * this class handles all important stuff during loading url navigation
	 * 
	 */
	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The default of false lets the WebView load any URL that is not the redirect by
			// itself.
			boolean value = false;

			// This is a substring match, so a URL that contains the redirect URL anywhere,
			// including with a query string after it, ends the flow. Returning true keeps the
			// WebView from loading that URL.
			if (url.contains(mRedirectUrl)) {
				Bundle values = Util.parseUrl(url);

				mWebAuthListener.onWebAuthFinish(values);

				value = true;
			}

			return value;
		}

	}

	private class AuthWebChromeClient extends WebChromeClient {

		/* отслеживание прогресса загрузки */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// The listener is null when the activity does not implement the progress interface,
			// and in that case progress is dropped.
			if (mListenerProgress != null) {
				mListenerProgress.onProgressChanged(newProgress);
			}
		}

	}

	/******************************************************************
	 * IMPLEMENTS IMPLEMENTATIONS ******************************************************************
	 */

	public interface OnWebAuthFinishListener {
		public abstract void onWebAuthFinish(Bundle values);
	}

	public interface OnProgressChangedListener {
		public abstract void onProgressChanged(int progress);
	}

}
