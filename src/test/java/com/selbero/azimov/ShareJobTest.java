/*
 * Opens Event_Activity once for a session and once for a speaker, then checks the intents that its
 * email and SMS share rows start. The open helper builds the page from a single serial extra. The
 * share helper taps a row by its label and returns the intent that would be sent. The sample event
 * opened in setUp supplies the names and texts the messages are compared with.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.Ui.awaitStartedActivity;
import static com.selbero.azimov.testutil.Ui.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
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
 * Sharing a session and a speaker by email and by SMS from their pages: the messages are the
 * event's templates (SEMANTICS_detail_*_msg_*) filled from the item and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareJobTest {

	private Backend mBackend;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// The sample event is opened with its own backend, which is closed after each test.
		mBackend = EventDb.openSampleEvent();
	}

	@After
	public void tearDown() throws Exception {
		mBackend.close();
	}

	@Test
	public void sessionAndSpeakerSharedByEmailAndSms() throws Exception {
		// Event.KEY_SERIAL makes the page a session's page. With Index.KEY_SERIAL the same
		// activity shows a speaker instead, as for serial 1 below.
		Activity session = open(Event.KEY_SERIAL, 2);
		Intent email = share(session, R.string.email);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Streaming Pipelines in Practice at Porto Data & Mobile 2026", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Streaming Pipelines in Practice: Lessons from production\n\nHow to keep a pipeline honest.",
				email.getStringExtra(Intent.EXTRA_TEXT));
		// No recipient is filled in, so EXTRA_EMAIL is absent.
		assertNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent sms = share(session, R.string.Sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" carries no number; only the body is filled.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Join me at Streaming Pipelines in Practice (Porto Data & Mobile 2026)", sms.getStringExtra("sms_body"));

		Activity speaker = open(Index.KEY_SERIAL, 1);
		email = share(speaker, R.string.email);
		assertEquals("Ana Ribeiro at Porto Data & Mobile 2026", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Ana Ribeiro speaks at Porto Data & Mobile 2026.\n\nAna builds streaming pipelines.",
				email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Don't miss Ana Ribeiro at Porto Data & Mobile 2026", share(speaker, R.string.Sms).getStringExtra("sms_body"));
	}

	private Activity open(String key, int serial) throws InterruptedException {
		Activity page = Robolectric.buildActivity(Event_Activity.class,
				new Intent(mApp, Event_Activity.class).putExtra(key, serial)).setup().get();
		// The condition is already true and there is no wait, so the result needs no check before
		// the page is returned.
		Host.idleUntil(() -> true, 0);
		return page;
	}

	/** Taps the share row and returns what is sent (the intent inside the chooser, if any). */
	private Intent share(Activity page, int label) throws InterruptedException {
		clickText(page, mApp.getString(label));
		Intent started = awaitStartedActivity();
		// A chooser wraps the real intent in EXTRA_INTENT, while a direct start is returned as is.
		// Callers therefore check the same kind of intent either way.
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}
}
