/*
 * Checks TopFilter's selection, its change broadcast, and the name and serial lookups over the
 * top_filter table. The first test works only through preferences and broadcasts. The second fills
 * a two-row table with SchemaDb. tearDown closes Database after each test, so the next test starts
 * without an open database.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.TopFilter_F;
import com.selbero.azimov.testutil.SchemaDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopFilterTest {

	@After
	public void tearDown() {
		Database.close();
	}

	@Test
	public void selectionIsKeptWhereTopFilterScreensReadItAndBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.resetInstance();
		// -1 is returned while nothing has been selected.
		assertEquals(-1, TopFilter.getSelected(app));

		TopFilter.select(app, 2);
		assertEquals(2, TopFilter.getSelected(app));
		// TopFilter_F reads and writes the selection under this key itself
		assertEquals(2, Prefs.getInstance(app).get("com.selbero.azimov.model.TopFilter.PREF_NAME", -1));

		TopFilter.broadcastChange(app, 2, "EventsFilters_F");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest broadcast is checked; earlier ones in the shadow's list are ignored.
		Intent intent = sent.get(sent.size() - 1);
		assertEquals("com.selbero.azimov.model.TopFilter.INTENT_URL", intent.getAction());
		assertEquals(2, intent.getExtras().getInt("com.selbero.azimov.model.TopFilter.KEY_SERIAL"));
		assertEquals("EventsFilters_F", intent.getStringExtra("com.selbero.azimov.model.TopFilter.SENDER_CLASSNAME"));
	}

	@Test
	public void listsTopFiltersByTabPositionAndByName() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		SchemaDb.create(activity)
				.insert("top_filter", "serial, name", 1, "Workshops")
				.insert("top_filter", "serial, name", 2, "Conference")
				.open();

		// Two rows are enough for isEmpty to be false.
		assertFalse(TopFilter.isEmpty());
		String all = activity.getString(R.string.topfilter_all);
		// With true, an entry for all is put first, so serial n lands at index n: Workshops (1) at
		// 1 and Conference (2) at 2.
		String[] tabs = TopFilter.getTopFilterNames(activity, true);
		assertArrayEquals(new String[] { all, "Workshops", "Conference" }, tabs);
		// the tab at position n shows top filter serial n
		assertEquals("Conference", tabs[TopFilter_F.getPositionFromSerial(2)]);
		// The ordered variant sorts by name after the all entry, so Conference comes before
		// Workshops.
		assertArrayEquals(new String[] { all, "Conference", "Workshops" },
				TopFilter.getTopFilterNamesOrdered(activity, true));
		assertEquals(2, TopFilter.getTopFilterSerialByName(activity, "Conference"));
		// An unknown name gives -1.
		assertEquals(-1, TopFilter.getTopFilterSerialByName(activity, "Unknown"));
		assertEquals("Workshops", TopFilter.getTopFilterNameBySerial(activity, 1));

		// all() yields the serial in column 0 and the name in column 1, in serial order.
		Cursor cursor = TopFilter.all();
		assertTrue(cursor.moveToNext());
		assertEquals(1, cursor.getInt(0));
		assertEquals("Workshops", cursor.getString(1));
		assertTrue(cursor.moveToNext());
		assertEquals(2, cursor.getInt(0));
		assertFalse(cursor.moveToNext());
		cursor.close();
	}
}
