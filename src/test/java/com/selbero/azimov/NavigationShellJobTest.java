/*
 * Checks the navigation that the app's screens share, in each style the event configuration
 * selects. These are the footer tab bar with a timed banner ad, the drawer opened from Home, and
 * the dropdown list used when no style is set. It also checks Up to the parent screen and the
 * offer of a newer event database. Each test starts a sample backend, publishes configuration or
 * data through GuideStart.publish, and launches the app. It then follows the intents each click
 * starts, through next, opening them as activities where the flow goes on. The h1600dp qualifier
 * gives every test a screen 1600dp tall.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.GuideStart.assertInOrder;
import static com.selbero.azimov.testutil.GuideStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.selbero.azimov.fragments.FooterTabbar_F;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.NavigationTabs;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.GuideStart;
import com.selbero.azimov.testutil.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The navigation shell every screen shares (Azimov_Activity): the footer, drawer and dropdown
 * styles the event's CONFIG_navigation_style picks, footer ads, Up, and the check that offers the
 * backend's newer event database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NavigationShellJobTest {

	/**
	 * Extra carried by a section's intent when it opens as a top-level screen. It is checked on
	 * the footer, drawer and Up intents.
	 */
	private static final String TOP_LEVEL = "com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL";
	/**
	 * Base64 image data published as the banner ad's picture.
	 */
	private static final String AD_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAACCAIAAADq9gq6AAAAEUlEQVR4nGOQz9+EFTHgkgAA6xEUAc2UGnUAAAAASUVORK5CYII=";

	@Test
	public void footerTabsOpenTheirSections_footerAdOpensItsLink() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// Footer style with banner ads switched on. One banner, with its serial, text, link
			// and picture, is published alongside.
			GuideStart.publish("{\"config\": [{\"key\": \"CONFIG_navigation_style\", \"value\": \"FOOTER\"},"
					+ " {\"key\": \"CONFIG_use_banner_ads\", \"value\": \"1\"},"
					+ " {\"key\": \"info_banner_ad_frequency_secs\", \"value\": \"6\"},"
					+ " {\"key\": \"info_banner_ad_duration_secs\", \"value\": \"5\"}],"
					+ " \"advertising_banners\": [{\"serial\": 101, \"ad_type\": \"advertising\", \"text\": \"Northwind Data\","
					+ " \"link_url\": \"http://localhost:8089/sponsors/northwind\", \"picture\": {\"base64\": \"" + AD_PNG + "\"}}]}");
			// launchApp gives the first intent and open builds it; the app is expected to land on
			// What's On.
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			View footer = whatsOn.findViewById(R.id.layout_footer_tabbar);
			// The labels must appear in this order among the footer's visible texts.
			assertInOrder(Host.visibleTexts(footer), "What's On", "Speakers", "Tracks", "Map", "My Schedule");

			GuideStart.click(footer, "Tracks");
			Intent tracks = next(EventCategoryList_Activity.class);
			assertTrue(tracks.getBooleanExtra(TOP_LEVEL, false));
			// Tracks is the third tab, so its position counts from 0 to 2.
			assertEquals(2, tracks.getIntExtra(FooterTabbar_F.KEY_POSITION, -1));

			// the footer ad comes up after its pause and opens its sponsor's page
			View ad = whatsOn.findViewById(R.id.banner_ad);
			// The ad starts hidden; the test waits up to 10000 ms for it to show.
			assertTrue(Host.idleUntil(() -> ad.getVisibility() == View.VISIBLE, 10000));
			ad.performClick();
			Intent web = Host.nextStartedActivity();
			// The link may arrive wrapped in a chooser. Unwrapping it lets the check read the view
			// intent either way.
			if (Intent.ACTION_CHOOSER.equals(web.getAction())) {
				web = web.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			assertEquals("http://localhost:8089/sponsors/northwind", web.getDataString());
		}
	}

	@Test
	public void drawerOpensFromHome_itsRowsOpenTheirSections_backClosesIt() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			GuideStart.publish("{\"config\": [{\"key\": \"CONFIG_navigation_style\", \"value\": \"DRAWER\"}]}");
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			View screen = whatsOn.getWindow().getDecorView();
			// With the drawer closed, no Tracks row is on screen.
			assertFalse(Host.visibleTexts(screen).contains("Tracks"));

			// Home opens the drawer: the sections and their tabs
			shadowOf(whatsOn).clickMenuItem(android.R.id.home);
			// settle follows each action so the drawer's change has taken effect before its texts
			// are read.
			GuideStart.settle();
			assertInOrder(Host.visibleTexts(screen), "Conference", "What's On", "Speakers", "Tracks", "Map",
					"Me", "My Schedule", "Query Engines Workshop");

			// Back closes it
			whatsOn.onBackPressed();
			GuideStart.settle();
			// Back closed the drawer instead of finishing the activity.
			assertFalse(whatsOn.isFinishing());
			assertFalse(Host.visibleTexts(screen).contains("Tracks"));

			// a row opens its section, which closes the drawer as it comes up
			shadowOf(whatsOn).clickMenuItem(android.R.id.home);
			GuideStart.settle();
			View row = Host.findViewWithText(screen, "Tracks");
			// Climbs from the text view to the row that is the ListView's direct child, since
			// performItemClick needs that row and its position.
			while (!(row.getParent() instanceof ListView)) {
				row = (View) row.getParent();
			}
			ListView drawer = (ListView) row.getParent();
			drawer.performItemClick(row, drawer.getPositionForView(row), 0);
			Intent tracks = next(EventCategoryList_Activity.class);
			assertTrue(tracks.getBooleanExtra(TOP_LEVEL, false));
			assertTrue(tracks.getBooleanExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_CLOSE_MENU", false));
		}
	}

	@Test
	public void dropdownListsTheSections_upGoesToTheParent_newerDatabaseIsOfferedAndOpened() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// No navigation style is set, so the dropdown is used. A zero check delay and no skip
			// on wifi let the update offer appear at the next screen.
			GuideStart.publish("{\"config\": [{\"key\": \"CONFIG_database_check_min_delay_seconds\", \"value\": \"0\"},"
					+ " {\"key\": \"CONFIG_skip_download_db_dialog_on_wifi\", \"value\": \"0\"}]}");
			Events_ListToday_Activity whatsOn = GuideStart.<Events_ListToday_Activity>open(GuideStart.launchApp()).get();
			ActionBar bar = whatsOn.getSupportActionBar();
			assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
			// One dropdown entry per navigation tab.
			assertEquals(NavigationTabs.getInstance(whatsOn).getTabs().size(), bar.getNavigationItemCount());

			// a session's page is a child of What's on: Up goes back to it
			for (int i = 0; i < 3; i++) {
				whatsOn.findViewById(R.id.day_prev).performClick();
				GuideStart.settle();
			}
			GuideStart.click(whatsOn.getWindow().getDecorView(), "Speakers' Breakfast");
			Event_Activity page = GuideStart.<Event_Activity>open(next(Event_Activity.class)).get();
			shadowOf(page).clickMenuItem(android.R.id.home);
			Intent up = next(Events_ListToday_Activity.class);
			assertTrue(up.getBooleanExtra(TOP_LEVEL, false));
			// CLEAR_TOP returns to the existing What's On screen rather than stacking a new one.
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

			// the organisers publish a change: the next screen offers the newer schedule
			GuideStart.publish("{\"event\": [{\"serial\": 102, \"name\": \"Speakers' Brunch\"}]}");
			// Opening the Up intent gives the next screen, which checks the backend and finds the
			// renamed session.
			Events_ListToday_Activity again = GuideStart.<Events_ListToday_Activity>open(up).get();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			assertEquals("Schedule update available", shadowOf(offer).getTitle().toString());
			assertEquals("Download", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download runs in the background; the preference appears once the newer database
			// is ready.
			assertTrue(Host.idleUntil(() -> Prefs.getInstance(again).contains(Database.PREF_NEW_DATABASE_AVAILABLE), 20000));

			// the next screen opens it; the screens shown are made again from it
			GuideStart.click(again.getWindow().getDecorView(), "Speakers' Breakfast");
			Event_Activity opening = GuideStart.<Event_Activity>open(next(Event_Activity.class)).get();
			// Both the page just opened and the screen behind it finish, so they can be rebuilt
			// from the new database.
			assertTrue(opening.isFinishing());
			assertTrue(again.isFinishing());
			Intent remade = null;
			// Drains every started intent and keeps the last one for Event_Activity, which is the
			// rebuilt session page.
			for (Intent i = Host.nextStartedActivity(); i != null; i = Host.nextStartedActivity()) {
				if (i.getComponent().getClassName().equals(Event_Activity.class.getName())) {
					remade = i;
				}
			}
			View session = GuideStart.<Event_Activity>open(remade).get().getWindow().getDecorView();
			// The new name shows the page reads the newer data.
			assertTrue(Host.visibleTexts(session).contains("Speakers' Brunch"));
			assertEquals(5, Database.getDatabaseVersion());
		}
	}
}
