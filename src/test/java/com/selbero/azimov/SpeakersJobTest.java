/*
 * Walks the speaker and exhibitor screens of the sample event. Each test opens a screen through
 * SpeakersScreens, waits for rows served by the local backend, taps a row and checks the intent it
 * starts, mostly by target class and serial extra. setUp starts the backend and opens the event,
 * and tearDown closes the screens before the backend. One test drives its own ActivityController
 * so it can recreate the screen. The speaker page test turns on native graphics so a downloaded
 * picture can be checked by pixel.
 */
package com.selbero.azimov;

import static com.selbero.azimov.SpeakersScreens.click;
import static com.selbero.azimov.SpeakersScreens.open;
import static com.selbero.azimov.SpeakersScreens.rows;
import static com.selbero.azimov.SpeakersScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.model.Category;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.favorites.IndexFavorites;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Browsing speakers and exhibitors (by category, A to Z, by top filter) and a speaker's page, on
 * the sample event (stubs/backend/sample_event.d/speakers.json). The screen is tall enough for
 * every row to show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SpeakersJobTest {

	private Backend mBackend;
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mBackend = Backend.start(Backend.SAMPLE_EVENT);
		SpeakersScreens.openSampleEvent(mBackend);
	}

	@After
	public void tearDown() throws Exception {
		SpeakersScreens.closeAll();
		mBackend.close();
	}

	@Test
	public void categoriesWithSponsorsUpFront_openTheListOfOneCategory_narrowedByTopFilter() throws Exception {
		Activity categories = open(tab("EventTypeCategoryList_Activity"));
		// Waits for a sponsor row, which comes after the categories, before reading the list.
		assertTrue(Host.idleUntil(() -> rows(categories).contains("Lighthouse Bank"), 5000));
		List<String> texts = rows(categories);
		// attendees entry, All, the categories, then the sponsors group in its own section
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ATTENDEES", "View attendees", "CATEGORIES",
				"Speakers", "Exhibitors", "SPONSORS", "Harbour Cloud", "Lighthouse Bank")));
		assertTrue(texts.indexOf("Exhibitors") < texts.indexOf("SPONSORS"));
		// Only the SPONSORS header matches "Sponsors" in any case, so the sponsors group is not
		// also listed as a category.
		assertEquals(1, texts.stream().filter("Sponsors"::equalsIgnoreCase).count());

		click(categories, "View attendees");
		// View attendees shows a dialog instead of starting a screen. The dialog is dismissed
		// before the list is used again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		click(categories, "Speakers");
		Intent next = Host.nextStartedActivity();
		assertEquals(IndexList_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(Category.KEY_SERIAL, -1));

		Activity speakers = open(next);
		assertTrue(Host.idleUntil(() -> rows(speakers).contains("Jo Hallam"), 5000));
		assertTrue(rows(speakers).containsAll(Arrays.asList("Ana Ribeiro", "Mei Lin", "Rita Costa", "Jo Hallam")));
		// The click is confined to the top bar, so "Conference" is found there and not in any
		// other row.
		click(speakers.findViewById(R.id.layout_topbar1), "Conference");
		// Ana Ribeiro falls outside Conference. Waiting for her row to go shows the filter has
		// taken effect, and Rita Costa stays.
		assertTrue(Host.idleUntil(() -> !rows(speakers).contains("Ana Ribeiro"), 5000));
		assertTrue(rows(speakers).contains("Rita Costa"));
		// one list header, however often the top filter changes
		assertEquals(1, rows(speakers).stream().filter("Speakers"::equalsIgnoreCase).count());

		click(speakers, "Rita Costa");
		next = Host.nextStartedActivity();
		assertEquals(Event_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(202, next.getIntExtra(Index.KEY_SERIAL, -1));
	}

	@Test
	public void topFilterStillNarrowsTheListOfACategoryAfterTheScreenIsRecreated() throws Exception {
		Intent intent = new Intent(mApp, IndexList_Activity.class).putExtra(Category.KEY_SERIAL, 1);
		// the screen rotated: the activity is made anew from its saved state
		ActivityController<IndexList_Activity> rotated = Robolectric.buildActivity(IndexList_Activity.class, intent).setup().recreate();
		try {
			// recreate has already rebuilt the activity from its saved state, so get returns the
			// new instance.
			Activity speakers = rotated.get();
			assertTrue(Host.idleUntil(() -> rows(speakers).contains("Ana Ribeiro"), 5000));
			click(speakers.findViewById(R.id.layout_topbar1), "Conference");
			assertTrue(Host.idleUntil(() -> !rows(speakers).contains("Ana Ribeiro"), 5000));
			assertTrue(rows(speakers).contains("Rita Costa"));
		} finally {
			// Placed in finally, so the recreated activity is paused, stopped and destroyed even
			// when an assertion fails.
			rotated.pause().stop().destroy();
		}
	}

	@Test
	public void aToZ_byNameIndex_withinAnEventCategoryWhenGiven() throws Exception {
		List<String> all = rows(open(tab("EventType_ListABC_Activity")));
		// name_index order: Anchor Labs (A) ... Rita Costa (C) before Delta Labs (D)
		assertTrue(all.toString(), all.indexOf("Compass Labs") < all.indexOf("Rita Costa"));
		// The order follows name_index, not the display name, which puts Rita Costa among the C
		// names.
		assertTrue(all.indexOf("Rita Costa") < all.indexOf("Delta Labs"));

		// event_category_serial 1 narrows the A to Z list to one event category, whose name heads
		// the list.
		Intent data = new Intent(mApp, EventType_ListABC_Activity.class).putExtra("event_category_serial", 1);
		Activity abc = open(data);
		// the event category "Data": Mei Lin (L) before Ana Ribeiro (R), no one else
		List<String> names = rows(abc);
		assertEquals(names.toString(), "Data", names.get(0));
		assertTrue(names.indexOf("Mei Lin") > 0 && names.indexOf("Mei Lin") < names.indexOf("Ana Ribeiro"));
		assertFalse(names.contains("Tom Okafor") || names.contains("Rita Costa"));

		click(abc, "Mei Lin");
		assertEquals(3, Host.nextStartedActivity().getIntExtra(Index.KEY_SERIAL, -1));
	}

	@Test
	public void topFiltersListOpensTheEntriesOfOne() throws Exception {
		Activity list = open(tab("TopFilterList_Activity"));
		assertEquals(Arrays.asList("Conference", "Expo"), rows(list));

		click(list, "Expo");
		Intent next = Host.nextStartedActivity();
		assertEquals(TopFilterDetails_Activity.class.getName(), next.getComponent().getClassName());
		// Expo's serial is read as a long, and it is 2.
		assertEquals(2L, next.getLongExtra(TopFilterDetails_Activity.KEY_SERIAL, -1));

		Activity expo = open(next);
		assertTrue(Host.idleUntil(() -> rows(expo).contains("Keel Labs"), 5000));
		List<String> texts = rows(expo);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Cloud", "Anchor Labs", "Keel Labs")));
		// Rita Costa, who shows under Conference, is not among Expo's entries.
		assertFalse(texts.contains("Rita Costa"));
		click(expo, "Anchor Labs");
		assertEquals(203, Host.nextStartedActivity().getIntExtra(Index.KEY_SERIAL, -1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures decoded as on a device
	public void speakerPage_pictureContactsSessionsAndFavourite() throws Exception {
		// as Index.launchDetailsActivityFromEventTypeSerial builds it
		Activity page = open(new Intent(mApp, Event_Activity.class).putExtra(Index.KEY_SERIAL, 202));
		View root = page.getWindow().getDecorView();
		List<String> texts = Host.visibleTexts(root);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Rita Costa", "CTO, Tidewater", "ABOUT",
				"Rita designs apps that keep working on flaky networks.", "CONTACT", "Email", "Call",
				"Visit website", "SESSIONS", "Offline Sync Clinic", "Designing for Flaky Networks")));

		ImageView thumb = page.findViewById(R.id.thumb);
		// The thumbnail counts as loaded only when it holds a bitmap whose pixel at (1, 1) equals
		// the expected ARGB value. Up to 10000 ms is allowed for fetching and decoding it.
		assertTrue(Host.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFC0603A, 10000));
		// The backend log shows the picture came from the server, by its request path.
		assertTrue(mBackend.log().contains("GET /speakers/pictures/rita_costa.png"));

		click(page, "Visit website");
		// Here the started intent is taken to be a chooser, and the view intent is read from
		// inside it.
		Intent web = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://tidewater.example/rita", web.getDataString());

		// Speaker 202 starts out as no favourite, so a single click must turn it on and show the
		// banner.
		assertFalse(IndexFavorites.isFavorite(page, 202));
		page.findViewById(R.id.favoriteIndex).performClick();
		assertTrue(IndexFavorites.isFavorite(page, 202));
		assertNotNull(Host.findViewWithText(root, "ADDED TO MY FAVORITES"));
	}
}
