/*
 * Drives the venue map activity under Robolectric against a local sample backend: each test opens
 * the sample event, launches the map tab, then waits on the map's markers, tile overlays and
 * on-screen texts. Pins, tiles and dialogs arrive asynchronously, so waits go through
 * Host.idleUntil with a 15 s limit. The user-pin test checks persistence by reading the pins table
 * directly through storedPins after each step and again after a relaunch. The last test launches
 * once with the backend stopped and once with it running, to show a failed tile download is
 * fetched on the next visit.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MapHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The venue map tab: pins of the current map region and its downloaded tiles, the region list,
 * the category filters, the venue search box, and the user's own pins.
 */
@RunWith(RobolectricTestRunner.class)
public class VenueMapJobTest {

	/**
	 * Upper bound in milliseconds for each asynchronous wait here; a condition still false after
	 * 15 s makes its assertion fail instead of hanging the run.
	 */
	private static final long TIMEOUT = 15000;

	@Before
	public void setUp() {
		MapHost.prepareDevice();
	}

	@Test
	public void mapTabShowsTheRegionsPinsAndTiles_regionListSwitches_pinOpensTheVenue() throws Exception {
		// Try-with-resources closes the backend when the block ends, whether the assertions pass
		// or throw.
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			// launch resolves the class from the intent's explicit component, so the tab intent
			// must name the activity.
			Places_GMap_Activity map = launch(MapHost.tabIntent(Places_GMap_Activity.class));
			GoogleMap gmap = MapHost.map(map);
			View screen = map.getWindow().getDecorView();

			// the first region's top-level venues (Room A is inside Main Hall) over its own tiles
			awaitPins(gmap, "Main Hall", "Registration Desk");
			// Exactly one overlay: the first region's tiles, added once their zip has been
			// downloaded.
			assertTrue(Host.idleUntil(() -> gmap.getTileOverlays().size() == 1, TIMEOUT));
			assertTrue(backend.log().contains("/Tiles/conference_centre.zip"));
			// Proves the overlay covers the venue by asking it for the zoom-17 tile under the Main
			// Hall pin, not just that some overlay exists.
			assertTrue(hasTileAt(gmap.getTileOverlays().get(0), MapHost.marker(gmap, "Main Hall").getPosition()));
			assertTrue(Host.visibleTexts(screen).contains("Conference Centre - Harbour Road"));

			MapHost.tap(screen, "MAPS");
			// The MAPS button opens the region list as a dialog; dialog() waits for it before its
			// texts are read.
			View regions = dialog();
			assertTrue(Host.visibleTexts(regions).containsAll(Arrays.asList("Conference Centre", "Harbour Front")));
			MapHost.tap(regions, "Harbour Front");
			awaitPins(gmap, "Harbour Pavilion");
			// Download, overlay count and coverage are polled as one condition, so the test waits
			// until all three hold together; a count of one means the first region's overlay did
			// not stay alongside the new one.
			assertTrue(Host.idleUntil(() -> backend.log().contains("/Tiles/harbour_front.zip")
					&& gmap.getTileOverlays().size() == 1
					&& hasTileAt(gmap.getTileOverlays().get(0), MapHost.marker(gmap, "Harbour Pavilion").getPosition()), TIMEOUT));
			assertTrue(Host.visibleTexts(screen).contains("Harbour Front - Riverside"));

			// a tap on the pin shows its info window; a tap on that opens the venue's page
			gmap.performMarkerClick(MapHost.marker(gmap, "Harbour Pavilion"));
			// The info window shows the venue's name and how many events it has.
			assertTrue(Host.visibleTexts(screen).containsAll(Arrays.asList("Harbour Pavilion", "1 event")));
			MapHost.tap(screen, "Harbour Pavilion");
			Intent next = Host.nextStartedActivity();
			assertEquals(Venue_Activity.class.getName(), next.getComponent().getClassName());
			// The venue page gets the venue's serial under the "serial" extra; -1 would mean it
			// was missing.
			assertEquals(300, next.getIntExtra("serial", -1));
		}
	}

	@Test
	public void filtersShowOnlyTheChosenCategories_searchBoxFindsAVenueOnAnotherRegion() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			Places_GMap_Activity map = launch(MapHost.tabIntent(Places_GMap_Activity.class));
			GoogleMap gmap = MapHost.map(map);
			awaitPins(gmap, "Main Hall", "Registration Desk");

			MapHost.tap(map.getWindow().getDecorView(), "FILTERS");
			PlacesFilters_Activity filters = launch(Host.nextStartedActivity());
			View filterScreen = filters.getWindow().getDecorView();
			assertTrue(Host.idleUntil(() -> Host.visibleTexts(filterScreen).contains("Food & drink"), TIMEOUT));
			// Choosing only Services leaves Registration Desk as the sole pin once Apply is
			// tapped.
			MapHost.tap(filterScreen, "Services");
			MapHost.tap(filterScreen, "Apply");
			// Apply finishes the filter screen, returning to the map.
			assertTrue(filters.isFinishing());
			awaitPins(gmap, "Registration Desk");
			// the FILTERS button shows that a filter is on
			assertTrue(Host.idleUntil(() -> filtersIcon(map) == R.drawable.ic_filters_on, TIMEOUT));

			MapHost.tap(map.getWindow().getDecorView(), "FILTERS");
			PlacesFilters_Activity again = launch(Host.nextStartedActivity());
			assertTrue(Host.idleUntil(() -> Host.visibleTexts(again.getWindow().getDecorView()).contains("Services"), TIMEOUT));
			// Clear drops the filter: both pins come back and the button's icon returns to the off
			// drawable.
			MapHost.tap(again.getWindow().getDecorView(), "Clear");
			awaitPins(gmap, "Main Hall", "Registration Desk");
			assertTrue(Host.idleUntil(() -> filtersIcon(map) == R.drawable.ic_filters_off, TIMEOUT));

			// the search box lists the venues whose name matches; the one picked is shown on its map
			MapHost.tapAction(map, "Search");
			// The search field appears after the Search action is tapped, so it is looked up only
			// then.
			EditText box = (EditText) map.findViewById(R.id.collapsible_edittext);
			box.setText("pavilion");
			View results = map.findViewById(R.id.layout_top);
			boolean found = Host.idleUntil(() -> Host.visibleTexts(results).contains("Harbour Pavilion"), TIMEOUT);
			// The failure message lists every visible text on the screen, to show what the results
			// held instead.
			assertTrue(Host.visibleTexts(map.getWindow().getDecorView()).toString(), found);
			// Only names containing the typed text are listed; Main Hall does not match
			// "pavilion".
			assertTrue(!Host.visibleTexts(results).contains("Main Hall"));
			MapHost.tap(results, "Harbour Pavilion");
			// The result lies on the other region, so the map must switch region before the pin
			// exists; null is checked until it does.
			boolean shown = Host.idleUntil(() -> {
				Marker pin = MapHost.marker(gmap, "Harbour Pavilion");
				return pin != null && pin.isInfoWindowShown();
			}, TIMEOUT);
			// On failure the message shows the pins present and the camera's target and zoom.
			assertTrue(MapHost.venueTitles(gmap) + " " + gmap.getCameraPosition().target + " " + gmap.getCameraPosition().zoom, shown);
			// Positions are compared as LatLng strings, so the expected value is built the same
			// way.
			assertEquals(new LatLng(41.1402, -8.6152).toString(), gmap.getCameraPosition().target.toString());

			// so is a venue without max_zoom, back on the first region
			MapHost.tapAction(map, "Search");
			((EditText) map.findViewById(R.id.collapsible_edittext)).setText("registration");
			// A venue without max_zoom is found and centred just like one with it.
			assertTrue(Host.idleUntil(() -> Host.visibleTexts(results).contains("Registration Desk"), TIMEOUT));
			MapHost.tap(results, "Registration Desk");
			assertTrue(Host.idleUntil(() -> {
				Marker pin = MapHost.marker(gmap, "Registration Desk");
				return pin != null && pin.isInfoWindowShown();
			}, TIMEOUT));
			assertEquals(new LatLng(41.1494, -8.6107).toString(), gmap.getCameraPosition().target.toString());
		}
	}

	@Test
	public void myPinsAreAddedDraggedRecolouredAndShared_andKeptAcrossLaunches() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			Intent tab = MapHost.tabIntent(Places_GMap_Activity.class);
			// The controller is kept so this activity can be paused, stopped and destroyed before
			// the second launch.
			ActivityController<Places_GMap_Activity> first = Robolectric.buildActivity(Places_GMap_Activity.class, tab).setup();
			GoogleMap gmap = MapHost.map(first.get());

			// no location fix: the pin goes on the event's centre (INFO_gps_*)
			MapHost.tap(first.get().getWindow().getDecorView(), "ADD PIN");
			Marker pin = MapHost.marker(gmap, "My pin");
			// With no location fix the new pin goes on the event's centre.
			assertEquals(new LatLng(41.1496, -8.6109).toString(), pin.getPosition().toString());
			// The pin is stored at once, with the default red icon.
			assertEquals(Collections.singletonList("My pin 41.1496 -8.6109 pin_red"), storedPins());

			// Two drags leave one stored row at the last position; 41.1510 and -8.6090 print as
			// 41.151 and -8.609 because doubles drop trailing zeros.
			gmap.performMarkerDrag(pin, new LatLng(41.1500, -8.6100));
			gmap.performMarkerDrag(pin, new LatLng(41.1510, -8.6090));
			assertEquals(Collections.singletonList("My pin 41.151 -8.609 pin_red"), storedPins());

			// the pin's window: edit, pick another icon
			gmap.performMarkerClick(pin);
			// Tapping the info window opens the pin's action dialog.
			MapHost.tap(first.get().getWindow().getDecorView(), "My pin");
			MapHost.tap(dialog(), "Edit pin");
			MapHost.tap(dialog(), "Blue pin");
			// Choosing Blue pin rewrites the same row: the list still has one entry, now with
			// pin_blue.
			assertEquals(Collections.singletonList("My pin 41.151 -8.609 pin_blue"), storedPins());

			// share it by email: the link carries its place and name
			gmap.performMarkerClick(MapHost.marker(gmap, "My pin"));
			MapHost.tap(first.get().getWindow().getDecorView(), "My pin");
			MapHost.tap(dialog(), "Share pin");
			MapHost.tap(dialog(), "Email");
			// The share goes through a chooser whose wrapped intent is the email send.
			Intent chooser = Host.nextStartedActivity();
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, email.getAction());
			// The space in "My pin" is written as '+' in the link's last segment.
			assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("/pin/azimov/41.151/-8.609/My+pin"));
			// Destroying the first activity before relaunching makes the second launch rebuild its
			// pins from storage.
			first.pause().stop().destroy();

			// the next launch shows the kept pin; a shared pin link ("lat_lng_label") adds one
			Intent link = new Intent(tab).putExtra("launchParams", "41.1470_-8.6120_Meet+here");
			// The launch parameter "41.1470_-8.6120_Meet+here" splits on '_' into latitude,
			// longitude and label; '+' decodes to a space, giving "Meet here" at 41.147, -8.612.
			Places_GMap_Activity second = launch(link);
			GoogleMap gmap2 = MapHost.map(second);
			String snippet = MapHost.marker(gmap2, "My pin").getSnippet();
			// The snippet carries the USER_PIN- prefix and the kept icon name at its end.
			assertTrue(snippet, snippet.startsWith("USER_PIN-") && snippet.endsWith("-pin_blue"));
			assertEquals(new LatLng(41.151, -8.609).toString(), MapHost.marker(gmap2, "My pin").getPosition().toString());
			// The kept pin stays first and the shared one is appended after it, in red.
			assertEquals(Arrays.asList("My pin 41.151 -8.609 pin_blue", "Meet here 41.147 -8.612 pin_red"), storedPins());
		}
	}

	@Test
	public void aSharedPinWhoseLabelHasABarePercentShowsWithTheDefaultLabel() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			// the label "100%" is no valid %-escape
			Intent link = new Intent(MapHost.tabIntent(Places_GMap_Activity.class)).putExtra("launchParams", "41.1470_-8.6120_100%");
			// The bad escape does not stop the launch: the pin still goes at the given
			// coordinates, named with the default label "Shared pin".
			GoogleMap gmap = MapHost.map(launch(link));
			assertEquals(new LatLng(41.147, -8.612).toString(), MapHost.marker(gmap, "Shared pin").getPosition().toString());
			assertEquals(Collections.singletonList("Shared pin 41.147 -8.612 pin_red"), storedPins());
		}
	}

	@Test
	public void tilesThatCouldNotBeDownloadedAreFetchedOnTheNextVisit() throws Exception {
		// Declared outside the block so the same intent can be launched after this backend has
		// stopped.
		Intent tab;
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			tab = MapHost.tabIntent(Places_GMap_Activity.class);
		}
		// backend unreachable: the pins are there, the region's tiles are not
		ActivityController<Places_GMap_Activity> offline = Robolectric.buildActivity(Places_GMap_Activity.class, tab).setup();
		GoogleMap gmap = MapHost.map(offline.get());
		// Pins still appear with the backend down, since they come from the event data opened
		// earlier.
		awaitPins(gmap, "Main Hall", "Registration Desk");
		MapTileDownloader tiles = MapTileDownloader.getInstance();
		// Waits for the downloader's pending and running queues to be empty, so the zero-overlay
		// check below is not racing a download still under way.
		assertTrue(Host.idleUntil(() -> tiles.getNumTasksInQueue() + tiles.getNumTasksInRunningQueue() == 0, TIMEOUT));
		assertEquals(0, gmap.getTileOverlays().size());
		offline.pause().stop().destroy();

		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// The same intent, now with the backend up, fetches the region's zip and adds its
			// overlay.
			GoogleMap again = MapHost.map(launch(tab));
			assertTrue(Host.idleUntil(() -> again.getTileOverlays().size() == 1, TIMEOUT));
			assertTrue(backend.log().contains("/Tiles/conference_centre.zip"));
		}
	}

	/**
	 * Builds the activity named by the intent's component and runs create, start and resume
	 * through setup. The unchecked cast means a caller assigning to the wrong activity type fails
	 * with a ClassCastException at the call site.
	 */
	private static <T extends android.app.Activity> T launch(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) loadClass(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Class<?> loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class fails the test as an assertion error instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The dialog shown last, once it shows. */
	private static View dialog() throws InterruptedException {
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), TIMEOUT));
		// The decor view is returned so the dialog's texts can be searched and tapped like a
		// screen's.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Only the actual titles are sorted, so callers must give the expected titles in ascending
	 * order; "Main Hall", "Registration Desk" already is. Extra, missing or duplicate pins all
	 * make the lists differ.
	 */
	private static void awaitPins(GoogleMap map, String... titles) throws InterruptedException {
		List<String> expected = Arrays.asList(titles);
		boolean shown = Host.idleUntil(() -> {
			List<String> venues = MapHost.venueTitles(map);
			Collections.sort(venues);
			return venues.equals(expected);
		}, TIMEOUT);
		// The failure message shows the titles present at the end of the wait.
		assertTrue("pins " + MapHost.venueTitles(map) + ", expected " + expected, shown);
	}

	/** Whether the overlay draws a tile under the point at zoom 17. */
	private static boolean hasTileAt(TileOverlay overlay, LatLng point) {
		// At zoom 17 the world is 2^17 = 131072 tiles on each side.
		int n = 1 << 17;
		// Maps longitude -180..180 onto 0..n; longitude 0 gives x = 65536.
		int x = (int) ((point.longitude + 180) / 360 * n);
		double sin = Math.sin(Math.toRadians(point.latitude));
		// Mercator row: latitude 0 makes sin 0 and log(1) = 0, so y = 0.5 × 131072 = 65536;
		// northern latitudes give smaller y.
		int y = (int) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n);
		// NO_TILE is compared by reference, as the overlay returns that very constant for an
		// absent tile.
		return overlay.getTile(x, y, 17) != TileProvider.NO_TILE;
	}

	/** The icon resource of the map's FILTERS button. */
	private static int filtersIcon(Places_GMap_Activity map) {
		TextView filters = (TextView) Host.findViewWithText(map.getWindow().getDecorView(), "FILTERS");
		// Index 1 of getCompoundDrawables is the top drawable (order left, top, right, bottom);
		// the shadow reports the resource it was inflated from.
		return shadowOf(filters.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** The user's pins as kept: "title lat lng icon". */
	private static List<String> storedPins() {
		// A fresh storage is opened for each read and closed in the finally block even if reading
		// throws.
		PersistentStorage storage = new PersistentStorage();
		storage.open(RuntimeEnvironment.getApplication());
		try (Cursor c = storage.userLocationsCursor()) {
			List<String> pins = new java.util.ArrayList<String>();
			while (c.moveToNext()) {
				// Columns 1 to 4 are title, latitude, longitude and icon; doubles print in
				// shortest form, so 41.1510 reads "41.151".
				pins.add(c.getString(1) + " " + c.getDouble(2) + " " + c.getDouble(3) + " " + c.getString(4));
			}
			return pins;
		} finally {
			storage.close();
		}
	}
}
