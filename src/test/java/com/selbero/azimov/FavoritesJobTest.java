/*
 * Favourites a session, a speaker and a venue on their own pages, then opens My schedule and, tab
 * by tab, waits for each row, unfavourites it from that row and waits for it to go. setUp clears
 * kept favourites and loads the sample event from a fresh Backend before each test; tearDown
 * closes it. A second test turns on category colours in the schedule and checks that a favourited
 * session still lists in My schedule after the schedule screen has run.
 */
package com.selbero.azimov;

import static com.selbero.azimov.FavoritesUi.clickFavoriteIn;
import static com.selbero.azimov.FavoritesUi.currentTab;
import static com.selbero.azimov.FavoritesUi.openTab;
import static com.selbero.azimov.FavoritesUi.rowWithText;
import static com.selbero.azimov.FavoritesUi.start;
import static com.selbero.azimov.FavoritesUi.startMySchedule;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.model.favorites.ModelFavorites;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Favourites and My schedule: favourite a session, a speaker and a venue on their pages, see each
 * in its tab of Favorites_Activity, unfavourite it from its row there and see it leave.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

	/**
	 * The texts the rows show, used both to find a row and to wait for it.
	 */
	private static final String SESSION = "Hallway Track Feedback Clinic";
	private static final String SPEAKER = "Ana Ribeiro";
	private static final String VENUE = "Main Hall";

	private Backend mBackend;

	@Before
	public void setUp() throws Exception {
		Host.prepareDevice();
		// as on a fresh install: no favourites kept by an earlier test in this JVM
		Favorites.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
		// A new backend per test, closed in tearDown.
		mBackend = Backend.start(Backend.SAMPLE_EVENT);
		EventDb.open(RuntimeEnvironment.getApplication(), mBackend, "demo2026", null);
	}

	@After
	public void tearDown() throws Exception {
		mBackend.close();
	}

	@Test
	public void favouritedOnItsPage_showsInItsTab_andLeavesItWhenUnfavouritedFromItsRow() throws Exception {
		// On a session page the favourite button sits in the row showing the session's title.
		Activity session = start(Event_Activity.class, Event.KEY_SERIAL, 401);
		clickFavoriteIn(rowWithText(session, SESSION));
		Activity speaker = start(Event_Activity.class, Index.KEY_SERIAL, 1);
		clickFavoriteIn(speaker.findViewById(R.id.favoriteIndex));
		// The label turns to the added text once the speaker is favourited.
		assertNotNull(Host.findViewWithText(speaker.findViewById(R.id.favoriteIndex), "ADDED TO MY FAVORITES"));
		Activity venue = start(Venue_Activity.class, "serial", 1);
		clickFavoriteIn(venue.findViewById(R.id.favoriteVenue));

		Application app = RuntimeEnvironment.getApplication();
		// Checks the model before listing, so a missing row later points at the listing, not at
		// the favouriting.
		assertTrue(ModelFavorites.isFavorite(app, "event", 401));
		assertTrue(ModelFavorites.isFavorite(app, "event_type", 1));
		assertTrue(ModelFavorites.isFavorite(app, "venue", 1));

		Favorites_Activity mySchedule = startMySchedule();

		// CONFIG_favorites_tabs: EVENT,INDEX,VENUE,NOTE
		String[][] tabs = {{"0", SESSION, "event", "401"}, {"1", SPEAKER, "event_type", "1"}, {"2", VENUE, "venue", "1"}};
		// Each entry: tab position, row text, favourite type and serial.
		for (String[] t : tabs) {
			openTab(mySchedule, Integer.parseInt(t[0]));
			// The tab's list loads asynchronously, so this waits up to 5 seconds for the row.
			assertTrue(t[1], Host.idleUntil(() -> rowWithText(currentTab(mySchedule), t[1]) != null, 5000));
			clickFavoriteIn(rowWithText(currentTab(mySchedule), t[1]));
			// The model drops the favourite at once, before the row leaves.
			assertFalse(ModelFavorites.isFavorite(app, t[2], Integer.parseInt(t[3])));
			assertTrue(t[1], Host.idleUntil(() -> rowWithText(currentTab(mySchedule), t[1]) == null, 5000));
		}
	}

	@Test
	public void categoryColoursInTheSchedule_leaveMyScheduleListing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Turns on the schedule's category colours directly in the event database.
		Database.getDB(app).getSQLiteDatabase().execSQL("INSERT INTO config (key, value) VALUES (?, ?)",
				new Object[] { "CONFIG_enable_category_color_in_schedule", "1" });
		// Favourites session 401 without opening its page.
		EventFavorites.addEvent(app, 401);
		// the schedule's query joins the category colour; My schedule's own query has no such join
		Robolectric.buildActivity(Events_ListToday_Activity.class).setup();
		// Runs the schedule's queued work before My schedule opens.
		Host.idleUntil(() -> true, 0);
		Favorites_Activity mySchedule = startMySchedule();
		assertTrue(Host.idleUntil(() -> rowWithText(currentTab(mySchedule), SESSION) != null, 5000));
	}
}
