/*
 * Exercises the gallery screens against the sample backend's media feed. It covers the preview
 * grid, loaded newest first and re-sorted by popularity through its options menu, and the photo
 * screen, where one rating is sent and then locked. It also covers the upload form through its
 * checks, terms dialog, camera result and post. Each test starts a backend and calls
 * MediaEvent.open before building activities with Robolectric. Outcomes are checked in the views,
 * in the backend's request log, in feeds fetched back over HTTP, and in the ratings
 * PersistentStorage keeps. setUp fixes the device id sent along with ratings and photos.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltanix.rss.RSSItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The event's photo gallery: browsing it (recent, popular), one photo rated once, and a photo
 * posted, all against the backend's gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

	/**
	 * Upper bound in milliseconds for each idleUntil wait on a change that depends on the
	 * backend's answer.
	 */
	private static final long TIMEOUT = 20000;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.prepareDevice();
		// the device's id, sent as the user's with ratings and photos
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c3a9e0d2f6b4a18");
	}

	@Test
	public void gallerySortsRecentOrPopular_aPhotoIsRatedOnce() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// Built with the same intent the More page uses; setup() runs the activity through
			// create, start and resume.
			GalleryPreview_Activity gallery = Robolectric.buildActivity(GalleryPreview_Activity.class, fromMorePage(GalleryPreview_Activity.class)).setup().get();
			GridView grid = (GridView) gallery.findViewById(R.id.thumbsGridView);
			// The grid fills only once the feed arrives. Waiting for all three items avoids
			// reading a partly filled adapter.
			assertTrue(Host.idleUntil(() -> ids(grid).size() == 3, TIMEOUT));
			assertEquals(Arrays.asList("1003", "1002", "1001"), ids(grid)); // newest first

			// Sort: Popular (best average rating first)
			RoboMenu menu = new RoboMenu(gallery);
			// Hands the options panel a RoboMenu, so its items can be clicked without a real
			// action bar.
			gallery.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			assertEquals("Sort", menu.getItem(0).getTitle());
			((RoboMenuItem) menu.getItem(0)).click();
			// Item 1 of the sort dialog is Popular.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			// Best average first: 1002, then 1001, then 1003, which has no rating yet.
			assertTrue(Host.idleUntil(() -> ids(grid).equals(Arrays.asList("1002", "1001", "1003")), TIMEOUT));
			// The log entry shows the new order came from a type=popular request, not from sorting
			// on the device.
			assertTrue(backend.log().contains("method=rss_stories&cid=demo&pid=demo2026&version=1.0&type=popular"));

			// the unrated photo, rated 4 by the user
			grid.performItemClick(null, 2, 2);
			// Position 2 in the popular order is 1003. The click starts GalleryImage_Activity with
			// that id as an extra.
			Intent photo = Host.nextStartedActivity();
			assertEquals("1003", photo.getStringExtra(GalleryImage_Activity.KEY_ITEM_ID));
			// Robolectric only records started activities, so the recorded intent is used to build
			// the photo screen.
			GalleryImage_Activity image = Robolectric.buildActivity(GalleryImage_Activity.class, photo).setup().get();
			assertEquals("Submitted by Chen Li", text(image, R.id.author));
			// The full-size image request in the log shows the photo loaded before it is rated.
			assertTrue(Host.idleUntil(() -> backend.log().contains("/live/1003/full"), TIMEOUT));
			// rate() calls the bar's listener with fromUser true, as a touch reports it.
			RatingBar mine = rate(image, 4);
			// The label switches to "Your rating" once the server accepts. The bar is then
			// disabled so the photo can't be rated again.
			assertTrue(Host.idleUntil(() -> "Your rating".equals(text(image, R.id.myRatingLabel)), TIMEOUT));
			assertFalse(mine.isEnabled());
			// The rating is also kept on the device under the photo id; the second opening reads
			// it from there.
			assertEquals(4, storedRating("1003"));
			// The popular feed now shows 4 as the photo's rating, so the server counted the vote.
			assertTrue(fetch("/api.php?method=rss_stories&cid=demo&pid=demo2026&version=1.0&type=popular")
					.contains("<id>1003</id><description>Workshop whiteboards</description><author>Chen Li</author>"
							+ "<count_comments>0</count_comments><rating>4</rating>"));

			// opened again, the photo can't be rated a second time
			GalleryImage_Activity again = Robolectric.buildActivity(GalleryImage_Activity.class, photo).setup().get();
			// A fresh activity shows the bar disabled at 4, so this state comes from storage and
			// not from the first screen's views.
			RatingBar bar = (RatingBar) again.findViewById(R.id.myRatingBar);
			assertFalse(bar.isEnabled());
			assertEquals(4f, bar.getRating(), 0f);
		}
	}

	@Test
	public void ratingRefusedByTheServerIsNotKept() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			Intent photo = new Intent(app, GalleryImage_Activity.class);
			photo.putExtra(GalleryImage_Activity.KEY_ITEM_ID, "1999"); // not in the gallery
			GalleryImage_Activity image = Robolectric.buildActivity(GalleryImage_Activity.class, photo).setup().get();
			RatingBar mine = rate(image, 5);
			// Waits until the POST has reached the backend and the label again reads "Rate this
			// photo".
			assertTrue(Host.idleUntil(() -> backend.log().contains("POST /iphone_processor.php")
					&& "Rate this photo".equals(text(image, R.id.myRatingLabel)), TIMEOUT));
			// A condition that never holds, used only to let any late handling of the answer run
			// before the checks below.
			Host.idleUntil(() -> false, 500); // nothing else comes of the answer
			assertEquals("Rate this photo", text(image, R.id.myRatingLabel));
			assertTrue(mine.isEnabled());
			// The bar is reset to zero, and storage reports 0 for the id, matching the bar.
			assertEquals(0f, mine.getRating(), 0f);
			assertEquals(0, storedRating("1999"));
		}
	}

	@Test
	public void postedPhotoIsKeptByTheServerAndListedFirst() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// Opened from the More page intent, like the gallery.
			GalleryUpload_Activity upload = Robolectric.buildActivity(GalleryUpload_Activity.class, fromMorePage(GalleryUpload_Activity.class)).setup().get();

			// no email and no photo: the post is refused with what is missing
			click(submit(upload), AlertDialog.BUTTON_POSITIVE);
			// Validation runs only after Post in the terms dialog. Each missing item is on its own
			// line, email first.
			assertEquals("Enter email\nSelect image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			((EditText) upload.findViewById(R.id.titleTxt)).setText("Closing party");
			((EditText) upload.findViewById(R.id.nameTxt)).setText("Dee Ray");
			((EditText) upload.findViewById(R.id.emailTxt)).setText("dee@example.org");
			// The camera button starts an activity for a result. The shadow returns that intent so
			// a result can be delivered to it.
			upload.findViewById(R.id.selectFromCameraBtn).performClick();
			Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
			// A 64 by 48 bitmap of one colour is returned under the "data" extra, where a camera
			// app puts its thumbnail.
			Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			shot.eraseColor(Color.MAGENTA);
			shadowOf(upload).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", shot));

			// The terms dialog offers Post, Terms of use and Cancel. The neutral Terms of use
			// button is checked first.
			AlertDialog terms = submit(upload);
			assertEquals("Terms of use", shadowOf(terms).getTitle().toString());
			click(terms, AlertDialog.BUTTON_NEUTRAL);
			// Terms of use starts a chooser; the page it opens is the intent wrapped in its
			// EXTRA_INTENT.
			Intent read = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(read.getDataString().endsWith("/media/terms.html"));
			// Submit again and Post: with every field set, the upload goes out.
			click(submit(upload), AlertDialog.BUTTON_POSITIVE);

			// Success comes as a new dialog. String.valueOf lets the comparison run while the
			// latest title is still null.
			assertTrue(Host.idleUntil(() -> "Success".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), TIMEOUT));
			assertEquals("Thank you! Your photo has been posted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals("", text(upload, R.id.titleTxt)); // the form is ready for the next one
			String feed = fetch("/api.php?method=rss_stories&cid=demo&pid=demo2026&version=1.0&type=default");
			assertTrue(feed, feed.contains("<item><title>Closing party</title>"));
			// The new item appears before an older photo's description in the default feed, so it
			// is listed first.
			assertTrue(feed.indexOf("Closing party") < feed.indexOf("Workshop whiteboards"));
			// The posted photo gets id 1004, after the sample's three photos.
			assertTrue(feed.contains("<id>1004</id><description>Closing party</description><author>Dee Ray</author>"));
			// The image path for the new id returns data, so the server kept the picture itself.
			assertFalse(fetch("/event/demo/demo2026/live/1004/full").isEmpty()); // the posted image
		}
	}

	/** The intent ActionLinks_F builds for the gallery and upload links. */
	private Intent fromMorePage(Class<?> activity) {
		return new Intent(app, activity).putExtra("com.selbero.azimov.Azimov_Activity.EXTRA_INTENT_TOP_LEVEL_INDEX", 5);
	}

	/**
	 * Collects the id tag of each RSSItem in display order. A grid with no adapter yet gives an
	 * empty list, so the polling lambdas can call this before the feed arrives.
	 */
	private static List<String> ids(GridView grid) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			ids.add(((RSSItem) grid.getAdapter().getItem(i)).getCustomTag("id"));
		}
		return ids;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The user sets the stars (as a touch on the bar reports it). */
	private static RatingBar rate(GalleryImage_Activity image, int stars) {
		RatingBar bar = (RatingBar) image.findViewById(R.id.myRatingBar);
		bar.setRating(stars);
		// Android's own setRating reports fromUser false, so the listener is called by hand with
		// true, as a touch would.
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
		return bar;
	}

	/** Taps Submit: the terms dialog comes up (Post, Terms of use, Cancel). */
	private static AlertDialog submit(GalleryUpload_Activity upload) {
		upload.findViewById(R.id.submitBtn).performClick();
		// The latest dialog is the one the tap just showed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the main looper, so whatever the button posted has happened before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens device storage for a single read and closes it even if the read throws.
	 */
	private int storedRating(String id) {
		PersistentStorage storage = new PersistentStorage();
		storage.open(app);
		try {
			return storage.ratingForImage(id);
		} finally {
			storage.close();
		}
	}

	/**
	 * Reads the body as ISO-8859-1, where every byte maps to one char. Binary image data therefore
	 * still comes back as a string of its full length.
	 */
	private static String fetch(String path) throws Exception {
		try (InputStream in = new URL("http://localhost:" + Backend.port() + path).openStream();
				Scanner s = new Scanner(in, "ISO-8859-1").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
