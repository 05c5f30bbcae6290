/*
 * Covers the attendee directory over the sample event, which setUp opens and tearDown closes. Each
 * flow starts from the Speakers page and goes through signIn, which fills the login dialog,
 * confirms it, and then runs the GetAttendeesService that the confirmation started. The list,
 * favourites, profile and my-profile screens are then built from the intents each click starts,
 * taken with Host.nextStartedActivity or awaitStartedActivity. Messages and stored notes are
 * checked against the backend and NoteFavorites, not through a real WebView.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.selbero.azimov.testutil.Backend.post;
import static com.selbero.azimov.testutil.Ui.awaitStartedActivity;
import static com.selbero.azimov.testutil.Ui.clickFavoriteOfRow;
import static com.selbero.azimov.testutil.Ui.clickText;
import static com.selbero.azimov.testutil.Ui.shows;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.selbero.azimov.fragments.WebView_F;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.favorites.NoteFavorites;
import com.selbero.azimov.services.AttendeeSyncApi;
import com.selbero.azimov.services.GetAttendeesService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The attendee directory: signing in from the Speakers page's attendees entry, the list, the
 * 30-minute refresh and Logout; favourite attendees, an attendee's profile with note, rating and
 * message, and my profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AttendeesJobTest {

	/**
	 * Opened in setUp and closed in tearDown for each test.
	 */
	private Backend mBackend;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mBackend = EventDb.openSampleEvent();
	}

	@After
	public void tearDown() throws Exception {
		mBackend.close();
	}

	@Test
	public void signIn_wrongPasswordRefused_listShown_refreshedAfter30Minutes_logout() throws Exception {
		Activity speakers = Robolectric.buildActivity(EventTypeCategoryList_Activity.class).setup().get();

		signIn(speakers, "marta@example.org", "not-her-password");
		// A refused password shows the error toast and starts no activity.
		assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(mApp.getString(R.string.login_password_error), ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStartedActivity());

		signIn(speakers, "marta@example.org", "douro26");
		Intent list = awaitStartedActivity();
		assertEquals(AttendeeList_Activity.class.getName(), list.getComponent().getClassName());
		ActivityController<AttendeeList_Activity> listScreen = Robolectric.buildActivity(AttendeeList_Activity.class, list).setup();
		assertTrue(Host.idleUntil(() -> shows(listScreen.get(), "Tomas Keller"), 10000));
		assertTrue(shows(listScreen.get(), "Marta Sousa") && shows(listScreen.get(), "Aiko Tanaka"));
		assertTrue(shows(listScreen.get(), "Data engineer, Nordlicht"));

		// within 30 minutes the cached list opens without a request; after them it is fetched again
		clickText(speakers, "View attendees");
		// Within 30 minutes of the last fetch, no service starts and the list opens from what was
		// already fetched.
		assertNull(shadowOf(mApp).getNextStartedService());
		assertEquals(AttendeeList_Activity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
		// Backdates the last fetch by 31 × 60 × 1000 = 1,860,000 ms, past the 30-minute limit of
		// 1,800,000 ms, so the next click fetches again with the kept user name.
		Prefs.getInstance(mApp).put("attd_sync_last_update_timestamp", System.currentTimeMillis() - 31 * 60 * 1000L);
		clickText(speakers, "View attendees");
		Intent again = shadowOf(mApp).getNextStartedService();
		assertEquals("marta@example.org", again.getStringExtra(GetAttendeesService.EXTRA_USERNAME));
		// Runs the refresh service by hand, and it then starts the list again.
		Robolectric.buildService(GetAttendeesService.class, again).create().startCommand(0, 2);
		assertEquals(AttendeeList_Activity.class.getName(), awaitStartedActivity().getComponent().getClassName());

		// Logout finishes the list and signs out, so View attendees shows the login dialog again.
		clickText(listScreen.get(), mApp.getString(R.string.logout));
		assertTrue(listScreen.get().isFinishing());
		assertFalse(AttendeeSyncApi.getInstance().isLoggedIn(mApp));
		clickText(speakers, "View attendees");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sync_password));
	}

	@Test
	public void favourite_profileWithNoteRatingAndMessage_myProfile() throws Exception {
		Activity speakers = Robolectric.buildActivity(EventTypeCategoryList_Activity.class).setup().get();
		signIn(speakers, "marta@example.org", "douro26");
		AttendeeList_Activity list = Robolectric.buildActivity(AttendeeList_Activity.class, awaitStartedActivity()).setup().get();
		assertTrue(Host.idleUntil(() -> shows(list, "Tomas Keller"), 10000));

		// Stars the row, so the favourites screen then shows only this attendee.
		clickFavoriteOfRow(list, "Tomas Keller");
		clickText(list, "Favourite attendees");
		FavAttendeeList_Activity favs = Robolectric.buildActivity(FavAttendeeList_Activity.class, Host.nextStartedActivity()).setup().get();
		Host.idleUntil(() -> true, 0);
		assertTrue(shows(favs, "Tomas Keller"));
		assertFalse(shows(favs, "Aiko Tanaka"));

		clickText(favs, "Tomas Keller");
		Intent profileIntent = Host.nextStartedActivity();
		ActivityController<AttendeeDetails_Activity> profile = Robolectric.buildActivity(AttendeeDetails_Activity.class, profileIntent).setup();
		Host.idleUntil(() -> true, 0);
		assertTrue(shows(profile.get(), "Keller, Tomas"));
		assertTrue(shows(profile.get(), "Streams, queues and the occasional spreadsheet."));
		((EditText) profile.get().findViewById(R.id.notesEditText)).setText("Ask about Kafka");
		((RatingBar) profile.get().findViewById(R.id.ratingBar)).setRating(4);
		// Pausing the profile saves the note and the rating; they are read back for attendee id
		// 902, the one opened here.
		profile.pause();
		NoteFavorites.Note note = NoteFavorites.loadNote(mApp, "attendee", 902);
		assertEquals("Ask about Kafka", note.text);
		// A delta of 0 demands the exact stored rating.
		assertEquals(4f, note.rating, 0f);

		profile.resume();
		clickText(profile.get(), mApp.getString(R.string.send_message));
		Intent web = Host.nextStartedActivity();
		assertEquals(WebView_Activity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra(WebView_F.EXTRA_URL);
		// Posts the WebView's post data to its URL, as the WebView would, and gets back the
		// message form.
		String form = post(url, web.getStringExtra(WebView_F.EXTRA_POSTDATA));
		assertTrue(form, form.contains("Message to Tomas Keller"));
		// Sends a form-encoded message, where %40 stands for @ and + for a space.
		post(url, "email=tomas%40example.org&subject=Hello&content=See+you+at+lunch");
		// The received-messages page on the same path must hold both the sent text and the sender.
		String kept = post(url.replace("send_message", "messages_received"), null);
		assertTrue(kept, kept.contains("See you at lunch") && kept.contains("tomas@example.org"));

		// The list activity built earlier is used again for the my-profile link.
		clickText(list, "View/Edit my profile");
		MyDetails_Activity me = Robolectric.buildActivity(MyDetails_Activity.class, Host.nextStartedActivity()).setup().get();
		Host.idleUntil(() -> true, 0);
		assertTrue(shows(me, "Sousa, Marta"));
		assertTrue(shows(me, "Mobile lead, Ribeira Labs"));
	}

	@Test
	public void confirmationCodeSignIn_myProfile() throws Exception {
		// Turns on confirmation-code login in the config, so the dialog's code field is used.
		Database.getDB(mApp).getSQLiteDatabase().execSQL("INSERT INTO config (key, value) VALUES (?, ?)",
				new Object[] { "CONFIG_login_use_confirmation", "1" });
		Activity speakers = Robolectric.buildActivity(EventTypeCategoryList_Activity.class).setup().get();
		// Email and password are left empty, and only the code is given.
		signIn(speakers, "", "", "PORTO-902");
		AttendeeList_Activity list = Robolectric.buildActivity(AttendeeList_Activity.class, awaitStartedActivity()).setup().get();
		assertTrue(Host.idleUntil(() -> shows(list, "Tomas Keller"), 10000));
		clickText(list, "View/Edit my profile");
		MyDetails_Activity me = Robolectric.buildActivity(MyDetails_Activity.class, Host.nextStartedActivity()).setup().get();
		Host.idleUntil(() -> true, 0);
		assertTrue(shows(me, "Keller, Tomas"));
	}

	/** Taps "View attendees", fills the login dialog (and a confirmation code) and confirms; the started service runs as on a device. */
	private void signIn(Activity speakers, String email, String password, String... code) throws Exception {
		// Clears earlier toasts so that a wait on the latest toast sees only one from this
		// sign-in.
		ShadowToast.reset();
		clickText(speakers, "View attendees");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.sync_username)).setText(email);
		((EditText) dialog.findViewById(R.id.sync_password)).setText(password);
		// The code field is filled only when a code is passed.
		if (code.length > 0) {
			((EditText) dialog.findViewById(R.id.sync_conf_code)).setText(code[0]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true, 0);
		// Confirming starts GetAttendeesService; Robolectric records the start without running it,
		// so the service is built and given the start here.
		Intent service = shadowOf(mApp).getNextStartedService();
		assertEquals(GetAttendeesService.class.getName(), service.getComponent().getClassName());
		// Start id 1 is this first start; the refresh in the first test uses 2.
		Robolectric.buildService(GetAttendeesService.class, service).create().startCommand(0, 1);
	}
}
