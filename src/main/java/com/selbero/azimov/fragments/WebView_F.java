/*
 * Hosts a CustomWebView that loads one of two things from the fragment arguments: a URL, by GET or
 * by POST when post data is given, or an inline HTML string. CustomWebViewClient intercepts
 * navigation. Links with the app's pid scheme or the market scheme go to an external intent, PDF
 * links are downloaded and opened outside the view, and all other URLs load in the same view. Page
 * progress and PDF download progress both go to the hosting activity through
 * OnProgressChangedListener, which onAttach requires. Subclasses use mWebView and prepareNewUrl to
 * load other URLs.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFileDownloadingListener;
import com.selbero.azimov.model.CustomWebView;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Util;

import java.io.File;

import org.apache.http.util.EncodingUtils;

/**
 * this fragment implements a generic webview to open external links.
 * It can navigate though the links, it is able to load local html string
 * or just an URL, even a PDF
 * 
 */
public class WebView_F extends Azimov_F {

	/******************************************************************
	 * MEMBERS & CONSTANTS
	 ******************************************************************/
	public static final String TAG = WebView_F.class.getSimpleName();
	
	/**
	 * These are argument keys. EXTRA_URL takes precedence over EXTRA_HTML_STRING, and
	 * EXTRA_CANGOBACK and EXTRA_POSTDATA are read only when a URL is given.
	 */
	public static final String EXTRA_URL = "com.selbero.azimov.fragments.WebView_F.EXTRA_URL";
	public static final String EXTRA_CANGOBACK = "com.selbero.azimov.fragments.WebView_F.EXTRA_CANGOBACK";
	public static final String EXTRA_HTML_STRING = "com.selbero.azimov.fragments.WebView_F.EXTRA_HTML_STRING";
	public static final String EXTRA_POSTDATA = "com.selbero.azimov.fragments.WebView_F.EXTRA_POSTDATA";

	protected CustomWebView mWebView;
	private OnProgressChangedListener mListenerProgress;
	private String currentBaseUrl;
	

