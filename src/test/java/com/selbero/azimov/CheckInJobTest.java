/*
 * Runs three check-in flows against a Backend holding the sample event, each starting on the venue
 * page that openCafe opens and waits on until AzimovLocationManager has a location. setUp must run
 * first: it puts the Facebook identity in a system property, grants location permissions, plants a
 * fresh GPS last-known location and clears the location manager singleton so it is rebuilt to read
 * that location; tearDown undoes the property and the singleton and closes the backend. In the
 * Foursquare flow the test plays the browser: signIn fetches the sign-in page, posts its form and
 * hands the redirect address back to the web view's client.
 */
package com.selbero.azimov;

import static com.selbero.azimov.testutil.Ui.awaitStartedActivity;
import static com.selbero.azimov.testutil.Ui.clickText;
import static com.selbero.azimov.testutil.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.social.Foursquare;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.util.FacebookUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checking in at a venue from its page: with Facebook Places (signed in through the Facebook
 * stand-in), then who checked in there; and with Foursquare (the backend's Foursquare stand-in):
 * signing in on its page in the web view, then checking in with a message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CheckInJobTest {

	/**
	 * Identity JSON that Facebook reads through IDENTITY_PROPERTY; its name is the text the
	 * who-is-here list must show, and its email is the one signIn posts.
	 */
	private static final String ME = "{\"id\":1001,\"name\":\"Rui Alves\",\"email\":\"rui@example.org\",\"friends\":[]}";

	/**
	 * Opened in setUp and closed in tearDown, so each test starts on a fresh backend with no
	 * check-ins kept.
	 */
	private Backend mBackend;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		// Set before any activity starts so Facebook finds the signed-in identity; tearDown clears
		// it so later tests in the JVM start signed out.
		System.setProperty(Facebook.IDENTITY_PROPERTY, ME);
		mApp = RuntimeEnvironment.getApplication();
		mBackend = EventDb.openSampleEvent();
		// the device stands at the café's door (a fresh process: the app's location manager is new)
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// A 10 m accurate fix stamped now, so it counts as current when the venue page asks for
		// the last location.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.1406);
		here.setLongitude(-8.6131);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ReflectionHelpers.setStaticField(AzimovLocationManager.class, "instance", null);
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty(Facebook.IDENTITY_PROPERTY);
		// Cleared again so the next test does not reuse a manager holding this test's location.
		ReflectionHelpers.setStaticField(AzimovLocationManager.class, "instance", null);
		mBackend.close();
	}

	@Test
	public void facebookPlacesCheckIn_thenWhoIsHere() throws Exception {
		Activity cafe = openCafe();
		clickText(cafe, mApp.getString(R.string.with_fb_places));
		// Waits up to 5 seconds for the dialog that asks for the check-in message.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		AlertDialog say = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) say.findViewById(FacebookUtil.CHECK_IN_MESSAGE_FIELD_ID)).setText("Best pastel de nata in town");
		// The positive button sends the check-in with the typed message.
		say.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> shows(cafe, mApp.getString(R.string.checked_in_success)), 10000));
		List<Bundle> posts = Facebook.getPosts();
		// The last recorded post is taken as this check-in.
		Bundle checkin = posts.get(posts.size() - 1);
		assertEquals("me/checkins", checkin.getString("graph_path"));
		assertEquals("1100110", checkin.getString("place"));

		// who is here: the page opens it with the place's id and name
		Intent here = new Intent(mApp, FbPlacesFriendsList_Activity.class)
				.putExtra(FbPlacesFriendsList_Activity.KEY_FACEBOOK_PLACE_ID, "1100110")
				.putExtra(FbPlacesFriendsList_Activity.KEY_FACEBOOK_PLACE_NAME, "Riverside Cafe");
		// Opens the who-is-here list with the same place id and name the venue page would pass.
		Activity friends = Robolectric.buildActivity(FbPlacesFriendsList_Activity.class, here).setup().get();
		assertTrue(Host.idleUntil(() -> shows(friends, "Rui Alves"), 10000));
		// The row shows the check-in message and the place name next to the user.
		assertTrue(shows(friends, "Best pastel de nata in town") && shows(friends, "at Riverside Cafe"));
	}

	@Test
	public void checkInFromAfarIsRefusedWithAMessage() throws Exception {
		// the device is at the Main Hall, a kilometre from the café
		Location hall = new Location(LocationManager.GPS_PROVIDER);
		// Replaces setUp's location before openCafe, so the venue page sees the hall's position.
		hall.setLatitude(41.1496);
		hall.setLongitude(-8.6109);
		hall.setAccuracy(10);
		hall.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, hall);
		Activity cafe = openCafe();
		clickText(cafe, mApp.getString(R.string.with_fb_places));
		// The refusal appears on the venue page itself, with no message dialog.
		assertTrue(shows(cafe, "You are too far from this place to check in"));
	}

	@Test
	public void foursquareCheckIn_signInThenCheckInWithAMessage() throws Exception {
		Activity cafe = openCafe();
		clickText(cafe, mApp.getString(R.string.with_fs_places));
		// The intent the venue page started for Foursquare_Activity.
		Intent checkIn = awaitStartedActivity();
		// No token is kept yet, so the first check-in asks for sign-in.
		assertTrue(checkIn.getBooleanExtra(Foursquare.KEY_NEEDS_AUTH, false));
		assertEquals("4b11000af964a52011000000", checkIn.getStringExtra(Foursquare.KEY_PLACE_ID));

		Activity foursquare = Robolectric.buildActivity(Foursquare_Activity.class, checkIn).setup().get();
		// The check-in form stays hidden until sign-in has finished.
		assertFalse(foursquare.findViewById(R.id.checkinLayout).isShown());
		// the web view shows Foursquare's sign-in page; the user signs in there and Foursquare
		// sends the browser back to the app's redirect URL with the token
		WebView web = (WebView) foursquare.findViewById(R.id.webview);
		// the app's secret stays out of the page's address
		assertFalse(shadowOf(web).getLastLoadedUrl().contains(mApp.getString(R.string.AUTH_foursquare_secret)));
		// The redirect address returned by the sign-in post carries the access token in its
		// fragment.
		String back = signIn(shadowOf(web).getLastLoadedUrl(), "rui@example.org", "nata-2026");
		assertTrue(back, back.startsWith(mApp.getString(R.string.AUTH_foursquare_redirect_url) + "#access_token="));
		// Hands the redirect to the web view's client as the web view would; true means the app
		// handled the address itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
		// With a zero timeout this only runs the tasks already queued, letting the activity show
		// the form.
		Host.idleUntil(() -> true, 0);
		assertTrue(foursquare.findViewById(R.id.checkinLayout).isShown());
		assertTrue(shows(foursquare, "Riverside Cafe"));

		((EditText) foursquare.findViewById(R.id.checkInMessage)).setText("Coffee before the keynote");
		foursquare.findViewById(R.id.checkInButton).performClick();
		assertTrue(Host.idleUntil(() -> shows(foursquare, mApp.getString(R.string.checked_in_success)), 10000));
		// Reads the check-ins the backend kept, from its foursquare/checkins address under
		// server_root.
		JSONArray kept = new JSONArray(read(new URL(mApp.getString(R.string.server_root) + "foursquare/checkins").openConnection()));
		// Exactly one, since the backend starts empty for each test.
		assertEquals(1, kept.length());
		assertEquals("4b11000af964a52011000000", kept.getJSONObject(0).getJSONObject("venue").getString("id"));
		assertEquals("Coffee before the keynote", kept.getJSONObject(0).getString("shout"));
		assertEquals("Rui", kept.getJSONObject(0).getJSONObject("user").getString("firstName"));

		// signed in once, the next check-in goes straight to the form
		clickText(cafe, mApp.getString(R.string.with_fs_places));
		// The default is true, so false proves the extra was put in and no new sign-in is asked
		// for.
		assertFalse(awaitStartedActivity().getBooleanExtra(Foursquare.KEY_NEEDS_AUTH, true));
	}

	/** What a browser does with the sign-in page at url: fills in and sends its form; the page it is sent to. */
	private static String signIn(String url, String email, String password) throws Exception {
		String page = read(new URL(url).openConnection());
		// Takes the action of the first post form in the page.
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
		assertTrue(page, action.find());
		// Builds a form-encoded body; email and password are encoded as UTF-8.
		StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(page);
		// Copies every hidden input; values are encoded, names are sent as they stand.
		while (hidden.find()) {
			form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		}
		// The action is resolved against the page's address, so a relative action reaches the same
		// host.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
		// Redirects are not followed so the 302 and its Location header can be read.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	/**
	 * Reads the whole response body as UTF-8 and closes the stream.
	 */
	private static String read(URLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private Activity openCafe() throws InterruptedException {
		Activity cafe = Robolectric.buildActivity(Venue_Activity.class,
				new Intent(mApp, Venue_Activity.class).putExtra("serial", 1100)).setup().get();
		// Waits up to 5 seconds until the location manager has a location, so a check-in tapped
		// right after is judged against it.
		assertTrue(Host.idleUntil(() -> AzimovLocationManager.getInstance(mApp).getLastLocation() != null, 5000));
		return cafe;
	}
}
