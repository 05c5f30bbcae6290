package com.selbero.oreilly.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.selbero.azimov.Event_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Favorites;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.favorites.FeedbackAnswer;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The event's feedback_submissions_delegate setting names OReillyFeedbackDelegate: a form counts as
 * answered only with a star rating, sending asks for the account login first, and the request it
 * makes goes to the fixed remote grading address the code names. It is followed here up to the
 * request, which is never run.
 */
@RunWith(RobolectricTestRunner.class)
public class OReillyFeedbackDelegateTest {

	@Test
	public void ratingRequired_loginAsked_requestNamesTheGradingAddressWithTheOriginalSerial() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.prepareDevice();
		Favorites.getInstance(app).clearDatabase();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			EventDb.open(app, backend, "demo2026", "INSERT INTO config (key, value) VALUES (?, ?), (?, ?)",
					"feedback_submissions_delegate", OReillyFeedbackDelegate.class.getName(),
					"API_conference_name", "demo-conf");
			Intent intent = new Intent(app, Event_Activity.class).putExtra(Event.KEY_SERIAL, 401);
			Activity page = Robolectric.buildActivity(Event_Activity.class, intent).setup().get();
			View form = page.findViewById(R.id.feedback_layout);

			// a comment alone is not an answer for this delegate
			((EditText) form.findViewById(R.id.feedbackEditText)).setText("Good");
			Host.findViewWithText(form, "Submit").performClick();
			assertNotNull(Host.findViewWithText(page.getWindow().getDecorView(), "Please answer at least one question."));

			// rated: the account login comes first (its Login button would send to the remote address)
			((RatingBar) form.findViewById(R.id.genericRatingBar)).setRating(5);
			Host.findViewWithText(form, "Submit").performClick();
			AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(login.isShowing());
			assertEquals("Log in to your account", org.robolectric.Shadows.shadowOf(login).getTitle().toString());
			assertNotNull(login.findViewById(R.id.sync_username));

			// what Login then sends: the grading request for the session's original serial
			Prefs.getInstance(app).put("fav_sync_username", "ana@example.org");
			Prefs.getInstance(app).put("fav_sync_password", "secret");
			OReillyFeedbackDelegate delegate = new OReillyFeedbackDelegate();
			delegate.setContext(app);
			assertTrue(delegate.requiresLogin());
			ArrayList<FeedbackAnswer> answers = new ArrayList<>();
			answers.add(new FeedbackAnswer(401, 401, 401));
			answers.get(0).setAnswer("5");
			Runnable request = delegate.createSubmissionHandler(app, 401, answers, null);
			OReillyPostFeedbackRequest grade = (OReillyPostFeedbackRequest) request;
			assertEquals("https://conference.example/demo-conf/public/mobile_app/grade", grade.uri());
			JSONObject doc = new JSONObject(grade.buildJsonDoc());
			assertEquals("9401", doc.getString("event"));
			assertEquals("5", doc.getJSONObject("data").getString("401"));
			assertEquals("ana@example.org", doc.getString("email"));
			assertEquals("secret", doc.getString("password"));

			// a session without an original serial can't be graded: the handler only reports failure
			String[] failure = new String[1];
			delegate.createSubmissionHandler(app, 1, answers, new FeedbackViewGroup.FeedbackResultListener() {
				public void onSuccess() {
				}

				public void onFailure(int statusCode, String message) {
					failure[0] = message;
				}
			}).run();
			assertNotNull(failure[0]);

			// an authentication error (code 3) asks for the login again; a success remembers it
			delegate.handleSuccess();
			assertTrue(!delegate.requiresLogin());
			delegate.handleFailure(3, null);
			assertTrue(delegate.requiresLogin());
			assertEquals("Your email or password was not accepted.", delegate.interpretErrorMsg(3, null));
		}
	}
}