	/* (non-Javadoc)
	 * @see com.selbero.azimov.fragments.Azimov_F#initGA()
	 */
	@Override
	protected void initGA() {
		Bundle args = this.getArguments();
		if (args != null) {
			if (args.containsKey(EXTRA_URL)
					&& !TextUtils.isEmpty(args.getString(EXTRA_URL))) {
				
				// For a URL u, the tracked page URI becomes the app pid, then "/Browser/", then u.
				mGAPageUri = Model.getPid(getActivity()) + "/Browser/" + args.getString(EXTRA_URL);
				
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	protected void initDataset(Bundle savedInstanceState) {
		
		// The page URI is set from the arguments before the view is configured and loaded.
		initGA();
		
		mWebView = (CustomWebView) getView().findViewById(R.id.webview);

		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient());

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		
		
		
		mWebView.requestFocus(View.FOCUS_DOWN); 
		
		
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);

		// On press or release, the view takes focus back if it has lost it. Returning false still
		// passes the event on to the WebView's own touch handling.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_DOWN:
	                    if (!v.hasFocus()) {
	                        v.requestFocus();
	                    }
	                    break;
	                
	                }
				return false;
			}
			
		});
		
		// Downloads offered by pages are only logged here. Nothing is fetched or saved.
		mWebView.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

				Log.d(TAG, "url: " + url + "\nmimetype: " + mimetype);

			}
		});

		Bundle args = this.getArguments();
		if (args != null) {

			// An empty URL counts as absent, and control then falls through to the HTML string
			// branch.
			if (args.containsKey(EXTRA_URL) && !TextUtils.isEmpty(args.getString(EXTRA_URL))) {
				
				String url = args.getString(EXTRA_URL);
				String postData = null;
				
				if (args.containsKey(EXTRA_CANGOBACK)){
					// backEnabled is set only when the key is given; otherwise the CustomWebView
					// keeps its own value.
					mWebView.backEnabled = args.getBoolean(EXTRA_CANGOBACK);
				}
				
				if (args.containsKey(EXTRA_POSTDATA)){
					postData = args.getString(EXTRA_POSTDATA);
				}

				prepareNewUrl(url, postData);
			} else if (args.containsKey(EXTRA_HTML_STRING) && !TextUtils.isEmpty(args.getString(EXTRA_HTML_STRING))) {

				// The HTML is loaded with no encoding argument. If neither argument is usable, the
				// view stays blank.
				mWebView.loadData(args.getString(EXTRA_HTML_STRING), "text/html", null);

			}
		}
	}
	
	/**
	 * Stops the current load, blanks the page and drops the back history, so the next URL starts
	 * without the earlier pages in its history.
	 */
	public void cleanWebview(){
		mWebView.stopLoading();
		mWebView.clearView();
		mWebView.clearHistory();
	}
	
	/**
	 * If you want to do a GET request, then postData must be set to null
	 */
	public void prepareNewUrl(String newUrl, String postData) {
		
		// The URL is stored before the view is cleared, so it always names the most recent
		// request, even while that request is still loading.
		currentBaseUrl = newUrl;
		cleanWebview();

		// Both null and empty post data lead to a plain GET through loadUrl.
		if (postData != null && postData.length() != 0){
			mWebView.postUrl(newUrl, EncodingUtils.getBytes(postData, "BASE64"));
		} else {
			mWebView.loadUrl(newUrl);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListenerProgress = (OnProgressChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnProgressChangedListener");
		}
	}

	/******************************************************************
	 * INNER CLASSES ******************************************************************
	 */

	/**
	 * this class handles all important stuff during loading url navigation
	 * 
	 */
	protected class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Uri uri = Uri.parse(url);
			
			// Links whose scheme is the app's pid or "market" are handed to an external intent and
			// not loaded here.
			if (uri.getScheme().equalsIgnoreCase(Model.getPid(getActivity())) || uri.getScheme().equalsIgnoreCase("market")) {
				Util.intent_actionView(getActivity(), url, "Open link");
			} else {
				// Only URLs that end exactly in ".pdf" take this path, so a PDF link with a query
				// string after the extension loads in the view instead.
				if (url.endsWith(".pdf")) {
					FileCacher.loadPdf(getActivity(), url, false, null, new FileCache.Listener() {
						@Override
						public void resourceLoaded(final String uri, final File fileDownloaded, String errorMsg, boolean newThread) {
							
							// The callback can arrive after the fragment has been detached, so it
							// checks for detachment and for a null activity before doing anything.
							// Opening the file is posted to the UI thread, and a null file means
							// nothing is opened.
							if (!WebView_F.this.isDetached()) {
								final Activity a = WebView_F.this.getActivity();
								if (a != null) {
									a.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (fileDownloaded != null) {
												Util.openPdf(a, fileDownloaded);
											}
										}
									});
									
									// Reports 100 once the download callback has run, whether or
									// not a file arrived.
									mListenerProgress.onProgressChanged(100);
									
								}
							}
						}
					}, new OnFileDownloadingListener() {
						@Override
						public void onFileDownloading(long contentDownloaded, long contentLength) {
							// The multiplication uses long arithmetic before dividing, so partial
							// progress is not cut to zero. For example, 512 of 2048 bytes gives
							// 100*512/2048 = 25.
							mListenerProgress.onProgressChanged((int)(100L * contentDownloaded / contentLength));
						}
					});
				} else {
					view.loadUrl(url);
				}
			}

			// Always returns true, so the WebView never loads on its own. Ordinary links are
			// loaded explicitly through view.loadUrl above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	private class CustomWebChromeClient extends WebChromeClient {

		/* отслеживание прогресса загрузки */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// Forwards the WebView's 0 to 100 page progress unchanged. This relies on the activity
			// implementing the listener, which onAttach enforces.
			mListenerProgress.onProgressChanged(newProgress);
		}

	}

	/******************************************************************
	 * IMPLEMENTS IMPLEMENTATIONS ******************************************************************
	 */

	public interface OnProgressChangedListener {
		public abstract void onProgressChanged(int progress);
	}
	
	/**
	 * Only asks for a new layout pass. The page is not reloaded, and nothing happens before
	 * initDataset has found the view.
	 */
	public void refresh() {
        if (mWebView != null) {
        	mWebView.requestLayout();
        }
	}

}
