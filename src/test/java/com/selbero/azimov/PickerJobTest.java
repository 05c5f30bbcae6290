/*
 * Drives the multi-event picker end to end under Robolectric, each test starting a local backend
 * with Backend.start inside try-with-resources so it is closed when the test ends. Screens are
 * started through the private open(Intent), which builds whatever activity an intent names, and
 * tab() switches the picker's TabHost and returns the page of the selected fragment. titles()
 * reduces a screen's visible texts to the known event and category names, so expected lists
 * compare order and nothing else. Catalogue data arrives asynchronously, so checks wait through
 * Host.idleUntil up to TIMEOUT instead of testing once. openHome() must run while a backend is up,
 * because it waits for LABS to appear.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import com.selbero.azimov.fragments.TabsPager_F;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.testutil.Account;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MapHost;
import com.selbero.azimov.testutil.Ui;
import com.selbero.azimov.view.AdGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Choosing the event to open in the multi-event picker, on the catalogue of the backend
 * replacement (stubs/backend/catalog.json): the picker's home, a category in its three orders,
 * search, an event's details and its launch, My events and Recently viewed, the XML list, and the
 * local cache when the network fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PickerJobTest {

	/**
	 * Upper bound for the waits on network-backed screens; the wait for Loader after sign-in uses
	 * a longer 30000 instead.
	 */
	private static final long TIMEOUT = 10000;
	/**
	 * Catalogue titles as they are shown; titles() keeps only these four and the two category
	 * labels, so any other text on a screen is ignored.
	 */
	private static final String EXPO = "Coming soon - Android Expo 2040";
	private static final String DEMO = "Demo Conference 2026";
	private static final String SUMMIT = "Mobile Summit 2019";
	private static final String LABS = "Data Labs";

	/**
	 * JUnit builds a new instance for each test method, so every test gets the application of its
	 * own run.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	@Config(qualifiers = "mcc999-w360dp-h1600dp")
	public void firstStartOpensThePicker_itShowsTheCatalogue_andKeepsItForWhenTheNetworkFails() throws Exception {
		Host.prepareDevice();
		// Closing the event database makes Loader find no event chosen, so it hands off to the
		// picker instead of opening a guide.
		Database.getDB().close(); // just installed: no event database open
		Loader loader = Robolectric.buildActivity(Loader.class, Host.launchIntent()).setup().get();
		Intent picker = Ui.awaitStartedActivity();
		assertEquals(MultiEventPickerMain_Activity.class.getName(), picker.getComponent().getClassName());
		assertTrue(loader.isFinishing());

		// backend not reachable and nothing kept yet
		Activity offline = open(picker);
		assertTrue(Host.idleUntil(() -> Ui.shows(offline, "The list of events could not be updated. Please check your connection and try again."), TIMEOUT));

		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			Activity home = open(picker);
			assertTrue(Host.idleUntil(() -> Ui.shows(home, LABS), TIMEOUT));
			// DEMO appears twice in the expected order because titles() records every visible
			// occurrence of a name, not each name once.
			assertEquals(Arrays.asList(DEMO, "Conferences (3)", "Workshops (1)", SUMMIT, DEMO, LABS, EXPO), titles(home));
			// The banner gallery loads separately from the list, so it gets its own wait, and the
			// backend log confirms the banner request.
			assertTrue(Host.idleUntil(() -> find(home.getWindow().getDecorView(), AdGallery.class) != null, TIMEOUT));
			assertTrue(backend.log().contains("method=pidpicker_banners&cid=demo"));
		}

		// the kept catalogue is out of date and the backend is gone: it is still shown
		CacheRecordTable.getInstance(mApp).updateTimeStamp(XomoAPI.buildMultiEventCatalogUrl(mApp, "demo"), 0);
		Activity cached = open(picker);
		assertTrue(Host.idleUntil(() -> Ui.shows(cached, LABS), TIMEOUT));
		// The condition is never true, so this always idles the full 500 before the check below; a
		// late failed refresh has that long to show its message.
		Host.idleUntil(() -> false, 500);
		assertFalse(Ui.shows(cached, "The list of events could not be updated. Please check your connection and try again."));

		// an event screen started before any event was chosen sends the user to the picker
		Activity early = Robolectric.buildActivity(Events_ListToday_Activity.class).create().get();
		assertEquals(MultiEventPickerMain_Activity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());
		assertTrue(early.isFinishing());
	}

	@Test
	public void aCategoryIsSortedByDateDistanceAndName() throws Exception {
		// Set before the backend starts and the picker opens, so the distance tab has a location
		// to sort by.
		userIsIn(48.86, 2.35); // Paris
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			Activity home = openHome();
			Ui.clickText(home, "Conferences (3)");
			Intent intent = Ui.awaitStartedActivity();
			assertEquals(MultiEventPickerCategory_Activity.class.getName(), intent.getComponent().getClassName());
			MultiEventPickerCategory_Activity category = open(intent);

			// upcoming, then past ones latest first
			List<String> byDate = Host.visibleTexts(tab(category, 0));
			// retainAll keeps the three conference titles and the two section headers, so the date
			// tab's order is checked headers included.
			byDate.retainAll(Arrays.asList(EXPO, DEMO, SUMMIT, "UPCOMING EVENTS", "PAST EVENTS"));
			assertEquals(Arrays.asList("UPCOMING EVENTS", EXPO, "PAST EVENTS", DEMO, SUMMIT), byDate);
			// Paris, Berlin, Lisbon
			assertEquals(Arrays.asList(EXPO, SUMMIT, DEMO), titles(tab(category, 1)));
			// The third tab orders by name.
			assertEquals(Arrays.asList(EXPO, DEMO, SUMMIT), titles(tab(category, 2)));
		}
	}

	@Test
	public void searchFindsAnEvent_itsDetailsNeedSignInToLaunch_thenItsDatabaseIsDownloaded() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT, Account.DATALABS)) {
			Activity home = openHome();
			MapHost.tapAction(home, "Search");
			Activity search = open(Ui.awaitStartedActivity());
			((EditText) search.findViewById(R.id.search_edit)).setText("porto");
			assertTrue(Host.idleUntil(() -> !Ui.shows(search, DEMO), TIMEOUT));
			assertEquals(Arrays.asList(LABS), titles(search));

			Ui.clickText(search, LABS);
			Activity details = open(Ui.awaitStartedActivity());
			assertTrue(Host.visibleTexts(details.getWindow().getDecorView()).containsAll(Arrays.asList(LABS,
					"Starts: June 02, 2039", "Venue: Alfandega", "Location: Porto", "Register to attend this event")));
			Ui.clickText(details, "Register to attend this event");
			// Register opens the event's web address as the started intent's data.
			assertEquals("https://example.org/datalabs/register", Ui.awaitStartedActivity().getDataString());

			Ui.clickText(details, "Open the event guide");
			// Without a signed-in account, opening the guide first goes to sign-in; the launch
			// below only follows Account.signIn.
			assertEquals(AttendeeAuthentication_Activity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());
			Account.signIn(Account.ADA, Account.ADA_PASSWORD);
			Intent launch = Ui.awaitStartedActivity();
			assertEquals(Loader.class.getName(), launch.getComponent().getClassName());
			// Once signed in, the chosen event's pid is stored before Loader starts, and the
			// details screen finishes.
			assertEquals("datalabs", Model.getPid(mApp));
			assertTrue(details.isFinishing());

			Loader loader = Robolectric.buildActivity(Loader.class, launch).setup().get();
			// The agree button marks that Loader got past loading the event; the backend log then
			// shows the database request carrying the chosen pid.
			assertTrue(Host.idleUntil(() -> loader.findViewById(R.id.button_agree) != null, 30000));
			assertTrue(backend.log().contains("method=db_content&cid=demo&pid=datalabs"));

			// launched through sign-in, it is recently viewed
			View recent = tab(openHome(), 2);
			assertTrue(Host.idleUntil(() -> titles(recent).equals(Arrays.asList(LABS)), TIMEOUT));
		}
	}

	@Test
	public void signedIn_myEventsListsTheAccountsEvents_untilSignOut() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT, Account.DATALABS)) {
			Activity home = openHome();
			// Selecting My events while signed out both shows the prompt and starts the sign-in
			// screen, checked in that order below.
			tab(home, 1);
			assertTrue(Host.idleUntil(() -> Ui.shows(home, "Log in to see your events."), TIMEOUT));
			assertEquals(AttendeeAuthentication_Activity.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());

			Account.signIn(Account.ADA, Account.ADA_PASSWORD);
			Activity signedIn = openHome();
			View myEvents = tab(signedIn, 1);
			assertTrue(Host.idleUntil(() -> titles(myEvents).size() == 2, TIMEOUT));
			assertEquals(Arrays.asList(LABS, SUMMIT), titles(myEvents));
			// The account's events are also cached in a global preference, compared here as an
			// exact string.
			assertEquals("(DL,MS19)", PrefsGlobal.getInstance(mApp).get("PREF_CACHE_MY_EVENTS", ""));

			MapHost.tapAction(signedIn, "Logout");
			AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Log out? The favorites on this phone will be removed.", shadowOf(logout).getMessage().toString());
			logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// A condition that is already true with a zero timeout makes this a single pass,
			// letting the logout's posted work run before the token is checked.
			Host.idleUntil(() -> true, 0);
			assertFalse(PrefsGlobal.getInstance(mApp).contains("Sync_token"));
			// Logging out starts a new picker activity; the signed-out state is checked on that
			// one, not on signedIn.
			Activity signedOut = open(Ui.awaitStartedActivity());
			tab(signedOut, 1);
			assertTrue(Host.idleUntil(() -> Ui.shows(signedOut, "Log in to see your events."), TIMEOUT));
		}
	}

	@Test
	public void recentlyViewedListsLaunchedEvents_aLongPressRemovesOne() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT, Account.DATALABS)) {
			// Signed in before opening the guide, so Open the event guide goes straight to Loader
			// with no sign-in screen in between.
			Account.signIn(Account.ADA, Account.ADA_PASSWORD);
			Activity home = openHome();
			Ui.clickText(tab(home, 0), SUMMIT);
			Activity details = open(Ui.awaitStartedActivity());
			Ui.clickText(details, "Open the event guide");
			assertEquals(Loader.class.getName(), Ui.awaitStartedActivity().getComponent().getClassName());

			Activity again = openHome();
			View recent = tab(again, 2);
			assertTrue(Host.idleUntil(() -> titles(recent).equals(Arrays.asList(SUMMIT)), TIMEOUT));
			View row = Host.findViewWithText(recent, SUMMIT);
			// The text view itself does not take long presses; walking up its parents reaches the
			// row that does.
			while (!row.isLongClickable()) {
				row = (View) row.getParent();
			}
			row.performLongClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Remove this event from recently viewed?", String.valueOf(shadowOf(confirm).getMessage()));
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Removing the only recent event leaves the tab showing its empty-list message.
			assertTrue(Host.idleUntil(() -> Ui.shows(again, "No events to show."), TIMEOUT));
		}
	}

	@Test
	public void withoutJsonThePickerListsTheXmlCatalogue() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// The config row set to "0" turns off the JSON catalogue, so the picker requests the
			// XML list (pid_list in the backend log) and shows each event's date and city line.
			EventDb.open(mApp, backend, "demo2026",
					"INSERT INTO config (key, value) VALUES ('CONFIG_multievent_use_json', ?)", "0");
			Activity home = open(new Intent(mApp, MultiEventPickerMain_Activity.class));
			assertTrue(Host.idleUntil(() -> Ui.shows(home, EXPO), TIMEOUT));
			assertTrue(backend.log().contains("method=pid_list&cid=demo"));
			assertTrue(Host.visibleTexts(home.getWindow().getDecorView()).containsAll(Arrays.asList(DEMO,
					"May 12, 2026 - Lisbon", LABS, SUMMIT)));
		}
	}

	/** The picker as Loader opens it, once the catalogue has arrived. */
	private Activity openHome() throws Exception {
		// Prepares the device and the model as Loader would before the picker opens; the assertion
		// fails the calling test if the catalogue never shows LABS within TIMEOUT.
		Host.prepareDevice();
		Model.step0_initModel(mApp);
		Activity home = open(new Intent(mApp, MultiEventPickerMain_Activity.class));
		assertTrue(Host.idleUntil(() -> Ui.shows(home, LABS), TIMEOUT));
		return home;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class is loaded from the intent's component name; T is inferred at the call
		// site, so assigning the result to the wrong type throws ClassCastException there.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// A condition that is already true with a zero timeout makes this one pass over pending
		// work rather than a wait.
		Host.idleUntil(() -> true, 0);
		return activity;
	}

	/** Selects the tab at position, as tapping it does, and returns its page. */
	private static View tab(Activity activity, int position) throws InterruptedException {
		// The picker's tabs live in the TabsPager_F fragment held in R.id.layout, found through
		// the support fragment manager.
		TabsPager_F pager = (TabsPager_F) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentById(R.id.layout);
		((TabHost) pager.getView().findViewById(android.R.id.tabhost)).setCurrentTab(position);
		// The condition is never true, so this always idles 300 for the new tab's fragment to
		// build its view before it is read.
		Host.idleUntil(() -> false, 300);
		return pager.getCurrentFragment().getView();
	}

	private static List<String> titles(Activity activity) {
		return titles(activity.getWindow().getDecorView());
	}

	/** The event and category titles shown under root, in order. */
	private static List<String> titles(View root) {
		List<String> titles = new ArrayList<>();
		// Keeps the order of Host.visibleTexts and keeps repeats: a name seen twice on screen is
		// added twice, and any text not among the six names is dropped.
		for (String text : Host.visibleTexts(root)) {
			for (String title : Arrays.asList(EXPO, DEMO, SUMMIT, LABS, "Conferences (3)", "Workshops (1)")) {
				if (text.equals(title)) {
					titles.add(text);
				}
			}
		}
		return titles;
	}

	/**
	 * Depth-first search in child order; returns the first view of the type, the root included, or
	 * null if none is found.
	 */
	private static View find(View view, Class<?> cls) {
		if (cls.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The device's last known location, found by a new location manager. */
	private void userIsIn(double lat, double lng) throws InterruptedException {
		// A GPS fix with current time and 10 m accuracy, so it is taken as a fresh location.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Clearing the singleton forces getInstance to build a new manager that reads the shadowed
		// last location, instead of reusing one made by an earlier test in this JVM.
		ReflectionHelpers.setStaticField(AzimovLocationManager.class, "instance", null);
		AzimovLocationManager locations = AzimovLocationManager.getInstance(mApp);
		// Waits until the new manager has picked up the location, so later distance sorting sees
		// it.
		assertTrue(Host.idleUntil(() -> locations.getLastLocation() != null, TIMEOUT));
	}
}
