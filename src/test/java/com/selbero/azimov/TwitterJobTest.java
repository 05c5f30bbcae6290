/*
 * Follows a session's Twitter button from Event_Activity into Twitter_Activity. The test plays the
 * browser's part in the sign-in: it posts the sign-in and authorize pages to the backend, then
 * tells the web view's client each page finished. It then checks the 140-character counter and the
 * send button's state around the limit, the posted text as the backend recorded it, and the error
 * shown when the same tweet is sent again. setUp opens the sample event with its backend, and
 * tearDown closes that backend after each test.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.Ui.awaitStartedActivity;
import static com.selbero.azimov.testutil.Ui.clickText;
import static com.selbero.azimov.testutil.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.model.Event;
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
import org.robolectric.annotation.Config;

/**
 * Tweeting a session from its page: Twitter_Activity signs in through twitter4j (pointed by
 * twitter4j.properties at the backend's Twitter stand-in), counts the 140 characters down, and
 * posts the tweet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TwitterJobTest {

	/**
	 * The backend EventDb.openSampleEvent leaves running; tearDown closes it.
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
	public void sessionTweeted_afterSignIn_withinTheCharacterLimit() throws Exception {
		Activity session = Robolectric.buildActivity(Event_Activity.class,
				new Intent(mApp, Event_Activity.class).putExtra(Event.KEY_SERIAL, 2)).setup().get();
		// Runs the looper work that setup queued before the button is clicked.
		Host.idleUntil(() -> true, 0);
		clickText(session, mApp.getString(R.string.Twitter));
		Intent tweet = awaitStartedActivity();
		String message = "Heading to Streaming Pipelines in Practice at Porto Data & Mobile 2026";
		// The session screen hands the prefilled text to the tweet screen in the "message" extra.
		assertEquals(message, tweet.getStringExtra("message"));

		Activity twitter = Robolectric.buildActivity(Twitter_Activity.class, tweet).setup().get();
		EditText text = (EditText) twitter.findViewById(R.id.twitter_text);
		TextView counter = (TextView) twitter.findViewById(R.id.twitter_counter);
		Button send = (Button) twitter.findViewById(R.id.twitter_tweet);
		assertEquals(message, text.getText().toString());
		// The counter shows 140 minus the text length: this message has 70 characters, so it reads
		// "70".
		assertEquals(String.valueOf(140 - message.length()), counter.getText().toString());
		// Sending stays disabled until sign-in ends, even with valid text.
		assertFalse(send.isEnabled());

		// sign in: the web view shows Twitter's sign-in page; the app waits there until the user
		// allows it, and the page that follows ends the sign-in
		clickText(twitter, mApp.getString(R.string.login));
		WebView web = (WebView) twitter.findViewById(R.id.webview);
		assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		String signIn = shadowOf(web).getLastLoadedUrl();
		// Posting to the sign-in URL stands for the browser loading it; the page returned asks the
		// user to allow the app.
		assertTrue(Backend.post(signIn, null).contains("Authorize app"));
		// The web view loads no real pages here, so the test itself tells the client the page
		// finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, signIn);
		// The authorize URL is the sign-in URL up to "authenticate" with "authorize" put in its
		// place.
		String authorize = signIn.substring(0, signIn.indexOf("authenticate")) + "authorize";
		// Posting the oauth_token taken from the sign-in URL stands for the user allowing the app.
		assertTrue(Backend.post(authorize, "oauth_token=" + Uri.parse(signIn).getQueryParameter("oauth_token"))
				.contains("Signed in as @porto_dev"));
		// The finished authorize page is what ends the sign-in in the app.
		shadowOf(web).getWebViewClient().onPageFinished(web, authorize);
		assertTrue(Host.idleUntil(() -> shows(twitter, mApp.getString(R.string.logout)), 10000));
		assertTrue(send.isEnabled());

		// 70 characters plus a space plus 70 "#" make 141, one over the limit, so the counter
		// reads "-1" and sending is disabled again.
		text.setText(message + " " + "#".repeat(140 - message.length()));
		assertEquals("-1", counter.getText().toString());
		assertFalse(send.isEnabled());
		// The text becomes 77 characters, within the limit.
		text.setText(message + " #pdm26");
		assertTrue(send.isEnabled());
		send.performClick();
		assertTrue(Host.idleUntil(() -> shows(twitter, mApp.getString(R.string.Twitter_successful)), 10000));
		// The backend lists the tweets it has accepted as JSON; the posted text must appear there
		// verbatim.
		String posted = Backend.post(mApp.getString(R.string.server_root) + "twitter/posted", null);
		assertTrue(posted, posted.contains("\"text\": \"" + message + " #pdm26\""));

		// the same tweet again is refused by Twitter (403), and the user is told
		send.performClick();
		assertTrue(Host.idleUntil(() -> shows(twitter, mApp.getString(R.string.Twitter_error_limit)), 10000));
	}
}
