/*
 * Builds PhotoTour_Activity and LocalGallery_Activity directly and checks that both hold the three
 * packaged photos. The slideshow's timing is driven by advancing the main looper's clock.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The slideshow (PhotoTour_Activity, as the "More" page's slideshow link starts it) and the local
 * gallery: the photos packaged in assets/gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowJobTest {

	@Before
	public void setUp() {
		Host.prepareDevice();
	}

	@Test
	public void slideshowTurnsThroughThePackagedPhotosAndStartsAgain() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			// The backend is needed only while the event is opened; it is closed before the tour
			// is built.
			MediaEvent.open(backend);
		}
		PhotoTour_Activity tour = Robolectric.buildActivity(PhotoTour_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoTour_Activity.class)).setup().get();
		Gallery photos = (Gallery) tour.findViewById(R.id.gallery);
		assertEquals(3, photos.getCount());
		// Items are asset paths, and the adapter's view turns each one into a drawable.
		assertEquals("gallery/1_hall.png", photos.getItemAtPosition(0));
		assertNotNull(((ImageView) photos.getAdapter().getView(0, null, photos)).getDrawable());

		assertEquals(0, photos.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, photos.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Worked through: 5 s moved the slideshow from 0 to 1. At the same pace, the next 10 s
		// take it to 2 and then past the last of three photos back to 0.
		assertEquals(0, photos.getSelectedItemPosition()); // after the last, the first again

		LocalGallery_Activity local = Robolectric.buildActivity(LocalGallery_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), LocalGallery_Activity.class)).setup().get();
		assertEquals(3, ((Gallery) local.findViewById(R.id.gallery)).getCount());
	}
}
