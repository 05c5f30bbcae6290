package com.selbero.azimov;

import android.content.Intent;
import android.view.View;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.testutil.Backend;
import com.selbero.azimov.testutil.EventDb;
import com.selbero.azimov.testutil.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavProbeTest {
	@Test
	public void probe() throws Exception {
		Host.registerDiskSpace();
		try (Backend backend = Backend.start(Backend.SAMPLE_EVENT)) {
			EventDb.open(RuntimeEnvironment.getApplication(), backend, "demo2026", null);
			Intent i = new Intent(RuntimeEnvironment.getApplication(), Event_Activity.class);
			i.putExtra(Event.KEY_SERIAL, 401);
			Event_Activity a = Robolectric.buildActivity(Event_Activity.class, i).setup().get();
			Host.idleUntil(() -> false, 3000);
			System.out.println("TEXTS " + Host.visibleTexts(a.getWindow().getDecorView()));
			View fav = a.findViewById(R.id.favorite);
			System.out.println("FAV " + fav + " " + (fav == null ? "" : fav.getVisibility()));
		}
	}
}
