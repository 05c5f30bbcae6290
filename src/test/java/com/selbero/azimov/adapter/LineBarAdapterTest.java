/*
 * Checks that LineBarItem values sent to ShowMoreList_Activity survive an Intent parcel round trip
 * and are shown and clickable there. The launch from a plain activity is captured, written to a
 * Parcel and read back. The rebuilt intent then starts ShowMoreList_Activity, whose list adapter
 * is queried for its row count, views, items and click behaviour.
 */
package com.selbero.azimov.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.ShowMoreList_Activity;
import com.selbero.azimov.view.LineButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A "show more" list too long to expand inline opens ShowMoreList_Activity with its items.
 */
@RunWith(RobolectricTestRunner.class)
public class LineBarAdapterTest {

	@Test
	public void itemsSurviveTheTripIntoShowMoreList() {
		// ShowMoreAdapter's "show more" line launches it from the list's activity
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// The second item has a null subtitle, a null link and a real icon id, so null fields must
		// also come through the parcel.
		ShowMoreList_Activity.launchArrayList(list, Arrays.asList(
				new LineBarAdapter.LineBarItem("Keynote", "Hall A", 0, "http://localhost/keynote"),
				new LineBarAdapter.LineBarItem("Lunch", null, android.R.drawable.ic_menu_info_details, null)));

		// the intent is marshalled as it is between processes
		Intent sent = shadowOf(list).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds to the start; reading from where the write ended would find no data.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Gives the unparcelling a class loader that can rebuild the LineBarItem extras.
		received.setExtrasClassLoader(LineBarAdapter.LineBarItem.class.getClassLoader());

		ShowMoreList_Activity activity = Robolectric.buildActivity(ShowMoreList_Activity.class, received)
				.create().get();
		ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		assertEquals(2, adapter.getCount());

		FrameLayout parent = new FrameLayout(activity);
		// getView with no view to recycle builds a LineButton for position 0, showing the item's
		// title and subtitle.
		LineButton first = (LineButton) adapter.getView(0, null, parent);
		assertEquals("Keynote", first.getTitle());
		assertEquals("Hall A", first.getSubtitle());
		LineBarAdapter.LineBarItem second = (LineBarAdapter.LineBarItem) adapter.getItem(1);
		assertEquals("Lunch", second.title);
		assertEquals(android.R.drawable.ic_menu_info_details, second.iconResId);

		// a line with a link opens it
		first.performClick();
		// The started intent carries the item's URL as its data, which is what the assertion
		// reads.
		assertEquals("http://localhost/keynote", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
