package com.selbero.azimov;

import static com.selbero.azimov.testutil.GuideStart.assertInOrder;
import static com.selbero.azimov.testutil.GuideStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selbero.azimov.model.Category;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.GuideStart;
import com.selbero.azimov.testutil.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Browsing sessions by category: What's on's List action (EventCategoryList_Activity) lists the
 * categories, a category with sub-categories opens them, and a category opens its sessions
 * (EventList_Activity), from which a session's page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CategoryBrowseJobTest {

	@Test
	public void categoriesThenSubCategoriesThenTheirSessions() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			GuideStart.publish("{\"config\": [{\"key\": \"CONFIG_navigation_style\", \"value\": \"FOOTER\"},"
					+ " {\"key\": \"CONFIG_use_footer_tabs\", \"value\": \"1\"}]}");
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();

			// What's on's List action (the footer's Tracks tab opens the same list)
			GuideStart.clickMenuItem(whatsOn, "List");
			EventCategoryList_Activity tracks = GuideStart.<EventCategoryList_Activity>open(next(EventCategoryList_Activity.class)).get();
			View screen = tracks.getWindow().getDecorView();
			List<String> categories = Host.visibleTexts(screen);
			assertTrue(categories.toString(), categories.containsAll(List.of("Data", "Mobile")));
			assertFalse(categories.contains("Workshops"));

			// Data has a sub-category: it opens the list of Data's sub-categories
			GuideStart.click(screen, "Data");
			Intent intent = next(EventCategoryList_Activity.class);
			assertEquals(1, intent.getIntExtra(Category.KEY_SERIAL, -1));
			EventCategoryList_Activity data = GuideStart.<EventCategoryList_Activity>open(intent).get();
			screen = data.getWindow().getDecorView();
			assertTrue(Host.visibleTexts(screen).containsAll(List.of("All", "Workshops")));
			assertFalse(Host.visibleTexts(screen).contains("Mobile"));

			// a leaf category opens its sessions, shown or not in What's on, by name
			GuideStart.click(screen, "Workshops");
			intent = next(EventList_Activity.class);
			EventList_Activity workshops = GuideStart.<EventList_Activity>open(intent).get();
			List<String> sessions = Host.visibleTexts(workshops.getWindow().getDecorView());
			assertInOrder(sessions, "Tue 12 May, 8:00 AM", "Data Sketching Lab", "Tue 12 May, 12:00 PM",
					"Sketching Lab: Show and Tell");
			assertFalse(sessions.contains("Opening Keynote"));

			// "All" of Data: the sessions of Data and of its sub-categories
			GuideStart.click(screen, "All");
			EventList_Activity allData = GuideStart.<EventList_Activity>open(next(EventList_Activity.class)).get();
			sessions = Host.visibleTexts(allData.getWindow().getDecorView());
			assertInOrder(sessions, "Data Sketching Lab", "Opening Keynote", "Query Engines Workshop",
					"Sketching Lab: Show and Tell", "Streaming Pipelines in Practice");
			assertFalse(sessions.contains("Offline-first Android"));

			// a session opens its page (this one has no speaker whose page would be shown instead)
			GuideStart.click(workshops.getWindow().getDecorView(), "Sketching Lab: Show and Tell");
			intent = next(Event_Activity.class);
			assertEquals(101, intent.getIntExtra("com.selbero.azimov.model.Event.KEY_SERIAL", -1));
		}
	}
}
