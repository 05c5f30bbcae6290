/*
 * Opens RssFeed_Activity on a feed URL served by the local backend and waits until the list has
 * three items. It checks their order and the first item's date, formatted in the event's time
 * zone, then taps an item and checks that the web view intent carries its http link. open() builds
 * the intent the activity is started with.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;
import com.selbero.azimov.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A news feed (RssFeed_Activity) as the "More" page's rss link opens it: the items of the feed
 * served on localhost, newest first; an item opens in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedJobTest {

	@Before
	public void setUp() {
		Host.prepareDevice();
	}

	@Test
	public void feedItemsAreListedAndOpenInTheWebView() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// The URL uses the feed scheme; the item link checked below is plain http on the same
			// port.
			RssFeed_Activity feed = open("feed://localhost:" + Backend.port() + "/media/rss/news.xml");
			ListView list = (ListView) feed.findViewById(android.R.id.list);
			// The adapter may still be null while the feed loads, so it is tested before its
			// count.
			assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000));

			List<List<String>> rows = MediaEvent.rows(list);
			// pubDate 2026-05-12 16:00 UTC, shown in the event's time zone
			SimpleDateFormat shown = new SimpleDateFormat("MMMM d, yyyy, HH:mm:ss");
			shown.setTimeZone(DateUtil.getFestivalTimeZone());
			assertEquals(Arrays.asList("Evening reception at the Harbour Pavilion",
					shown.format(new Date(Instant.parse("2026-05-12T16:00:00Z").toEpochMilli()))), rows.get(0));
			assertEquals("Keynote moved to Hall B", rows.get(1).get(0));
			assertEquals("Registration desk opens at 8:00", rows.get(2).get(0));

			Intent item = MediaEvent.tap(list, "Keynote moved to Hall B");
			assertEquals(WebView_Activity.class.getName(), item.getComponent().getClassName());
			assertEquals("http://localhost:" + Backend.port() + "/media/news/news/1012.html",
					item.getStringExtra(WebView_F.EXTRA_URL));
		}
	}

	/** RssFeed_Activity started as ActionLinks_F.rss starts it. */
	private static RssFeed_Activity open(String url) {
		// Carries the feed URL and the top-level index 5 in the extras the activity reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssFeed_Activity.class);
		intent.putExtra(RssFeed_Activity.EXTRA_FEED_URL, url);
		intent.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", 5);
		return Robolectric.buildActivity(RssFeed_Activity.class, intent).setup().get();
	}
}
