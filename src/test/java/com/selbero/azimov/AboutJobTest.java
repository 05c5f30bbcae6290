/*
 * Drives the About screen and the app preferences screen in Robolectric over the sample event
 * database, which setUp opens and tearDown closes for each test. The first test clicks the About
 * rows one after another and checks the intent each click starts, with chosen unwrapping the ones
 * sent through a system chooser. The second test flips the push checkbox twice through tap, which
 * finds the checkbox's row by identity and clicks it as a user would. After each flip it checks
 * whether a push message is delivered.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.Ui.awaitStartedActivity;
import static com.selbero.azimov.testutil.Ui.clickText;
import static com.selbero.azimov.testutil.Ui.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * About this app (from the More page's "About this app" link): the logo and text from the
 * settings, rate the app, tell a friend, feedback by email; and the app preferences, whose push
 * toggle turns push on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AboutJobTest {

	/**
	 * Holds the sample event handle opened in setUp and closed in tearDown.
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
	public void about_logoAndText_rate_tellAFriend_feedback() throws Exception {
		Activity about = Robolectric.buildActivity(About_Activity.class).setup().get();
		// The condition is true from the start and the limit is zero, so nothing is awaited beyond
		// the idling the call itself does before the list is read.
		Host.idleUntil(() -> true, 0);
		assertTrue(shows(about, "The official guide to Porto Data & Mobile 2026: sessions, speakers, venues and your own schedule."));
		ListView list = (ListView) about.findViewById(R.id.about_listview);
		// Child 0 of the list is the logo image, and its shadow tells which drawable resource it
		// was built from.
		assertEquals(R.drawable.info_res_info_logo, shadowOf(((ImageView) list.getChildAt(0)).getDrawable()).getCreatedFromResId());

		clickText(about, mApp.getString(R.string.rate_this_app));
		assertEquals("market://details?id=" + mApp.getPackageName(), chosen(awaitStartedActivity()).getDataString());

		clickText(about, mApp.getString(R.string.tell_a_friend));
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// Items are indexed from 0, so clicking item 1 picks the second choice, the email one.
		assertArrayEquals(new CharSequence[] { "Twitter", "Email", "SMS" }, shadowOf(pick).getItems());
		shadowOf(pick).clickOnItem(1);
		Intent tell = chosen(awaitStartedActivity());
		assertEquals("Get the Porto Data & Mobile 2026 app", tell.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I use this app at Porto Data & Mobile 2026. Have a look!", tell.getStringExtra(Intent.EXTRA_TEXT));
		// The choice dialog is opened again to pick item 0, which starts the app's own activity
		// directly, so that intent is read without chosen.
		clickText(about, mApp.getString(R.string.tell_a_friend));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent tweet = awaitStartedActivity();
		assertEquals(Twitter_Activity.class.getName(), tweet.getComponent().getClassName());
		assertEquals("Get the Porto Data & Mobile 2026 app", tweet.getStringExtra("message"));

		clickText(about, mApp.getString(R.string.send_feedback));
		Intent feedback = chosen(awaitStartedActivity());
		assertArrayEquals(new String[] { "app-feedback@example.org" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback on the conference app", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the start of the body is fixed, and whatever follows the device label is not
		// compared.
		assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith("What I think of the app:\n\n--\nDevice: "));

		clickText(about, mApp.getString(R.string.app_preferences));
		assertEquals(AppPreferences_Activity.class.getName(), awaitStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushToggle_turnsPushOffAndOn() throws Exception {
		AppPreferences_Activity prefs = Robolectric.buildActivity(AppPreferences_Activity.class).setup().get();
		CheckBoxPreference push = (CheckBoxPreference) prefs.findPreference(mApp.getString(R.string.pref_airmail_enabled));
		assertNotNull(push);
		assertTrue(push.isChecked());
		// While push is on, delivering a message returns a result; after the first tap it returns
		// null, and after the second it returns a result again.
		assertNotNull(PushManager.shared().deliverPush("Doors open at 8", Collections.emptyMap()));

		System.gc();
		tap(prefs, push);
		assertNull(PushManager.shared().deliverPush("Doors open at 8", Collections.emptyMap()));
		tap(prefs, push);
		assertNotNull(PushManager.shared().deliverPush("Doors open at 8", Collections.emptyMap()));
	}

	/** Taps the preference's row in the list, as a user does. */
	private static void tap(AppPreferences_Activity prefs, CheckBoxPreference preference) throws InterruptedException {
		ListView list = prefs.getListView();
		int position = indexOf(list, preference);
		// getChildAt counts laid-out children while position counts adapter rows, so the two agree
		// only while the list shows its first row at the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Host.idleUntil(() -> true, 0);
	}

	private static int indexOf(ListView list, Object item) {
		for (int i = 0; i < list.getCount(); i++) {
			// Compares by reference, so only the very preference object passed in matches, not an
			// equal one.
			if (list.getItemAtPosition(i) == item) {
				return i;
			}
		}
		// Reaching here means the preference is not in the list, which fails the test and names
		// the preference.
		throw new AssertionError("not listed: " + item);
	}

	/** The intent inside a chooser, or the intent itself. */
	private static Intent chosen(Intent started) {
		// A chooser keeps its target intent under EXTRA_INTENT; any other intent is returned as it
		// is.
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}
}
