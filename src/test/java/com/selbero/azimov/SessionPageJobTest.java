package com.selbero.azimov;

import static com.selbero.azimov.testutil.GuideStart.assertInOrder;
import static com.selbero.azimov.testutil.GuideStart.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.GuideStart;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MapHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A session's page (Event_Activity with EventDetails_F), opened from What's on or by a deep link:
 * its name, time, venue, description, links, speakers, sponsors, sub-events, categories, related
 * sessions and map; and the pages it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SessionPageJobTest {

	private static final String EVENT_SERIAL = "com.selbero.azimov.model.Event.KEY_SERIAL";

	@Test
	public void sessionPageShowsTheSession_andLeadsToItsLinksParts_speakersAndDeepLinks() throws Exception {
		MapHost.prepareDevice();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// this event's lists open sessions' own pages, with a map of the room
			GuideStart.publish("{\"config\": [{\"key\": \"CONFIG_force_detail_event_view\", \"value\": \"1\"},"
					+ " {\"key\": \"CONFIG_event_enable_map\", \"value\": \"1\"}]}");
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			whatsOn.findViewById(R.id.day_prev).performClick();
			GuideStart.settle();
			GuideStart.click(whatsOn.getWindow().getDecorView(), "Data Sketching Lab");
			Intent intent = next(Event_Activity.class);
			assertEquals(100, intent.getIntExtra(EVENT_SERIAL, -1));

			Event_Activity page = GuideStart.<Event_Activity>open(intent).get();
			View screen = page.getWindow().getDecorView();
			List<String> texts = Host.visibleTexts(screen);
			assertInOrder(texts, "Workshops", "Data Sketching Lab", "Bring a laptop",
					"TIME AND PLACE", "Tue 12 May, 8:00 AM", "Room A", "FLOOR PLAN",
					"ABOUT THIS SESSION", "Sketch a data pipeline on paper, then build it in an hour.",
					"LINKS", "Visit website", "Follow on Twitter",
					"SPEAKERS", "Ana Ribeiro", "Mei Lin",
					"SPONSORED BY", "Northwind Data",
					"SESSIONS IN THIS SESSION", "Sketching Lab: Show and Tell",
					"TRACKS", "Workshops",
					"RELATED SESSIONS", "Streaming Pipelines in Practice", "Query Engines Workshop");

			// the map block shows the session's room
			assertEquals(View.VISIBLE, page.findViewById(R.id.mapLabel).getVisibility());
			GoogleMap map = MapHost.map(page);
			assertEquals("lat/lng: (41.1498,-8.6112)", map.getCameraPosition().target.toString());

			// contact links open the session's site
			GuideStart.click(screen, "Visit website");
			Intent web = Host.nextStartedActivity();
			if (Intent.ACTION_CHOOSER.equals(web.getAction())) {
				web = web.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://localhost:8089/sessions/data-sketching-lab", web.getDataString());

			// a speaker opens the speaker's page; a sub-event its own page, which names its parent
			GuideStart.click(screen, "Mei Lin");
			assertEquals(3, next(Event_Activity.class).getIntExtra("com.selbero.azimov.model.Index.KEY_SERIAL", -1));
			GuideStart.click(screen, "Sketching Lab: Show and Tell");
			intent = next(Event_Activity.class);
			assertEquals(101, intent.getIntExtra(EVENT_SERIAL, -1));
			View part = GuideStart.<Event_Activity>open(intent).get().getWindow().getDecorView();
			assertInOrder(Host.visibleTexts(part), "Sketching Lab: Show and Tell", "PART OF", "Data Sketching Lab",
					"Each team shows what it built in the lab.");

			// a deep link to a session opens its page
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("azimov://open/session/4"));
			link.setClass(RuntimeEnvironment.getApplication(), Event_Activity.class);
			View linked = GuideStart.<Event_Activity>open(link).get().getWindow().getDecorView();
			assertInOrder(Host.visibleTexts(linked), "Query Engines Workshop", "Hands-on", "Wed 13 May, 9:30 AM",
					"Write a tiny query engine.", "Mei Lin");

			// a deep link to a venue, sent to the activity the manifest names for it, opens the venue's page
			link = new Intent(Intent.ACTION_VIEW, Uri.parse("azimov://open/venue/300"));
			ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
			link.setClassName(target.packageName, target.name);
			GuideStart.open(link);
			intent = next(Venue_Activity.class);
			assertEquals(300, intent.getIntExtra("serial", -1));
			assertInOrder(Host.visibleTexts(GuideStart.<Venue_Activity>open(intent).get().getWindow().getDecorView()),
					"Harbour Pavilion", "Lunch, coffee and the evening reception.");
		}
	}
}
