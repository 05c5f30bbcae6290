/*
 * Tests Loader's start path against a backend run inside the test. The first test launches with
 * the backend up and checks three things: the download request, that the database file's version
 * matches the backend's copy, and that the terms buttons sit inside the window. After Accept it
 * expects the first navigation screen to start. It then launches again once the try block has
 * closed the backend, and expects the stored file to be reused untouched. The second test launches
 * with nothing answering. Quit must finish the Loader, and Try again, pressed once a backend runs,
 * must reach the terms.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The start job: from Loader's launch intent to the first screen of the navigation table.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	/**
	 * Upper bound in ms for each Host.idleUntil wait, since the download and dialogs finish on
	 * later looper turns rather than within setup.
	 */
	private static final long TIMEOUT = 30000;

	@Before
	public void setUp() {
		Host.prepareDevice();
	}

	@Test
	public void firstLaunchDownloadsTheDatabase_laterLaunchOpensItWithoutDownload() throws Exception {
		// The file Loader writes the downloaded database to. Its version is checked after the
		// download, and its modification time after the second launch.
		File db = Database.getDatabasePathFile(RuntimeEnvironment.getApplication());
		// A one-element array, so the lambdas given to idleUntil can store the intent they find; a
		// captured local must be effectively final.
		Intent[] next = new Intent[1];
		// the first android row of the sample's navigation table
		String firstClass = "com.selbero.azimov.Events_ListToday_Activity";
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			Loader loader = launch();

			// the database comes from the backend; then the terms of use wait for the user
			assertTrue(Host.idleUntil(() -> loader.findViewById(R.id.button_agree) != null, TIMEOUT));
			// The backend's log must show the download request for the sample event's project.
			assertTrue(backend.log().contains("method=db_content&cid=demo&pid=demo2026"));
			// Equal db_version values show the device file is the backend's database, read the
			// same way through dbVersion.
			assertEquals(dbVersion(backend.database("demo2026")), dbVersion(db));

			// Decline and Accept show inside the window, below the terms
			View decor = loader.getWindow().getDecorView();
			// Positions are read only after layout gives the agree button a height; before layout,
			// getLocationInWindow and getHeight report zero.
			assertTrue(Host.idleUntil(() -> loader.findViewById(R.id.button_agree).getHeight() > 0, TIMEOUT));
			for (int id : new int[] {R.id.button_disagree, R.id.button_agree}) {
				int[] at = new int[2];
				loader.findViewById(id).getLocationInWindow(at);
				// The button's bottom (top plus height) must not pass the window's height; the
				// message gives both numbers when it does.
				assertTrue(at[1] + " of " + decor.getHeight(), at[1] + loader.findViewById(id).getHeight() <= decor.getHeight());
			}

			loader.findViewById(R.id.button_agree).performClick();
			assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStartedActivity()) != null, TIMEOUT));
			assertEquals(firstClass, next[0].getComponent().getClassName());
			assertTrue(loader.isFinishing());
		}

		// backend down: the existing database opens, terms already accepted, no dialog
		long modified = db.lastModified();
		Loader loader = launch();
		assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStartedActivity()) != null, TIMEOUT));
		assertEquals(firstClass, next[0].getComponent().getClassName());
		assertNull(loader.findViewById(R.id.button_agree));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		// An unchanged modification time shows the second launch wrote nothing to the file.
		assertEquals(modified, db.lastModified());
	}

	@Test
	public void failedDownloadOffersTryAgainOrQuit() throws Exception {
		// Waits up to 60000 ms on the backend port before launching; the test expects nothing to
		// answer there, so the download fails and the error dialog shows.
		Backend.waitForPort(Backend.port(), false, 60000);

		Loader quitting = launch();
		AlertDialog dialog = awaitDialog();
		assertEquals("Schedule download error", shadowMessage(dialog));
		assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.idleUntil(quitting::isFinishing, TIMEOUT));

		Loader retrying = launch();
		dialog = awaitDialog();
		assertEquals("Try again", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The backend starts only after the dialog is up, so the first attempt failed and only the
		// retry can succeed.
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.idleUntil(() -> retrying.findViewById(R.id.button_agree) != null, TIMEOUT));
			assertFalse(retrying.isFinishing());
		}
	}

	/**
	 * Builds Loader with the launcher intent and runs setup (create, start, resume); the
	 * controller is not kept, so these activities are never destroyed.
	 */
	private static Loader launch() {
		ActivityController<Loader> controller = Robolectric.buildActivity(Loader.class, Host.launchIntent());
		return controller.setup().get();
	}

	/**
	 * Polls the latest AlertDialog until one is showing, keeping it in an array so the lambda can
	 * hand it out.
	 */
	private static AlertDialog awaitDialog() throws InterruptedException {
		AlertDialog[] shown = new AlertDialog[1];
		assertTrue(Host.idleUntil(() -> {
			shown[0] = ShadowAlertDialog.getLatestAlertDialog();
			return shown[0] != null && shown[0].isShowing();
		}, TIMEOUT));
		assertNotNull(shown[0]);
		return shown[0];
	}

	private static String shadowMessage(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Reads db_version from the info row with serial 1, opening the file read-only and closing it
	 * in finally even when the cursor fails.
	 */
	private static int dbVersion(File file) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT db_version FROM info WHERE serial = ?", new String[]{"1"})) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}
}
