/*
 * Drives a session page's feedback form under Robolectric against a sample backend. Each test
 * resets the device and clears kept answers, opens the event database from the backend, and starts
 * the session page. It then works the form's views and confirms the dialog. Finally it reads back
 * two things: what the backend recorded through its feedback_received method, and what
 * FeedbackAnswer finds kept on the device for each session, set and question. Both tests share the
 * ids below, so they must match the sample event's data.
 */
package com.selbero.azimov;

import static com.selbero.azimov.FavoritesUi.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.favorites.FeedbackAnswer;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Session feedback: the questions of the session's feedback set on its page; an unanswered form
 * is refused; answered and confirmed, it goes through the default delegate (PostFeedbackRequest)
 * to the backend, which keeps it, and the answers are kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	/**
	 * The session's serial. It is passed to the page as Event.KEY_SERIAL and expected back as the
	 * sent record's event field.
	 */
	private static final int SESSION = 401;
	private static final int FEEDBACK_SET = 401;
	/**
	 * Its serial, turned into a string, is the key of the rating answer in the sent data. The
	 * second test retypes this question to a type the app has no form for.
	 */
	private static final int RATING_QUESTION = 401;
	private static final int TEXT_QUESTION = 402;

	@Test
	public void unansweredFormIsRefused_answeredFormIsSentToTheBackendAndKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.prepareDevice();
		// as on a fresh install: no answers kept by an earlier test in this JVM
		Favorites.getInstance(app).clearDatabase();
		// Try-with-resources closes the backend when the test ends, whether it passes or fails.
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// No SQL statement is given here, unlike the second test, so the questions stay as the
			// sample has them.
			EventDb.open(app, backend, "demo2026", null);
			Activity page = start(Event_Activity.class, Event.KEY_SERIAL, SESSION);
			View form = page.findViewById(R.id.feedback_layout);
			assertNotNull(Host.findViewWithText(form, "How would you rate this session?"));
			assertNotNull(Host.findViewWithText(form, "What could be better?"));

			// nothing answered: refused with the form's own message, no confirmation asked
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog is taken before the tap, so the identity check after it can show
			// that no new dialog was created.
			Host.findViewWithText(form, "Submit").performClick();
			assertNotNull(Host.findViewWithText(page.getWindow().getDecorView(), "Please answer at least one question."));
			// Reference comparison: any dialog the tap showed would have become the latest one.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);

			((RatingBar) form.findViewById(R.id.genericRatingBar)).setRating(4);
			((EditText) form.findViewById(R.id.feedbackEditText)).setText("More time for questions");
			Host.findViewWithText(form, "Submit").performClick();
			// The message is read through the shadow, since AlertDialog offers no getter for it.
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Send your answers to the organisers?", org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Sending does not finish within the click. The test polls for up to 15000 ms until
			// the thanks text appears in the form.
			assertTrue(Host.idleUntil(() -> Host.findViewWithText(form, "Thank you for your feedback!") != null, 15000));
			// Submit being gone shows the form was replaced, not just given a message.
			assertNull(Host.findViewWithText(form, "Submit"));

			// feedback_received is the test backend's record of posted feedback, read back over
			// plain HTTP on its port.
			JSONArray received = new JSONArray(get("http://localhost:" + Backend.port()
					+ "/api.php?method=feedback_received&pid=demo2026"));
			// Exactly one record, so the refused first tap sent nothing.
			assertEquals(1, received.length());
			JSONObject sent = received.getJSONObject(0);
			assertEquals(String.valueOf(SESSION), sent.getString("event"));
			// Four stars arrive as the string "4", keyed by the question serial written as a
			// string.
			assertEquals("4", sent.getJSONObject("data").getString(String.valueOf(RATING_QUESTION)));
			assertEquals("More time for questions", sent.getJSONObject("data").getString(String.valueOf(TEXT_QUESTION)));

			// FeedbackAnswer reads the kept answer by session, set and question. The clearDatabase
			// call earlier ensures these values come from this test.
			assertEquals("4", new FeedbackAnswer(SESSION, FEEDBACK_SET, RATING_QUESTION).getAnswerFromDb());
			assertEquals("More time for questions", new FeedbackAnswer(SESSION, FEEDBACK_SET, TEXT_QUESTION).getAnswerFromDb());
			// the page opened again shows the thanks instead of the form
			View again = start(Event_Activity.class, Event.KEY_SERIAL, SESSION).findViewById(R.id.feedback_layout);
			assertNotNull(Host.findViewWithText(again, "Thank you for your feedback!"));
			assertNull(Host.findViewWithText(again, "Submit"));
		}
	}

	/**
	 * The rating question is retyped to "choice". Its title is still shown, but without a rating
	 * bar. Skipping it must not move the text answer onto it.
	 */
	@Test
	public void questionOfAnUnknownTypeIsSkipped_theNextAnswerKeepsItsOwnQuestion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.prepareDevice();
		Favorites.getInstance(app).clearDatabase();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// the set's first question is of a type this app has no form for
			EventDb.open(app, backend, "demo2026", "UPDATE feedback_question SET type = ?, title = ? WHERE serial = ?",
					"choice", "Which track brought you here?", RATING_QUESTION);
			Activity page = start(Event_Activity.class, Event.KEY_SERIAL, SESSION);
			View form = page.findViewById(R.id.feedback_layout);
			assertNotNull(Host.findViewWithText(form, "Which track brought you here?"));
			// No rating bar, because the retyped question was the rating one.
			assertNull(form.findViewById(R.id.genericRatingBar));

			((EditText) form.findViewById(R.id.feedbackEditText)).setText("Louder microphones");
			Host.findViewWithText(form, "Submit").performClick();
			// Confirms straight away; the first test already checks the confirmation's message.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.idleUntil(() -> Host.findViewWithText(form, "Thank you for your feedback!") != null, 15000));

			// the text answer is sent and kept under the text question, none under the skipped one
			JSONObject data = new JSONArray(get("http://localhost:" + Backend.port()
					+ "/api.php?method=feedback_received&pid=demo2026")).getJSONObject(0).getJSONObject("data");
			// Compared as whole JSON text, so any extra key, such as one for the skipped question,
			// fails the test.
			assertEquals("{\"" + TEXT_QUESTION + "\":\"Louder microphones\"}", data.toString());
			assertEquals("Louder microphones", new FeedbackAnswer(SESSION, FEEDBACK_SET, TEXT_QUESTION).getAnswerFromDb());
		}
	}

	/**
	 * The \A delimiter makes the first token the entire stream. An empty body returns "" instead
	 * of making next() throw.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
