/*
 * Checks share my schedule end to end: the Facebook identity comes from a system property set to
 * ME, and the server's stored users are read back through serverState. The turnOnSharing helper is
 * used by two tests. It opens the Friends tab through openFriendsTab, connects, waits for a
 * friend's name and closes the activation dialog. The tests then check what the server stored and
 * what other screens show. The cancelled test clears the property before connecting, and sharing
 * stays off.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.Ui.awaitStartedActivity;
import static com.selbero.azimov.testutil.Ui.clickText;
import static com.selbero.azimov.testutil.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.facebook.android.Facebook;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.favorites.EventFavorites;
import com.selbero.azimov.services.ShareMySchedule;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Share my schedule: turning it on (Facebook sign-in, the server's sign-in, sharing on, my
 * schedule sent, friends' schedules fetched) and off from My schedule's Friends tab; the friends
 * going to a session, a friend's schedule, inviting friends, and What's on filtered to friends'
 * sessions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShareMyScheduleJobTest {

	/** Me, as Facebook knows me: Lena and Omar share their schedules on the server, Ines doesn't, Paul isn't there. */
	private static final String ME = "{\"id\":1001,\"name\":\"Rui Alves\",\"email\":\"rui@example.org\",\"friends\":["
			+ "{\"id\":1002,\"name\":\"Lena Brandt\"},{\"id\":1003,\"name\":\"Omar Haddad\"},"
			+ "{\"id\":1004,\"name\":\"Ines Costa\"},{\"id\":1005,\"name\":\"Paul Weber\"}]}";

	private Backend mBackend;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		// Set before anything connects, so the sign-in yields ME. Clearing it, as the cancelled
		// test does, cancels the sign-in.
		System.setProperty(Facebook.IDENTITY_PROPERTY, ME);
		mApp = RuntimeEnvironment.getApplication();
		mBackend = EventDb.openSampleEvent();
		// Session 1 goes into my schedule before sharing starts, which is why the server's
		// schedule_list later holds "1".
		EventFavorites.addEvent(mApp, 1);
	}

	@After
	public void tearDown() throws Exception {
		// System properties last for the whole JVM, so the identity is cleared to keep it out of
		// later tests.
		System.clearProperty(Facebook.IDENTITY_PROPERTY);
		mBackend.close();
	}

	@Test
	public void turnedOnFromMySchedule_listsFriendsWhoShare_andTurnedOff() throws Exception {
		Favorites_Activity mySchedule = turnOnSharing();
		assertTrue(shows(mySchedule, "Omar Haddad"));
		// Ines is a Facebook friend who does not share, so she is not listed, while Omar, who
		// shares, is.
		assertFalse(shows(mySchedule, "Ines Costa"));
		JSONObject me = serverUser(1001);
		assertEquals("rui@example.org", me.getString("email"));
		// Sharing is stored per event, under the key demo2026. The user is found by 1001, the id
		// in ME.
		assertTrue(me.getJSONObject("events").getJSONObject("demo2026").getBoolean("share"));
		assertTrue(me.getJSONObject("events").getJSONObject("demo2026").getJSONArray("schedule_list").toString().contains("\"1\""));

		clickText(mySchedule, mApp.getString(R.string.layouts_turn_off));
		// Turning off is complete once the connect button is back. Only then are the local flag
		// and the server's share flag checked.
		assertTrue(Host.idleUntil(() -> shows(mySchedule, mApp.getString(R.string.layouts_connect_facebook)), 10000));
		assertFalse(ShareMySchedule.isEnabled(mApp));
		assertFalse(serverUser(1001).getJSONObject("events").getJSONObject("demo2026").getBoolean("share"));
	}

	@Test
	public void friendsAtASession_aFriendsSchedule_invitingAFriend_friendsOnlyWhatsOn() throws Exception {
		turnOnSharing();

		Activity session = Robolectric.buildActivity(Event_Activity.class,
				new Intent(mApp, Event_Activity.class).putExtra(Event.KEY_SERIAL, 2)).setup().get();
		// Of the four friends in ME, Lena and Omar share and are listed for session 2, giving "2
		// friends".
		assertTrue(Host.idleUntil(() -> shows(session, "2 friends"), 10000));
		clickText(session, "2 friends");
		Intent going = awaitStartedActivity();
		// A default of 0 makes a missing session extra fail this check.
		assertEquals(2, going.getIntExtra(EventFriendsList_Activity.KEY_EVENT_SERIAL, 0));
		Activity friends = Robolectric.buildActivity(EventFriendsList_Activity.class, going).setup().get();
		assertTrue(Host.idleUntil(() -> shows(friends, "Lena Brandt") && shows(friends, "Omar Haddad"), 10000));

		clickText(friends, "Lena Brandt");
		Activity lena = Robolectric.buildActivity(MyFriendSchedule_Activity.class, awaitStartedActivity()).setup().get();
		assertTrue(Host.idleUntil(() -> shows(lena, "Query Engines Workshop"), 10000));
		// Lena's schedule shows her sessions, the workshop and session 2, but not the keynote.
		assertTrue(shows(lena, "Lena Brandt") && shows(lena, "Streaming Pipelines in Practice"));
		assertFalse(shows(lena, "Opening Keynote"));

		clickText(friends, mApp.getString(R.string.layouts_invite_friends));
		Activity invite = Robolectric.buildActivity(InviteFriends_Activity.class, awaitStartedActivity()).setup().get();
		// The invite list holds the friends who do not share (Ines and Paul) and leaves out Lena,
		// who does.
		assertTrue(Host.idleUntil(() -> shows(invite, "Ines Costa") && shows(invite, "Paul Weber"), 10000));
		assertFalse(shows(invite, "Lena Brandt"));
		clickText(invite, "Ines Costa");
		assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals("Invitation sent to Ines Costa", ShadowToast.getTextOfLatestToast());
		// The newest post must be the invitation, addressed to Ines's id 1004 from ME.
		Bundle post = Facebook.getPosts().get(Facebook.getPosts().size() - 1);
		assertEquals("1004", post.getString("to"));

		Activity filters = Robolectric.buildActivity(EventsFilters_Activity.class).setup().get();
		// The friends-only control is reached through its description. The second child of the
		// description's parent is clicked, and then the filters are applied.
		View friendsOnly = Host.findViewWithText(filters.getWindow().getDecorView(),
				mApp.getString(R.string.eventsfilters_friends_descr));
		((ViewGroup) friendsOnly.getParent()).getChildAt(1).performClick();
		filters.findViewById(R.id.apply_btn).performClick();
		assertTrue(ShareMySchedule.isFilterOn(mApp));
		// What's on is built after the filter is on, so it opens already filtered.
		Activity whatsOn = Robolectric.buildActivity(Events_ListToday_Activity.class).setup().get();
		// its day is the event's last (Wed 13 May): of its sessions, only Lena's workshop stays
		assertTrue(Host.idleUntil(() -> shows(whatsOn, "Query Engines Workshop"), 10000));
		assertFalse(shows(whatsOn, "Closing Panel"));
	}

	@Test
	public void facebookSignInCancelled_sharingStaysOff() throws Exception {
		System.clearProperty(Facebook.IDENTITY_PROPERTY);
		Favorites_Activity mySchedule = openFriendsTab();
		clickText(mySchedule, mApp.getString(R.string.layouts_connect_facebook));
		// The condition is never true, so this waits the full 1000 ms and the result is ignored.
		Host.idleUntil(() -> false, 1000);
		assertFalse(ShareMySchedule.isEnabled(mApp));
		assertTrue(shows(mySchedule, mApp.getString(R.string.layouts_connect_facebook)));
		// getLatestDialog must be non-null here, or the test fails with an exception. So a dialog
		// was shown, and it is closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Searching the raw JSON for "1001" checks that no user with my id reached the server.
		assertFalse(serverState().contains("1001"));
	}

	private Favorites_Activity openFriendsTab() throws InterruptedException {
		Favorites_Activity mySchedule = Robolectric.buildActivity(Favorites_Activity.class).setup().get();
		// the tab's indicator, as tapped (Robolectric's TabHost keeps indicators without their click handling)
		((TabHost) mySchedule.findViewById(android.R.id.tabhost)).setCurrentTabByTag(mApp.getString(R.string.share_my_sched_tab));
		assertTrue(Host.idleUntil(() -> shows(mySchedule, mApp.getString(R.string.layouts_connect_facebook)), 5000));
		return mySchedule;
	}

	/** Opens My schedule's Friends tab and connects with Facebook, skipping the offer to post about it. */
	private Favorites_Activity turnOnSharing() throws Exception {
		Favorites_Activity mySchedule = openFriendsTab();
		clickText(mySchedule, mApp.getString(R.string.layouts_connect_facebook));
		// Up to 15000 ms for the sign-in, the server calls and the friend list. A friend's name
		// showing marks the end.
		assertTrue(Host.idleUntil(() -> shows(mySchedule, "Lena Brandt"), 15000));
		assertTrue(ShareMySchedule.isEnabled(mApp));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog is checked to be the activation notice before its positive button is pressed.
		assertTrue(Host.visibleTexts(prompt.getWindow().getDecorView()).contains(mApp.getString(R.string.layouts_share_my_sched_activated)));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> true, 0);
		return mySchedule;
	}

	/** The users the server keeps, with their schedules and sharing, as JSON. */
	private String serverState() throws Exception {
		URL url = new URL(mApp.getString(R.string.server_root) + "api.php?method=share_my_sched_state");
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private JSONObject serverUser(long facebookId) throws Exception {
		JSONArray users = new JSONArray(serverState());
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getLong("facebook_id") == facebookId) {
				return users.getJSONObject(i);
			}
		}
		// Getting here means no user has that facebook_id, which fails the test with the id named.
		throw new AssertionError("no user " + facebookId);
	}
}
