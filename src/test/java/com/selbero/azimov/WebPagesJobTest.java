/*
 * Checks which URL each web screen loads, reading it from the WebView's Robolectric shadow instead
 * of rendering pages. The first test walks the guide tab, pages opened by URL, the Live tabs and
 * the Live list against the sample backend. The second drives the sign-in screen's WebViewClient
 * by hand to show that pages on the way keep it open and only the redirect URL ends it, with the
 * redirect's query values returned decoded in the result intent.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.selbero.azimov.fragments.WebAuth_F;
import com.selbero.azimov.fragments.WebViewTwitter_F;
import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In-app web pages: the web view tab (a bundled page), a given URL, a twitter.com URL; the Live
 * tabs; the Live list; the web sign-in page that captures its redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

	@Before
	public void setUp() {
		Host.prepareDevice();
	}

	@Test
	public void webViewLiveTabsAndLiveListShowTheirPages() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);

			// the "Guide" tab: its bundled page
			WebView_Activity guide = Robolectric.buildActivity(WebView_Activity.class, MediaEvent.tab("WebView_Activity")).setup().get();
			// The guide tab loads its page from the app's assets.
			assertEquals("file:///android_asset/html/guide.html", loaded(guide));

			// a page opened by URL (Util.openWebsite, as the links and news items open them)
			String page = "http://localhost:" + Backend.port() + "/media/news/news/1012.html";
			// A plain URL is loaded unchanged.
			assertEquals(page, loaded(open(page)));
			WebView_Activity twitter = open("http://twitter.com/#!/DemoConf");
			// A twitter.com URL gets its own fragment type.
			assertTrue(fragment(twitter) instanceof WebViewTwitter_F);
			// That fragment loads the mobile form of the address, with the "#!" path turned into a
			// plain one.
			assertEquals("http://mobile.twitter.com/DemoConf", loaded(twitter));

			// Live: one web view, a tab per live_tabs_labels entry
			Live_Tabs_Activity live = Robolectric.buildActivity(Live_Tabs_Activity.class, MediaEvent.tab("Live_Tabs_Activity")).setup().get();
			// The Live screen starts on its first tab's URL from the backend.
			assertEquals("http://localhost:" + Backend.port() + "/live/news.html", loaded(live));
			live.findViewById(R.id.tab_2).performClick();
			// The second tab loads the second entry of live_tabs_urls into the same web view.
			assertEquals(live.getResources().getStringArray(R.array.live_tabs_urls)[1], loaded(live));
			live.findViewById(R.id.tab_1).performClick();
			// Going back to tab 1 loads its URL again.
			assertEquals("http://localhost:" + Backend.port() + "/live/news.html", loaded(live));

			// the Live list: the gallery, a fixed address, the event's Facebook page
			Live_List_Activity social = Robolectric.buildActivity(Live_List_Activity.class, MediaEvent.tab("Live_List_Activity")).setup().get();
			ListView list = (ListView) social.findViewById(android.R.id.list);
			// The Live list has five rows.
			assertEquals(5, list.getAdapter().getCount());
			assertEquals(GalleryPreview_Activity.class.getName(), MediaEvent.tap(list, "Photo Gallery").getComponent().getClassName());
			// Rows that open a web page pass the address in WebView_F.EXTRA_URL.
			assertEquals("http://portal.example/lxp/aboutHP/", MediaEvent.tap(list, "HP ePrint").getStringExtra(WebView_F.EXTRA_URL));
			assertEquals("http://localhost:" + Backend.port() + "/live/facebook.html",
					MediaEvent.tap(list, "ExampleFest on Facebook").getStringExtra(WebView_F.EXTRA_URL));
		}
	}

	@Test
	public void webSignInEndsAtItsRedirectWithTheValuesItCarries() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAuth_Activity.class);
		// No backend runs here; the shadow only records which URL was asked for.
		intent.putExtra(WebAuth_F.KEY_URL, "http://localhost:8089/oauth/authorize?client=demo");
		intent.putExtra(WebAuth_F.KEY_REDIRECT_URL, "http://localhost/done");
		WebAuth_Activity auth = Robolectric.buildActivity(WebAuth_Activity.class, intent).setup().get();
		WebView web = (WebView) auth.findViewById(R.id.webview);
		assertEquals("http://localhost:8089/oauth/authorize?client=demo", shadowOf(web).getLastLoadedUrl());

		// pages on the way load in the view; the redirect ends the sign-in
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/oauth/login"));
		assertFalse(auth.isFinishing());
		// True for the redirect URL: the screen handles it and finishes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/done?token=abc%20d&user=7"));
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// "abc%20d" comes back decoded as "abc d".
		assertEquals("abc d", shadowOf(auth).getResultIntent().getStringExtra("token"));
		assertEquals("7", shadowOf(auth).getResultIntent().getStringExtra("user"));
	}

	private static WebView_Activity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebView_Activity.class);
		intent.putExtra(WebView_F.EXTRA_URL, url);
		return Robolectric.buildActivity(WebView_Activity.class, intent).setup().get();
	}

	private static Object fragment(Azimov_Activity activity) {
		// The fragment the activity placed in its R.id.layout container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	private static String loaded(Activity activity) {
		// The shadow's last loaded URL, or null if nothing was loaded.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
