package com.selbero.azimov;

import static com.selbero.azimov.testutil.GuideStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selbero.azimov.model.favorites.IndexFavorites;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.GuideStart;
import com.selbero.azimov.testutil.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Discover (Discover_Activity with Discover_F): when the event has Discover tiles and a Discover
 * tab, the app opens on it; a tile opens its preview, from which the speaker is favourited and
 * the speaker's page opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DiscoverJobTest {

	private static final String PICTURES = "http://localhost:8089/schedule/pictures/";

	@Test
	public void appOpensOnDiscover_tilePreviewFavouritesAndOpensTheSpeaker() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			GuideStart.publish("{\"navigation\": [{\"serial\": 100, \"title\": \"Discover\", \"icon\": \"footer_events\","
					+ " \"classname\": \"Discover_Activity\", \"sort_order\": 0, \"navigation_section_ref\": 1, \"device\": \"android\"}],"
					+ " \"event_type\": [{\"serial\": 1, \"discover_size\": 2, \"picture_big_url\": \"" + PICTURES + "ana-ribeiro.png\"},"
					+ " {\"serial\": 2, \"discover_size\": 1, \"picture_big_url\": \"" + PICTURES + "tom-okafor.png\"},"
					+ " {\"serial\": 3, \"discover_size\": 1, \"picture_big_url\": \"" + PICTURES + "mei-lin.png\"}]}");
			Intent first = GuideStart.launchApp();
			assertEquals(Discover_Activity.class.getName(), first.getComponent().getClassName());
			Discover_Activity discover = GuideStart.<Discover_Activity>open(first).get();
			View screen = discover.getWindow().getDecorView();
			// the tiles: the large one first, then the small ones
			List<String> tiles = Host.visibleTexts(screen);
			assertTrue(tiles.toString(), tiles.indexOf("Ana Ribeiro") < tiles.indexOf("Mei Lin")
					&& tiles.indexOf("Ana Ribeiro") < tiles.indexOf("Tom Okafor") && tiles.indexOf("Ana Ribeiro") >= 0);
			assertTrue(Host.idleUntil(() -> backend.log().contains("GET /schedule/pictures/ana-ribeiro.png"), 5000));

			// a tile opens its preview: the speaker's name, description and buttons
			GuideStart.click(screen, "Ana Ribeiro");
			Host.idleUntil(() -> Host.findViewWithText(screen, "ADD TO MY FAVOURITES") != null, 3000);
			GuideStart.assertInOrder(Host.visibleTexts(screen), "Ana Ribeiro", "ADD TO MY FAVOURITES", "Info",
					"Ana builds streaming pipelines.");

			// favourited from the preview
			assertFalse(IndexFavorites.isFavorite(discover, 1));
			GuideStart.click(screen, "ADD TO MY FAVOURITES");
			assertTrue(IndexFavorites.isFavorite(discover, 1));
			assertTrue(Host.visibleTexts(screen).contains("IN MY FAVOURITES"));

			// and the speaker's page opened
			GuideStart.click(screen, "Info");
			assertEquals(1, next(Event_Activity.class).getIntExtra("com.selbero.azimov.model.Index.KEY_SERIAL", -1));
		}
	}

	@Test
	public void tilePreviewInPortraitShowsItsDescriptionOnScreen() throws Exception {
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			GuideStart.publish("{\"navigation\": [{\"serial\": 100, \"title\": \"Discover\", \"icon\": \"footer_events\","
					+ " \"classname\": \"Discover_Activity\", \"sort_order\": 0, \"navigation_section_ref\": 1, \"device\": \"android\"}],"
					+ " \"event_type\": [{\"serial\": 1, \"discover_size\": 2, \"picture_big_url\": \"" + PICTURES + "ana-ribeiro.png\"}]}");
			Discover_Activity discover = GuideStart.<Discover_Activity>open(GuideStart.launchApp()).get();
			View screen = discover.getWindow().getDecorView();
			GuideStart.click(screen, "Ana Ribeiro");
			assertTrue(Host.idleUntil(() -> Host.findViewWithText(screen, "Ana builds streaming pipelines.") != null, 3000));

			// the description lies under the buttons, within the screen, not a screen's height below it
			int[] at = new int[2];
			Host.findViewWithText(screen, "Ana builds streaming pipelines.").getLocationOnScreen(at);
			assertTrue("description at y " + at[1], at[1] > 0 && at[1] < screen.getHeight());
		}
	}
}
