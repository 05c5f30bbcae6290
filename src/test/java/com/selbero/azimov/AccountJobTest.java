/*
 * Runs the account jobs against the local backend: setUp starts it with the sample event and the
 * Account.DATALABS setting before initialising the model, and tearDown closes it. Most tests open
 * the datalabs event and sign in through Account. They then drive My schedule or a session screen,
 * polling the UI with Host.idleUntil for up to TIMEOUT. To check what reached the server, the
 * helpers at the end call the backend directly. get and post open a connection to the loopback
 * address on Backend.port(), read collects the reply body as UTF-8, and favoritesOnServer cuts the
 * favourites array out of a favourites reply.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;
import android.widget.EditText;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.model.favorites.ModelFavorites;
import com.selbero.azimov.testutil.Account;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The attendee account jobs against the backend replacement: sign in, sync My schedule with the
 * account (the agenda requests and the favourites bar), register for a session with its seats, and
 * a session's documents. They run on the second sample event, Data Labs, whose sessions need
 * registration (the main sample event turns the account off).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	/**
	 * Wait limit for each Host.idleUntil poll that waits on the backend or the UI.
	 */
	private static final long TIMEOUT = 10000;

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Started in setUp and closed in tearDown, so each test runs against a backend started for it.
	 */
	private Backend mBackend;

	@Before
	public void setUp() throws Exception {
		Host.prepareDevice();
		mBackend = Backend.start(Backend.SAMPLE_EVENT, Account.DATALABS);
		Model.step0_initModel(mApp);
	}

	@After
	public void tearDown() throws Exception {
		mBackend.close();
	}

	@Test
	public void signIn_wrongPasswordShowsTheServersMessage_goodOneKeepsTheTokenAndTellsTheApp() throws Exception {
		Activity screen = Account.typeSignIn(Account.ADA, "wrong");
		assertTrue(Host.idleUntil(() -> Ui.shows(screen, "Wrong email or password"), TIMEOUT));
		assertFalse(screen.isFinishing());
		assertEquals("", Account.token());

		// A one-element array gives the anonymous receiver a counter it can change, since captured
		// locals must be effectively final.
		int[] logins = new int[1];
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logins[0]++;
			}
		}, new IntentFilter(AttendeeAuthentication_Activity.INTENT_ACTION_LOGIN));
		Account.signIn(Account.ADA, Account.ADA_PASSWORD);
		// Exactly one login broadcast has been counted by the time signIn returns.
		assertEquals(1, logins[0]);
		// A good sign-in keeps a 32-character token, an expiry later than now in milliseconds, and
		// the signed-in user name in the global preferences.
		assertEquals(32, Account.token().length());
		assertTrue(PrefsGlobal.getInstance(mApp).get("Sync_token_expires", 0L) > System.currentTimeMillis());
		assertEquals(Account.ADA, PrefsGlobal.getInstance(mApp).get("Sync_username", ""));
	}

	@Test
	public void mySchedule_pushesItsFavouritesToTheAgendaAndShowsTheAccountsAgenda() throws Exception {
		EventDb.open(mApp, mBackend, "datalabs", null);
		Account.signIn(Account.ADA, Account.ADA_PASSWORD);
		EventFavorites.addEvent(mApp, 601);

		Favorites_Activity mySchedule = startMySchedule();
		// pushed: DL601 joins the account's DL603; pulled: both are my favourites
		assertTrue(Host.idleUntil(() -> Ui.shows(mySchedule, "Lightning Talks"), TIMEOUT));
		assertTrue(Ui.shows(mySchedule, "Intro to Notebooks"));
		assertTrue(ModelFavorites.isFavorite(mApp, "event", 603));
		// Read back without going through the app: the account's agenda on the server now lists
		// both serials, in this order.
		assertEquals("{\"status\": \"success\", \"agenda\": [\"DL601\", \"DL603\"]}", get("/account/agenda", Account.token()));
	}

	@Test
	public void favouritesBar_pullsWhenNothingIsFavourited_pushesOnSync_wrongPasswordLogsOut() throws Exception {
		EventDb.open(mApp, mBackend, "datalabs", null);
		EventFavorites.removeAllEvents(mApp); // an earlier test in this JVM may leave some
		Favorites_Activity mySchedule = startMySchedule();
		// Before any login, My schedule shows none of the account's sessions.
		assertFalse(Ui.shows(mySchedule, "Lightning Talks"));

		// the pulled favourites show in the open list
		logInOnTheBar(mySchedule, "analytical");
		// The logout button becoming visible marks the end of the login.
		assertTrue(Host.idleUntil(() -> mySchedule.findViewById(R.id.logout_btn).isShown(), TIMEOUT));
		assertTrue(Host.idleUntil(() -> Ui.shows(mySchedule, "Lightning Talks"), TIMEOUT));

		EventFavorites.addEvent(mApp, 601);
		mySchedule.findViewById(R.id.sync_btn).performClick();
		// Waits for the push to arrive, then compares the whole array, so DL603 must still be
		// there and DL601 must appear exactly once.
		assertTrue(Host.idleUntil(() -> favoritesOnServer().contains("DL601"), TIMEOUT));
		assertEquals("[{\"serial\": \"DL601\"}, {\"serial\": \"DL603\"}]", favoritesOnServer());

		mySchedule.findViewById(R.id.logout_btn).performClick();
		logInOnTheBar(mySchedule, "wrong");
		assertTrue(Host.idleUntil(() -> Ui.shows(mySchedule, "Please check your user name and password and try again."), TIMEOUT));
		// After the refused login, the bar shows its login button again.
		assertTrue(mySchedule.findViewById(R.id.login_btn).isShown());
	}

	@Test
	public void register_checksSeatsWithARefreshedToken_andAFullSessionCantBeTaken() throws Exception {
		EventDb.open(mApp, mBackend, "datalabs", null);
		Account.signIn(Account.ADA, Account.ADA_PASSWORD);
		String expired = Account.token();
		// An expiry of 0 makes the kept token count as expired, so opening the session must fetch
		// a new token before asking for seats; the inequality below proves the refresh happened.
		PrefsGlobal.getInstance(mApp).put("Sync_token_expires", 0L);

		Activity session = FavoritesUi.start(Event_Activity.class, Event.KEY_SERIAL, 601);
		assertTrue(Host.idleUntil(() -> Ui.shows(session, "3 seats available"), TIMEOUT));
		assertNotEquals(expired, Account.token());
		assertTrue(Ui.shows(session, "Registration required"));

		session.findViewById(R.id.register_btn).performClick();
		AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Register for this session? It will be added to your favorites.", shadowOf(register).getMessage().toString());
		assertEquals("Not now", register.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Confirming registers the user: the button then reads Cancel, the session becomes a
		// favourite, and the server's seat count drops from 3 to 2.
		register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> Ui.shows(session, "You are registered"), TIMEOUT));
		assertEquals("Cancel", ((Button) session.findViewById(R.id.register_btn)).getText().toString());
		assertTrue(ModelFavorites.isFavorite(mApp, "event", 601));
		// The seats query is sent with no token header.
		assertTrue(get("/account/seats?session=DL601", null).contains("\"seats\": 2"));

		Activity full = FavoritesUi.start(Event_Activity.class, Event.KEY_SERIAL, 602);
		assertTrue(Host.idleUntil(() -> Ui.shows(full, "0 seats available"), TIMEOUT));
		// A session with 0 seats left cannot be registered for, so its button is disabled.
		assertFalse(full.findViewById(R.id.register_btn).isEnabled());
	}

	@Test
	public void register_withAClassThatCantMakeTheRequest_tellsTheUser() throws Exception {
		EventDb.open(mApp, mBackend, "datalabs", null);
		// Adds a config row naming the class the app uses to make the registration request; with
		// this class the request fails and the generic error message appears.
		Database.getDB(mApp).getSQLiteDatabase().execSQL("INSERT INTO config (key, value) VALUES (?, ?)",
				new Object[] { "CONFIG_favorite_sync_registerforsessions_class", "com.selbero.azimov.services.HttpRequest" });
		Account.signIn(Account.ADA, Account.ADA_PASSWORD);

		Activity session = FavoritesUi.start(Event_Activity.class, Event.KEY_SERIAL, 601);
		assertTrue(Host.idleUntil(() -> Ui.shows(session, "3 seats available"), TIMEOUT));
		session.findViewById(R.id.register_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> Ui.shows(session, mApp.getString(R.string.generic_error_msg)), TIMEOUT));
	}

	@Test
	public void documents_refusedUntilRegistered_thenDownloadedAndOpened() throws Exception {
		EventDb.open(mApp, mBackend, "datalabs", null);
		Account.signIn(Account.ADA, Account.ADA_PASSWORD);

		Activity session = FavoritesUi.start(Event_Activity.class, Event.KEY_SERIAL, 601);
		assertTrue(Ui.shows(session, "Workshop slides"));
		assertTrue(Ui.shows(session, "1 page"));
		Ui.clickText(session, "Exercises");
		// Before registration the document is refused, and the dialog that opens is titled
		// Attendees only.
		assertTrue(Host.idleUntil(() -> dialogTitle().equals("Attendees only"), TIMEOUT));

		// Registers on the backend directly, without the app, so the second tap downloads the
		// document.
		post("/account/register", "{\"session\": \"DL601\"}");
		Ui.clickText(session, "Exercises");
		Intent view = Ui.awaitStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		byte[] pdf = Files.readAllBytes(new File(view.getData().getPath()).toPath());
		// ISO-8859-1 maps each byte to exactly one character, so the file's first four bytes are
		// compared exactly.
		assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	/** My schedule, opened from its navigation tab (Data Labs: the second). */
	private static Favorites_Activity startMySchedule() throws InterruptedException {
		// These two extras open the activity as the top-level screen of the given navigation tab.
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), Favorites_Activity.class);
		tab.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_LAUNCH_AS_TOP_LEVEL", true);
		tab.putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", 1);
		Favorites_Activity activity = Robolectric.buildActivity(Favorites_Activity.class, tab).setup().get();
		Host.idleUntil(() -> true, 0);
		return activity;
	}

	/** Logs in with the bar's dialog. */
	private static void logInOnTheBar(Activity activity, String password) throws InterruptedException {
		activity.findViewById(R.id.login_btn).performClick();
		// The latest dialog is the one the login button just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.sync_username)).setText(Account.ADA);
		((EditText) dialog.findViewById(R.id.sync_password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true, 0);
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// While no dialog has been shown, the result cannot equal the awaited title, so polling
		// goes on instead of failing on null.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	/** The account's favourites on the server, as the bar's pull gets them. */
	private static String favoritesOnServer() {
		String doc;
		try {
			// Sends the account's email and password in a UserDoc body with an empty events list.
			doc = post("/account/favorites", "{\"UserDoc\": {\"email\": \"" + Account.ADA + "\", \"password\": \""
					+ Account.ADA_PASSWORD + "\", \"events\": []}}");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Keeps everything from the first '[' to the last ']', that is, the whole array of serial
		// objects; a reply with no '[' makes indexOf give -1 and substring throw.
		return doc.substring(doc.indexOf('['), doc.lastIndexOf(']') + 1);
	}

	private static String get(String path, String token) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + path).openConnection();
		// With a null token no Authorization-Token header is sent, as for the seats query.
		if (token != null) {
			c.setRequestProperty("Authorization-Token", token);
		}
		return read(c);
	}

	private static String post(String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.port() + path).openConnection();
		// Every post carries the current token, read at the moment of the call.
		c.setRequestProperty("Authorization-Token", Account.token());
		// Enabling output makes HttpURLConnection send the request as a POST.
		c.setDoOutput(true);
		// The body is written and the stream closed before read asks for the reply.
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	private static String read(HttpURLConnection c) throws IOException {
		// getInputStream throws IOException for error statuses, so a refused request fails the
		// calling test; the finally block always disconnects.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
