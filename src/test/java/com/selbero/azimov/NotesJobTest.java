package com.selbero.azimov;

import static com.selbero.azimov.FavoritesUi.currentTab;
import static com.selbero.azimov.FavoritesUi.open;
import static com.selbero.azimov.FavoritesUi.openTab;
import static com.selbero.azimov.FavoritesUi.startMySchedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.favorites.NoteFavorites;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Notes and star ratings: written in the notes block of a session's and a speaker's page, kept
 * when the page is left, listed in My schedule's Notes tab, and exported all together by email.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

	@Test
	public void notesWrittenOnPagesAreListedInNotesTab_andExportAllSendsThemByEmail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.prepareDevice();
		// as on a fresh install: no notes kept by an earlier test in this JVM
		Favorites.getInstance(app).clearDatabase();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			EventDb.open(app, backend, "demo2026", null);
			write(open(Event_Activity.class, Event.KEY_SERIAL, 401), "Ask about the slides", 4);
			write(open(Event_Activity.class, Index.KEY_SERIAL, 1), "Great on streaming", 5);
			assertEquals("Ask about the slides", NoteFavorites.loadNote(app, "event", 401).text);
			assertEquals(5f, NoteFavorites.loadNote(app, "event_type", 1).rating, 0f);

			// shown again when the page is opened again
			Activity again = open(Event_Activity.class, Event.KEY_SERIAL, 401).get();
			assertEquals("Ask about the slides", ((EditText) again.findViewById(R.id.notesEditText)).getText().toString());
			assertEquals(4f, ((RatingBar) again.findViewById(R.id.notesRatingBar)).getRating(), 0f);

			Favorites_Activity mySchedule = startMySchedule();
			openTab(mySchedule, 3); // CONFIG_favorites_tabs: EVENT,INDEX,VENUE,NOTE
			assertTrue(Host.idleUntil(() -> Host.findViewWithText(currentTab(mySchedule), "Hallway Track Feedback Clinic") != null
					&& Host.findViewWithText(currentTab(mySchedule), "Ana Ribeiro") != null, 5000));

			while (Host.nextStartedActivity() != null) {
				// earlier pages' starts are not the export
			}
			mySchedule.findViewById(R.id.export_all_notes_btn).performClick();
			Intent email = Host.nextStartedActivity();
			assertNotNull(email);
			assertEquals(Intent.ACTION_SEND, email.getAction());
			assertEquals("My notes from Conference Guide", email.getStringExtra(Intent.EXTRA_SUBJECT));
			String body = email.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(body, body.contains("Hallway Track Feedback Clinic\n"));
			assertTrue(body, body.contains("My rating: 4.0\nMy notes: Ask about the slides\n"));
			assertTrue(body, body.contains("Ana Ribeiro\nMy rating: 5.0\nMy notes: Great on streaming\n"));
		}
	}

	/** Types a note and taps stars on the page's notes block, then leaves the page. */
	private static void write(ActivityController<? extends Activity> page, String note, int stars) {
		Activity activity = page.get();
		((EditText) activity.findViewById(R.id.notesEditText)).setText(note);
		((RatingBar) activity.findViewById(R.id.notesRatingBar)).setRating(stars);
		page.pause().stop();
	}
}
