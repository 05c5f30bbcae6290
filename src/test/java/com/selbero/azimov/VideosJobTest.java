/*
 * Checks the video channel screen and the video player. The channel list is filled from the sample
 * backend's feed and awaited for up to 20 s; tapping a row yields a chooser whose inner intent
 * views the video's page. The player part runs after the backend is closed and needs only a
 * bundled raw video, handed over as a URL extra, and its VideoView shadow.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.Host;
import com.selbero.azimov.testutil.MediaEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

/**
 * Videos: a channel's list from its JSON feed (YoutubeVideoList_Activity), a video played from it,
 * and the player (VideoPlayer_Activity) with a video given by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosJobTest {

	/**
	 * Extra name under which the player is given its video URL.
	 */
	private static final String KEY_URL = "com.selbero.azimov.model.Constants.KEY_URL";

	@Before
	public void setUp() {
		Host.prepareDevice();
	}

	@Test
	public void channelListsItsVideosAndOneIsPlayed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			MediaEvent.open(backend);
			// the "Videos" tab: its home URL is the channel's feed
			YoutubeVideoList_Activity channel = Robolectric.buildActivity(YoutubeVideoList_Activity.class,
					MediaEvent.tab("YoutubeVideoList_Activity")).setup().get();
			ListView list = (ListView) channel.findViewById(android.R.id.list);
			// Waits up to 20 s for the feed to load and the adapter to hold exactly its two
			// videos.
			assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
			assertTrue(list.isShown());
			// Each row is given as the list of its texts; these rows have one text each.
			assertEquals(Arrays.asList(Arrays.asList("Opening keynote (recording)"), Arrays.asList("Panel: the next ten years")),
					MediaEvent.rows(list));
			// the thumbnails come from the feed's URLs
			assertTrue(Host.idleUntil(() -> backend.log().contains("/media/youtube/thumbs/dm-panel.png"), 20000));

			// MediaEvent.tap returns the intent the row started, here a chooser.
			Intent chooser = MediaEvent.tap(list, "Panel: the next ten years");
			Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			// The row opens the watch page built from the video's id.
			assertEquals("http://www.youtube.com/watch?v=dm-panel", play.getDataString());
		}

		// An android.resource URI pointing at the raw video bundled with the app.
		String video = "android.resource://" + app.getPackageName() + "/" + R.raw.video;
		Intent intent = new Intent(app, VideoPlayer_Activity.class);
		intent.putExtra(KEY_URL, video);
		VideoPlayer_Activity player = Robolectric.buildActivity(VideoPlayer_Activity.class, intent).setup().get();
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.surface_view));
		// The view received exactly the URL from the extra.
		assertEquals(video, view.getVideoURIString());
		// START means playback was started, not only prepared.
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
	}
}
