/*
 * Opens the sample event through MapHost and starts the map screen from its tab's intent, then
 * taps its List action. Each tap only records a started intent, so the test checks the class and
 * extras of each intent and launches that activity itself. The path runs from the category list to
 * the venues of category 300 and ends at the intent for venue 300.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selbero.azimov.model.Category;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MapHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The map's List action: the venue categories, then the top-level venues of one, then a venue.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueListsJobTest {

	/**
	 * Upper bound in ms for each list to fill after its screen is launched.
	 */
	private static final long TIMEOUT = 15000;

	@Before
	public void setUp() {
		// The map screens need MapHost's device setup rather than Host.prepareDevice alone.
		MapHost.prepareDevice();
	}

	@Test
	public void listActionBrowsesVenueCategoriesThenVenuesThenOpensOne() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			Places_GMap_Activity map = Robolectric.buildActivity(Places_GMap_Activity.class,
					MapHost.tabIntent(Places_GMap_Activity.class)).setup().get();

			MapHost.tapAction(map, "List");
			// The intent the List action started; nothing launches it, so launch does.
			Intent intent = Host.nextStartedActivity();
			assertEquals(VenueCategoryList_Activity.class.getName(), intent.getComponent().getClassName());
			View categories = launch(VenueCategoryList_Activity.class, intent).getWindow().getDecorView();
			// The category rows arrive after setup, so the test waits until all three show.
			assertTrue(Host.idleUntil(() -> Host.visibleTexts(categories)
					.containsAll(Arrays.asList("Session rooms", "Services", "Food & drink")), TIMEOUT));

			MapHost.tap(categories, "Food & drink");
			intent = Host.nextStartedActivity();
			assertEquals(VenueList_Activity.class.getName(), intent.getComponent().getClassName());
			// The category list passes the tapped category's serial, 300 for "Food & drink", under
			// Category.KEY_SERIAL.
			assertEquals(300, intent.getIntExtra(Category.KEY_SERIAL, -1));
			View venues = launch(VenueList_Activity.class, intent).getWindow().getDecorView();
			assertTrue(Host.idleUntil(() -> Host.visibleTexts(venues).contains("Harbour Pavilion"), TIMEOUT));
			// only top-level venues: the terrace is part of the pavilion; other categories' venues are not listed
			assertFalse(Host.visibleTexts(venues).contains("Pavilion Terrace"));
			assertFalse(Host.visibleTexts(venues).contains("Main Hall"));

			MapHost.tap(venues, "Harbour Pavilion");
			intent = Host.nextStartedActivity();
			assertEquals(Venue_Activity.class.getName(), intent.getComponent().getClassName());
			// The venue screen gets the tapped venue's serial under the plain key "serial"; -1
			// would mean it is missing.
			assertEquals(300, intent.getIntExtra("serial", -1));
		}
	}

	/**
	 * Builds and sets up the activity with the given intent, with no controller kept for teardown.
	 */
	private static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
