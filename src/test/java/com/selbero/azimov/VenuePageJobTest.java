/*
 * Opens a venue's page directly by serial with a fixed last-known GPS location, then checks its
 * texts, its downloaded picture, the favourite toggle and the intents its buttons and rows start.
 * Each started intent is read with Host.nextStartedActivity and, where a chooser wraps it,
 * unpacked from EXTRA_INTENT. The part's page and the full-screen map are then built from the
 * intents the page produced, so the test follows the path a user's taps would take.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.selbero.azimov.model.favorites.VenueFavorites;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MapHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A venue's page, as the map's info window opens it: what the venue is, what's on there, its
 * parts and sponsors, and what the user can do with it; its map block opens the venue's map.
 */
@RunWith(RobolectricTestRunner.class)
public class VenuePageJobTest {

	/**
	 * Upper bound in milliseconds for the asynchronous waits.
	 */
	private static final long TIMEOUT = 15000;

	@Before
	public void setUp() {
		MapHost.prepareDevice();
	}

	@Test
	public void venuePageShowsTheVenue_favouritesCallsDirectsAndOpensItsPartsAndMap() throws Exception {
		// the user stands at the conference centre, about 1.1 km from the pavilion
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.1496);
		here.setLongitude(-8.6109);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		// The fix is set before the page is built so its distance row can use it; about 1.1 km
		// shows as "0.7 mi".
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MapHost.openSampleEvent(backend);
			Venue_Activity page = open(300);
			View screen = page.getWindow().getDecorView();

			assertTrue(Host.visibleTexts(screen).containsAll(Arrays.asList("Harbour Pavilion",
					"5 Quay Street\nPorto\nPortugal, 4050-300", "+351 220 000 300",
					"Lunch, coffee and the evening reception.", "Porto Coffee Roasters", "Pavilion Terrace",
					"Evening Reception", "0.7 mi")));
			// its picture, downloaded from the backend
			assertTrue(Host.idleUntil(() -> isPicture((ImageView) page.findViewById(R.id.thumb), 64, 48), TIMEOUT));
			// The picture came from the backend rather than a bundled image.
			assertTrue(backend.log().contains("/venues/pictures/harbour_pavilion.png"));

			// The favourite button sits inside the favoriteVenue block; one click marks venue 300
			// as a favourite.
			page.findViewById(R.id.favoriteVenue).findViewById(R.id.favorite).performClick();
			assertTrue(VenueFavorites.isFavorite(page, 300));
			assertTrue(Host.visibleTexts(screen).contains("ADDED TO MY FAVORITES"));

			MapHost.tap(screen, "Call");
			// Call goes through a chooser; the dial intent is the one it wraps.
			Intent dial = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// uri decodes the data string, so the expected number is written with plain spaces.
			assertEquals("tel:+351 220 000 300", uri(dial));
			MapHost.tap(screen, "Directions");
			Intent directions = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// Directions use the venue's coordinates as the destination.
			assertEquals("http://maps.google.com/maps?daddr=41.1402,-8.6152", uri(directions));

			MapHost.tap(screen, "Evening Reception");
			// The event row hands the event page the event's serial under the model's key.
			assertEquals(300, Host.nextStartedActivity().getIntExtra("com.selbero.azimov.model.Event.KEY_SERIAL", -1));

			// a part of the venue: its page names the venue it is in
			MapHost.tap(screen, "Pavilion Terrace");
			Intent part = Host.nextStartedActivity();
			// The part is a venue of its own, with serial 301.
			assertEquals(301, part.getIntExtra("serial", -1));
			// The part's page is built from the very intent the row started.
			View terrace = Robolectric.buildActivity(Venue_Activity.class, part).setup().get().getWindow().getDecorView();
			assertTrue(Host.visibleTexts(terrace).containsAll(Arrays.asList("Pavilion Terrace", "Harbour Pavilion")));

			// the map block's full-screen button opens the venue on its own map
			View fullScreen = page.findViewById(R.id.map_btn_full_screen);
			// Sent as touch events rather than performClick, so the view sees a real tap.
			tap(fullScreen);
			Intent mapIntent = Host.nextStartedActivity();
			assertEquals(GenericMap_Activity.class.getName(), mapIntent.getComponent().getClassName());
			GenericMap_Activity map = Robolectric.buildActivity(GenericMap_Activity.class, mapIntent).setup().get();
			GoogleMap gmap = MapHost.map(map);
			// The venue's own map shows only this venue and one tile overlay.
			assertTrue(Host.idleUntil(() -> MapHost.venueTitles(gmap).equals(Arrays.asList("Harbour Pavilion"))
					&& gmap.getTileOverlays().size() == 1, TIMEOUT));
			assertTrue(backend.log().contains("/Tiles/harbour_front.zip"));
			// The camera is centred on the venue's coordinates.
			assertEquals("lat/lng: (41.1402,-8.6152)", gmap.getCameraPosition().target.toString());
		}
	}

	/** The page as the map's info window opens it. */
	private static Venue_Activity open(int serial) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Venue_Activity.class);
		// Only the serial is passed; the page loads everything else itself.
		intent.putExtra("serial", serial);
		return Robolectric.buildActivity(Venue_Activity.class, intent).setup().get();
	}

	/**
	 * Stays false until the view holds a bitmap of exactly the given size, so a placeholder of
	 * another type or size does not count.
	 */
	private static boolean isPicture(ImageView view, int width, int height) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height;
	}

	private static String uri(Intent intent) {
		// Uri.decode turns %-escapes back into characters, so tests compare readable strings.
		return android.net.Uri.decode(intent.getDataString());
	}

	/**
	 * Sends a down then an up at point (1,1), 50 ms apart, through the view's own touch dispatch.
	 */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
