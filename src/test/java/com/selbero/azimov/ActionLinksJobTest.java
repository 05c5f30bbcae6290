/*
 * Checks the More page built from the event's action links. Each test starts the sample backend in
 * a try-with-resources block so it is closed at the end, opens the media event through MediaEvent,
 * and builds ActionLinks_Activity for its navigation tab. Right after building, one started
 * activity is taken off the queue, because the page list starts the tab again. Rows are read as
 * lists of their visible texts with MediaEvent.rows. MediaEvent.tap clicks a row by its text and
 * returns the started intent, or null when nothing starts. Extra links are added with direct
 * inserts into action_links before the page is built.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The "More" page (ActionLinks_Activity, rows from action_links/action_sections): each link type
 * opens what it should.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLinksJobTest {

	@Before
	public void setUp() {
		Host.prepareDevice();
	}

	@Test
	public void morePageListsItsSectionsAndEachLinkOpensItsScreen() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// The push message stored here, before the page is built, is what the Messages row
			// counts as unread.
			PersistentStorage storage = new PersistentStorage();
			storage.open(RuntimeEnvironment.getApplication());
			storage.addPushMessage(7, "Doors open", null);
			storage.close();

			ActionLinks_Activity more = Robolectric
					.buildActivity(ActionLinks_Activity.class, MediaEvent.tab("ActionLinks_Activity")).setup().get();
			// the action bar's page list reports the page it is set to; Azimov_Activity then starts the tab again
			assertEquals(ActionLinks_Activity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
			ListView list = (ListView) more.findViewById(android.R.id.list);
			List<List<String>> rows = MediaEvent.rows(list);
			// Row 0 is the first section header.
			assertEquals(Arrays.asList("NEWS & MEDIA"), rows.get(0));
			assertEquals(Arrays.asList("Messages", "1"), rows.get(12)); // the unread push count
			System.out.println("ROWS " + rows);

			Intent web = MediaEvent.tap(list, "Conference website");
			assertEquals(WebView_Activity.class.getName(), web.getComponent().getClassName());
			// The website link resolves to the backend's info page on its current port.
			assertEquals("http://localhost:" + Backend.port() + "/info.html", web.getStringExtra(WebView_F.EXTRA_URL));
			// an HTML link shows its HTML, though the event sets its info page
			WebView_Activity notes = Robolectric.buildActivity(WebView_Activity.class, MediaEvent.tap(list, "Venue notes")).setup().get();
			// The HTML link's text is loaded as data into the WebView, so the shadow's last loaded
			// data holds it.
			assertTrue(shadowOf((WebView) notes.findViewById(R.id.webview)).getLastLoadData().data.contains("Cloakroom"));
			assertEquals("feed://localhost:" + Backend.port() + "/media/rss/news.xml",
					MediaEvent.tap(list, "News").getStringExtra(RssFeed_Activity.EXTRA_FEED_URL));
			// The video link is sent through a chooser, and the target intent inside it carries
			// the video address.
			Intent video = MediaEvent.tap(list, "Keynote video").getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("http://www.youtube.com/watch?v=dm-keynote", video.getDataString());
			assertEquals(GalleryPreview_Activity.class.getName(), MediaEvent.tap(list, "Photo gallery").getComponent().getClassName());
			assertEquals(GalleryUpload_Activity.class.getName(), MediaEvent.tap(list, "Post a photo").getComponent().getClassName());
			assertEquals(PhotoTour_Activity.class.getName(), MediaEvent.tap(list, "Slideshow").getComponent().getClassName());
			assertEquals(PushMessageList_Activity.class.getName(), MediaEvent.tap(list, "Messages").getComponent().getClassName());
			Intent mail = MediaEvent.tap(list, "Email the organisers");
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] { "info@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals("Porto Data & Mobile 2026", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(About_Activity.class.getName(), MediaEvent.tap(list, "About this app").getComponent().getClassName());

			// the PDF comes through FileCacher from the backend, then goes to a PDF viewer
			Intent[] viewer = { MediaEvent.tap(list, "Attendee guide (PDF)") };
			// Stops at once if the tap already returned an intent; otherwise it takes the next
			// started activity on each poll, for up to 20000.
			assertTrue(Host.idleUntil(() -> viewer[0] != null || (viewer[0] = Host.nextStartedActivity()) != null, 20000));
			assertEquals("application/pdf", viewer[0].getType());
			assertTrue(new String(Files.readAllBytes(new File(viewer[0].getData().getPath()).toPath())).startsWith("%PDF"));

			// a sub-group opens its own links; Back returns to the page
			assertNull(MediaEvent.tap(list, "Sponsors"));
			ListView sponsors = (ListView) more.findViewById(android.R.id.list);
			assertEquals(Arrays.asList(Arrays.asList("Example Corp (gold sponsor)"), Arrays.asList()), MediaEvent.rows(sponsors));
			more.onBackPressed();
			// Idling the main looper lets the back step finish before the list is read; the page
			// must then match the rows captured at the start.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(rows, MediaEvent.rows((ListView) more.findViewById(android.R.id.list)));
		}
	}

	@Test
	public void aLinkWithNoSectionIsListedWithoutAHeaderAndOpens() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// a link of no section (action_sections_ref NULL) on the page
			Database.getDB(RuntimeEnvironment.getApplication()).getSQLiteDatabase().execSQL(
					"INSERT INTO action_links (serial, title, action_type, action_value, action_sections_ref, parent_ref, navigation_page_ref, sort_order)"
							+ " VALUES (?, ?, 'website', ?, NULL, 0, 1000, 0)",
					new Object[] { 1092, "Press kit", "http://localhost:" + Backend.port() + "/info.html" });
			// The page is built only after the insert, so the new link is among the rows read.
			ActionLinks_Activity more = Robolectric
					.buildActivity(ActionLinks_Activity.class, MediaEvent.tab("ActionLinks_Activity")).setup().get();
			Host.nextStartedActivity(); // the page list's own start of the tab (see above)
			ListView list = (ListView) more.findViewById(android.R.id.list);
			List<List<String>> rows = MediaEvent.rows(list);
			// The link without a section comes first, with no header above it, and the sections
			// still follow.
			assertEquals(Arrays.asList("Press kit"), rows.get(0));
			assertTrue(rows.contains(Arrays.asList("NEWS & MEDIA")));
			Intent web = MediaEvent.tap(list, "Press kit");
			assertEquals(WebView_Activity.class.getName(), web.getComponent().getClassName());
		}
	}

	@Test
	public void offlineWebLinksSayInternetIsNeeded_linksToAbsentPlugInsOpenNothing() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// plug-in links of other builds: GroupMe and Aurasma, whose classes this app lacks
			Database.getDB(RuntimeEnvironment.getApplication()).getSQLiteDatabase().execSQL(
					"INSERT INTO action_links (serial, title, action_type, action_sections_ref, parent_ref, navigation_page_ref, sort_order)"
							+ " VALUES (?, ?, ?, 1002, 0, 1000, 20), (?, ?, ?, 1002, 0, 1000, 21)",
					new Object[] { 1090, "Chat", "groupme", 1091, "Augmented poster", "aurasma" });
			ActionLinks_Activity more = Robolectric
					.buildActivity(ActionLinks_Activity.class, MediaEvent.tab("ActionLinks_Activity")).setup().get();
			Host.nextStartedActivity(); // the page list's own start of the tab (see above)
			ListView list = (ListView) more.findViewById(android.R.id.list);
			// Links whose type has no class in the app start nothing, and the page stays open.
			assertNull(MediaEvent.tap(list, "Chat"));
			assertNull(MediaEvent.tap(list, "Augmented poster"));
			assertFalse(more.isFinishing());

			ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, the page treats the device as offline.
			shadowOf(cm).setActiveNetworkInfo(null);
			// Each link that needs the internet starts nothing while offline and shows the notice
			// checked below, while the slideshow still opens.
			for (String online : new String[] { "Conference website", "News", "Photo gallery", "Post a photo" }) {
				assertNull(online, MediaEvent.tap(list, online));
			}
			assertTrue(Host.visibleTexts(more.getWindow().getDecorView()).contains("Internet connection required"));
			assertEquals(PhotoTour_Activity.class.getName(), MediaEvent.tap(list, "Slideshow").getComponent().getClassName());
		}
	}
}
