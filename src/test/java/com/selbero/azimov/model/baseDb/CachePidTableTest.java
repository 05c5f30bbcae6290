/*
 * Checks the cached event catalogue: the pid list with its featured and events sets, the category
 * table, and the URL timestamp records. setUp builds one catalogue JSON in the shape
 * pid_featured_category_json returns and feeds it to both MultiEventCatalogUtil refresh calls.
 * Each test therefore starts with conf1 featured and four events spread over categories 5 and 6.
 * Cursors are turned into id lists with ids, which also closes them.
 */
package com.selbero.azimov.model.baseDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.Settings;
import com.selbero.azimov.location.AzimovLocationManager;
import com.selbero.azimov.model.MultiEventCatalogUtil;
import com.selbero.azimov.model.MultiEventCategory;
import com.selbero.azimov.model.Pid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachePidTableTest {

	private Application app;
	private CachePidTable pids;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pids = CachePidTable.getInstance(app);
		// a catalogue as pid_featured_category_json serves it
		JSONObject conf = pid("conf1", "Conf One", "2999-05-01 09:00:00", "2999-05-03 18:00:00", "Berlin", "52.52",
				"13.40", 5).put("original_code", "C1").put("thumb_image", "http://img/conf1.png");
		// conf1 is in both the featured and the events lists; past1 lies in the past, and nogps
		// has no end date and no coordinates.
		JSONObject catalogue = new JSONObject()
				.put("featured", new JSONArray().put(conf))
				.put("events", new JSONArray().put(conf)
						.put(pid("past1", "Alpha Past", "2001-03-01 09:00:00", "2001-03-02 18:00:00", "Paris", "48.85", "2.35", 5))
						.put(pid("fut2", "Beta Future", "2990-01-01 09:00:00", "2990-01-01 18:00:00", "Madrid", "40.42", "-3.70", 6))
						.put(pid("nogps", "Delta Online", "2995-01-01 09:00:00", null, "Web", null, null, 6)))
				.put("categories", new JSONArray()
						.put(new JSONObject().put("id", 5).put("title", "Tech"))
						.put(new JSONObject().put("id", 6).put("title", "Music")));
		MultiEventCatalogUtil.refreshCategoryListCache(app, catalogue.toString());
		MultiEventCatalogUtil.refreshPidListCache(app, catalogue.toString());
	}

	/**
	 * Builds one catalogue entry; a null end or latitude leaves out the end_date key or both gps
	 * keys, as for an event without them.
	 */
	private static JSONObject pid(String id, String title, String start, String end, String city, String lat,
			String lng, int category) throws Exception {
		JSONObject pid = new JSONObject().put("id", id).put("title", title).put("active", 1)
				.put("start_date", start).put("city", city).put("category", category);
		if (end != null) pid.put("end_date", end);
		if (lat != null) pid.put("gps_lat", lat).put("gps_lng", lng);
		return pid;
	}

	private static List<String> ids(Cursor cursor) {
		List<String> ids = new ArrayList<String>();
		while (cursor.moveToNext()) {
			ids.add(new Pid(cursor).getId());
		}
		cursor.close();
		return ids;
	}

	@Test
	public void storesTheDownloadedCatalogue() throws Exception {
		// Argument 1 reads the featured set and 0 reads the events set, as the later refresh
		// shows; only conf1 is featured.
		Cursor featured = pids.getCachedPidsAllCategories(1);
		assertTrue(featured.moveToFirst());
		Pid conf = new Pid(featured);
		assertEquals("Conf One", conf.getTitle());
		assertEquals("Berlin", conf.getCity());
		assertEquals("2999-05-01 09:00:00", conf.getStart_date());
		assertEquals("http://img/conf1.png", conf.getThumbImage());
		assertEquals(1, featured.getCount());
		featured.close();
		assertTrue(pids.isFeatured("conf1"));
		assertFalse(pids.isFeatured("past1"));
		assertEquals("C1", pids.getOriginalCodeFromPid("conf1"));
		// thumb_image is stored under the picture_thumb column.
		assertEquals("http://img/conf1.png", pids.getStringFromPid("conf1", "picture_thumb"));

		Cursor categories = CachePidCategoryTable.getInstance(app).getCachedCategories();
		assertTrue(categories.moveToFirst());
		MultiEventCategory tech = new MultiEventCategory(categories);
		// Tech (category 5) holds conf1 and past1, hence the count of 2 in its label.
		assertEquals("Tech (2)", tech.toString());
		assertEquals(2, categories.getCount());
		categories.close();
		assertEquals("Music", CachePidCategoryTable.getInstance(app).getCategoryNameById(6));

		// a newer catalogue replaces the events list and leaves the featured one
		MultiEventCatalogUtil.refreshPidListCache(app, new JSONObject().put("events",
				new JSONArray().put(pid("fut2", "Beta Future", "2990-01-01 09:00:00", null, "Madrid", null, null, 6)))
				.toString());
		// The three other events drop out of set 0.
		assertEquals(List.of("fut2"), ids(pids.getCachedPidsAllCategories(0)));
		assertEquals(List.of("conf1"), ids(pids.getCachedPidsAllCategories(1)));
	}

	/** PickerJobTest's catalogue has one upcoming event per category and none without coordinates. */
	@Test
	public void upcomingSoonestFirst_noCoordinatesLastByDistance() throws Exception {
		// By start date the order is fut2 (2990), nogps (2995), conf1 (2999); past1, from 2001, is
		// left out as not upcoming, and -1 spans both categories.
		assertEquals(List.of("fut2", "nogps", "conf1"),
				ids(pids.getCachedPidsPerCategoryUpcoming(-1, CachePidTable.SORT.DATE.getColomnName())));

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		// the user is in Paris: Paris, then Berlin, then Madrid, then the one without coordinates
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.80);
		here.setLongitude(2.30);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		// The location permission and a last known GPS fix are set before the manager is built, so
		// it can read them.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Settings.initialize(app); // as the app does on start
		// a new location manager for this application, which looks up the last location in the background
		Field instance = AzimovLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AzimovLocationManager locations = AzimovLocationManager.getInstance(activity);
		// The lookup runs in the background; this polls up to 100 times at 50 ms, about 5 seconds
		// in all.
		for (int i = 0; i < 100 && locations.getLastLocation() == null; i++) {
			Thread.sleep(50);
		}
		// From 48.80, 2.30, Paris is a few kilometres off, Berlin under 900 and Madrid over 1000;
		// nogps, without coordinates, sorts last, and past events count here too.
		assertEquals(List.of("past1", "conf1", "fut2", "nogps"),
				ids(pids.getCachedPidsPerCategorySortByDistance(activity, -1)));
	}

	@Test
	public void expiresAUrlRecord() {
		CacheRecordTable records = CacheRecordTable.getInstance(app);
		String url = "http://localhost/api.php?method=pid_featured_category_json&cid=demo";
		// A URL that was never stamped counts as expired.
		assertFalse(records.hasRecord(url));
		assertTrue(records.isExpired(url));

		records.updateTimeStamp(url);
		assertTrue(records.hasRecord(url));
		assertFalse(records.isExpired(url));

		// Stamping with 0 makes the same record expired again.
		records.updateTimeStamp(url, 0);
		assertTrue(records.isExpired(url));
	}
}
