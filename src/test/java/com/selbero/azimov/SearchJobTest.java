/*
 * Exercises the search screen of the sample event under Robolectric. setUp starts a local backend
 * and opens the event before every test. Each test then types into the search bar and waits with
 * Host.idleUntil for the list to reach an expected state. After that it checks the rows, their
 * order and the intent a tapped row starts. The type helper sets the search text directly, and
 * page reads only the list on the pager's current tab.
 */
package com.selbero.azimov;

import static com.selbero.azimov.SpeakersScreens.click;
import static com.selbero.azimov.SpeakersScreens.open;
import static com.selbero.azimov.SpeakersScreens.rows;
import static com.selbero.azimov.SpeakersScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TabHost;

import com.selbero.azimov.fragments.Search_List_F;
import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Searching the sample event (stubs/backend/sample_event.d/search.json, speakers.json): sessions,
 * speakers and venues in sections, the full list of a long section, and the top-filter pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchJobTest {

	/**
	 * Twelve speaker names that all contain "labs". The tests count how many of these rows are on
	 * screen, so headers and other rows never enter the count.
	 */
	private static final String[] LABS = { "Anchor Labs", "Beacon Labs", "Compass Labs", "Delta Labs",
			"Estuary Labs", "Ferry Labs", "Granite Labs", "Harbour Labs", "Isle Labs", "Jetty Labs", "Keel Labs",
			"Quayside Labs" };

	private Backend mBackend;

	@Before
	public void setUp() throws Exception {
		mBackend = Backend.start(Backend.SAMPLE_EVENT);
		SpeakersScreens.openSampleEvent(mBackend);
	}

	@After
	public void tearDown() throws Exception {
		// Screens are closed first, while the backend they were opened against is still running.
		SpeakersScreens.closeAll();
		mBackend.close();
	}

	@Test
	public void typedTextFindsSessionsSpeakersAndVenues_aResultOpensItsPage_noMatchShowsNone() throws Exception {
		// the action bar's Search item of the speakers tab
		Activity speakers = open(tab("EventTypeCategoryList_Activity"));
		SpeakersScreens.clickMenuItem(speakers, 99);
		Intent next = Host.nextStartedActivity();
		assertEquals(Search_Activity.class.getName(), next.getComponent().getClassName());
		Activity search = open(next);

		type(search, "hall");
		// Results arrive some time after typing, so this waits up to 5000 ms for all four rows.
		// One match gives the singular header "1 RESULT".
		assertTrue(Host.idleUntil(() -> rows(search).containsAll(Arrays.asList("Hallway Chats: Data Stories",
				"1 RESULT IN SPEAKERS", "Jo Hallam", "Main Hall")), 5000));
		List<String> rows = rows(search);
		// Sections keep a fixed order: the session row comes before the speaker, and the speaker
		// before the venue.
		assertTrue(rows.indexOf("Hallway Chats: Data Stories") < rows.indexOf("Jo Hallam"));
		assertTrue(rows.indexOf("Jo Hallam") < rows.indexOf("Main Hall"));

		click(search, "Jo Hallam");
		assertEquals(500, Host.nextStartedActivity().getIntExtra(Index.KEY_SERIAL, -1));
		click(search, "Main Hall");
		next = Host.nextStartedActivity();
		assertEquals(Venue_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("serial", -1));
		// a session with a speaker opens the speaker's page, told where it came from
		click(search, "Hallway Chats: Data Stories");
		next = Host.nextStartedActivity();
		assertEquals(500, next.getIntExtra(Index.KEY_SERIAL, -1));
		// Both extras hold 500, so the speaker's serial is the page to show and also the origin
		// the page is told about.
		assertEquals(500, next.getIntExtra(Index.KEY_EVENT_SERIAL_COME_FROM, -1));

		type(search, "zzq");
		// Waiting for the old result to go away makes sure the list reflects "zzq", not "hall",
		// before it is compared whole.
		assertTrue(Host.idleUntil(() -> !rows(search).contains("Jo Hallam"), 5000));
		// An exact list: with no match, each section still shows its header with a count of 0 and
		// nothing else.
		assertEquals(Arrays.asList("0 RESULTS IN SESSIONS", "0 RESULTS IN SPEAKERS", "0 RESULTS IN VENUES"),
				rows(search));
	}

	@Test
	public void moreThanTenResultsOpenTheSectionsFullList_tenOrFewerShowInPlace() throws Exception {
		Activity search = open(new Intent(RuntimeEnvironment.getApplication(), Search_Activity.class));
		type(search, "labs");
		assertTrue(Host.idleUntil(() -> rows(search).contains("12 RESULTS IN SPEAKERS"), 5000));
		// three shown, the best matches (shortest names first): Isle Labs, Keel Labs, ...
		assertEquals(3, rows(search).stream().filter(Arrays.asList(LABS)::contains).count());
		assertTrue(rows(search).containsAll(Arrays.asList("Isle Labs", "Keel Labs")));

		// Twelve results with three shown leaves 9, hence "9 more". Twelve is over ten, so the tap
		// starts ShowMoreList_Activity.
		click(search, "9 more");
		Intent next = Host.nextStartedActivity();
		assertEquals(ShowMoreList_Activity.class.getName(), next.getComponent().getClassName());
		Activity all = open(next);
		assertTrue(Host.idleUntil(() -> rows(all).containsAll(Arrays.asList(LABS)), 5000));
		click(all, "Anchor Labs");
		assertEquals(203, Host.nextStartedActivity().getIntExtra(Index.KEY_SERIAL, -1));

		// nine "e" labs: three, then "6 more" opens them in place
		type(search, "e labs");
		// Of the twelve LABS names, nine contain an e in either case. Three show, so 9 - 3 gives
		// "6 more".
		assertTrue(Host.idleUntil(() -> rows(search).contains("9 RESULTS IN SPEAKERS"), 5000));
		click(search, "6 more");
		// Nine is not over ten, so the tap starts no activity and the rest open in the same list.
		assertNull(Host.nextStartedActivity());
		assertTrue(Host.idleUntil(() -> rows(search).containsAll(Arrays.asList("Beacon Labs", "Quayside Labs")), 5000));
		assertEquals(9, rows(search).stream().filter(Arrays.asList(LABS)::contains).count());
	}

	@Test
	public void topFilterPagerSearchesWithinTheTopFilterOfItsTab() throws Exception {
		// The setting goes straight into the config table before Search_Activity is opened, so it
		// is already there when the screen starts.
		Database.getDB().getSQLiteDatabase().execSQL("INSERT INTO config (key, value) VALUES (?, ?)",
				new Object[] { "CONFIG_enable_search_topfilters", "1" });
		Activity search = open(new Intent(RuntimeEnvironment.getApplication(), Search_Activity.class));
		type(search, "hall");
		// swipe to the tab "Conference" (Robolectric's TabHost has no clickable tab indicators)
		ViewPager pager = search.findViewById(R.id.pager);
		// Page 1 is the second tab, and the assertion checks that the TabHost follows the pager.
		pager.setCurrentItem(1);
		assertEquals("Conference", ((TabHost) search.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		// the session and the speaker of top filter Conference; Main Hall has none
		assertTrue(Host.idleUntil(() -> page(search).contains("Hallway Chats: Data Stories"), 5000));
		// These counts cover Conference alone: one session, one speaker and no venue, whereas the
		// plain search also found Main Hall.
		assertTrue(page(search).containsAll(Arrays.asList("1 RESULT IN SESSIONS", "1 RESULT IN SPEAKERS",
				"Jo Hallam", "0 RESULTS IN VENUES")));
	}

	/** The texts of the search list on the pager's current tab. */
	private static List<String> page(Activity search) {
		// The pager fragment sits in R.id.layout. Its current fragment is cast to Search_List_F,
		// so this works only while that tab holds a search list.
		TabsPager_F pager = (TabsPager_F) ((Search_Activity) search).getSupportFragmentManager()
				.findFragmentById(R.id.layout);
		return Host.visibleTexts(((Search_List_F) pager.getCurrentFragment()).getListView());
	}

	/** Types into the search bar, as a user would. */
	private static void type(Activity search, String text) {
		((EditText) search.findViewById(R.id.search_edit)).setText(text);
	}
}
